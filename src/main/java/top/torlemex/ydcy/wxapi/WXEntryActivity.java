/*
 * Receives the results the WeChat SDK delivers to this activity and turns a successful
 * authorization into a single backend call. onCreate and onNewIntent pass the intent to the SDK
 * handler, which calls back onReq or onResp. onResp picks the sign-in or the bind endpoint by
 * comparing the returned state with the two states held in AppConfig, and send posts the
 * authorization code there. The page finishes on every path: at once for requests, errors, other
 * response types or unknown states, and otherwise in the request's onFinish after the backend
 * answers.
 */
package top.torlemex.ydcy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import config.AppConfig;
import http.HttpCallback;
import http.HttpRequest;
import util.AppUtils;

/**
 * WeChat's answer. A sign-in answer (the state of AppConfig.wxLoginState) logs in through the
 * backend, a bind answer (AppConfig.wxState) binds WeChat to the signed-in user; the page
 * closes once the backend has answered, so the screen below sees the new state on resume.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the SDK cannot handle the launching intent, no callback will follow, so the page
        // closes itself instead of staying open and empty.
        if (!AppUtils.getWxApi(this).handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery to this reused instance.
        setIntent(intent);
        AppUtils.getWxApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or denied authorizations, and responses that are not authorization results,
        // end here without contacting the backend.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        SendAuth.Resp auth = (SendAuth.Resp) resp;
        // The null check comes first, so an answer without a state falls through to finish rather
        // than throwing.
        if (auth.state != null && auth.state.equals(AppConfig.wxLoginState)) {
            send("https://api.example/api/v2/user/wxlogin", auth.code, true);
        } else if (auth.state != null && auth.state.equals(AppConfig.wxState)) {
            send("https://api.example/api/v2/user/bindwx", auth.code, false);
        } else {
            finish();
        }
    }

    private void send(String url, String code, boolean login) {
        new HttpRequest(this, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // A sign-in hands the whole returned payload to signIn, while a bind only replaces
                // the user data of the current session.
                if (login) AppConfig.signIn(data);
                else AppConfig.setUser(data);
            }

            @Override
            public void onFinish() {
                // Closing in onFinish rather than onSuccess means the page also closes when the
                // backend refuses or the request fails.
                finish();
            }
        }).request(url, "code=" + code);
    }
}
