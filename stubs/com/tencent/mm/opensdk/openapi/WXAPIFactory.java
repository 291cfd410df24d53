// Stand-in for the WeChat OpenSDK (a sign-in and share service that is not rebuilt here).
// It answers as the WeChat app would: a sign-in request comes back to the app's
// <package>.wxapi.WXEntryActivity with a SendAuth.Resp carrying a one-time code and the same
// state; a share request comes back there as a successful SendMessageToWX.Resp. "Installed"
// means the package com.tencent.mm is known to the package manager. The code names the
// device's WeChat account (ACCOUNT), which the backend stand-in reads as the account id.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public final class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The WeChat account signed in on this device. */
    public static String ACCOUNT = "wx-openid-1";

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored here, while the real factory uses them for registration
     * and signature checks.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return appId != null;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) return false;
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = ACCOUNT + "." + UUID.randomUUID();
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
            } else if (req instanceof SendMessageToWX.Req) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.transaction = req.transaction;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            bundle.putInt("_wxapi_command_type", resp.getType());
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle bundle = intent == null ? null : intent.getExtras();
            if (bundle == null || !bundle.containsKey("_wxapi_command_type")) return false;
            BaseResp resp;
            if (bundle.getInt("_wxapi_command_type") == SendAuth.TYPE) {
                resp = new SendAuth.Resp(bundle);
            } else {
                resp = new SendMessageToWX.Resp();
                resp.fromBundle(bundle);
            }
            handler.onResp(resp);
            return true;
        }
    }
}
