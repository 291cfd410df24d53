/*
 * An activity shown as a dialog that shares an invite page to WeChat chat or Moments, or copies
 * its link. onLoad wires the four buttons and starts loadShareInfo, which fetches the title,
 * description, link and image URL and loads the image into a bitmap. Both share buttons do nothing
 * until that bitmap has arrived, and back presses are ignored, so only the close button ends the
 * screen.
 */
package cn.norlelia.wz.view.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.norlelia.wz.view.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import config.AppConfig;

import http.HttpRequest;
import http.HttpCallback;

import util.AppUtils;

import top.torlemex.ydcy.R;

public class ShareDialog extends BaseActivity {

    private String title = "";
    private String desc = "";
    private String imgUrl = "";
    private String refUrl = "";
    /**
     * Null until the image load finishes; both share buttons use it as their readiness check.
     */
    private Bitmap thumbBitmap;


    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // The zhuli extra switches the title to the help-invite wording and reveals the extra
        // description.
        if (getIntent().hasExtra("zhuli")) {
            //邀请助力
            setText(com.kwad.sdk.R.id.title, "邀请好友助力");
            findViewById(R.id.zhuli_desc).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.wechat).setOnClickListener(v -> shareToWechat(v));
        findViewById(R.id.pyq).setOnClickListener(v -> shareToMoments(v));
        findViewById(R.id.lianjie).setOnClickListener(v -> copyLink(v));
        findViewById(R.id.channel).setOnClickListener(v -> onCloseClick(v));

        loadShareInfo();
    }

    private void loadShareInfo() {
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                title = tostring(data.get("title"));
                desc = tostring(data.get("desc"));
                refUrl = tostring(data.get("ref"));
                imgUrl = tostring(data.get("img_url"));

                // Skips starting an image load when the activity is already closing.
                if (!mActivity.isFinishing()) {
                    Glide.with(mContext).asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            thumbBitmap = resource;
                        }
                    });
                }
            }
        }, "GET").request("https://api.example/api/v2/app/share", null);
    }

    private void shareToWechat(View v) {
        if (!AppUtils.checkWeChatInstalled(mContext,false, "分享失败，请先安装微信")) {
            return;
        }

        // A tap before the thumbnail has loaded is silently ignored.
        if (thumbBitmap != null) {
            AppUtils.registerWeChat(mContext);
            sendWebpage(SendMessageToWX.Req.WXSceneSession);
        }
    }

    private void shareToMoments(View v) {
        if (!AppUtils.checkWeChatInstalled(mContext,false, "分享失败，请先安装微信")) {
            return;
        }

        if (thumbBitmap != null) {
            AppUtils.registerWeChat(mContext);
            sendWebpage(SendMessageToWX.Req.WXSceneTimeline);
        }
    }

    private void copyLink(View v) {
        // Title and link are joined with no separator.
        AppUtils.copyToClipboard(mContext, title + refUrl);
    }


    private void onCloseClick(View v) {
        finish();
    }

    private void sendWebpage(int scene) {
        // Records a fixed share-source tag in shared config before the request is sent.
        AppConfig.shareSource = "qmxx251030" + "_share";

        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = refUrl;

        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = AppUtils.compressThumb(thumbBitmap, false);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction id distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // The scene chooses between a chat and Moments; the two share buttons differ only in this
        // value.
        req.scene = scene;

        AppUtils.getWxApi(this).sendReq(req);
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.dialog_share);
        setStatusBarFullTransparent(false);
    }


    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.afterWxLogin();
    }
}
