/*
 * Shows a QR code image whose URL comes from the server. Glide loads the image into ewm, and only
 * then is the save button wired to copy the shown image into a bitmap and save it. Every callback
 * path here hides the loading dialog started in onLoad.
 */
package cn.norlelia.wz.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlelia.wz.view.BaseActivity;

import com.bumptech.glide.Glide;

import http.HttpCallback;
import http.HttpRequest;

import util.AppUtils;

import top.torlemex.ydcy.R;

public class WaiMaiActivity extends BaseActivity {
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_waimai);
        setStatusBarFullTransparent(false);
        TextView header = findViewById(R.id.topheight);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
        lp.height = getStatusBarHeight();
        header.setLayoutParams(lp);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        AppUtils.showLoading(this.mContext);
        loadQrCode();
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    protected void loadQrCode() {
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onError() {
                AppUtils.hideLoading();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // A missing or empty url leaves the image blank and the save button without a
                // listener.
                if (data.containsKey("url") && !strempty(data.get("url"))) {
                    Glide.with(mContext).load(tostring(data.get("url"))).into((ImageView) findViewById(R.id.ewm));
                    // this::saveQrCode refers to the anonymous callback's own method, declared
                    // below.
                    findViewById(R.id.save_ewm).setOnClickListener(this::saveQrCode);
                }
                AppUtils.hideLoading();
            }

            @Override
            public void onError(ArrayMap<String, Object> data, Context context) {
                super.onError(data, context);
                AppUtils.hideLoading();
            }

            private void saveQrCode(View v) {
                ImageView img = findViewById(R.id.ewm);
                // The drawing cache is enabled only long enough for createBitmap to take its
                // contents.
                img.setDrawingCacheEnabled(true);
                Bitmap bm = Bitmap.createBitmap(img.getDrawingCache());
                img.setDrawingCacheEnabled(false);
                //保存
                AppUtils.saveBitmap(mContext, bm).length();
                showSuccessToast("保存成功");
            }
        }, "GET").request("https://api.example/api/v2/zhuan/mp", null);
    }
}
