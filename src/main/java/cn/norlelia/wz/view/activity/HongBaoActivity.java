/*
 * Shows a list of red packets fetched from the server and lets the user claim them. onLoad starts
 * the list request, and HongBaoListCallback builds one tagged image for each entry. A tap ends in
 * requestHongBao, either directly or after a reward ad through HongBaoAdCallback. A successful
 * claim finds the image by its tag, marks it finished and shows the reward dialog with the coins
 * from the response.
 */
package cn.norlelia.wz.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.dialog.RewardDialog;

import http.HttpCallback;
import http.HttpRequest;

import util.AppUtils;

import top.torlemex.ydcy.R;

public class HongBaoActivity extends BaseActivity {
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_hongbaoqun);
        setStatusBarFullTransparent(true);
        // The status bar is made fully transparent, so this spacer is stretched to the status bar
        // height to keep the layout below it.
        TextView statusbar = (TextView)findViewById(R.id.topheight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusbar.getLayoutParams();
        params.height = getStatusBarHeight();
        statusbar.setLayoutParams(params);
    }

    @Override
    protected void onLoad(Bundle state) {
        // HongBaoListCallback hides this spinner on success, finish or error.
        AppUtils.showLoading(mContext);
        requestList();

        findViewById(R.id.back).setOnClickListener((View v)->{
            onBackClicked(v);
        });
    }

    private void onBackClicked(View v){
        finish();
    }

    protected void requestList(){
        HttpRequest request = new HttpRequest(mContext, new HongBaoListCallback(this), "GET");
        String url = "https://api.task-center.example/api/v2/qun/index";
        request.request(url, null);
    }

    protected void requestHongBao(int id){
        HttpRequest request = new HttpRequest(mContext, new HttpCallback(){
            @Override
            public void onSuccess(ArrayMap<String, Object> response) {
                LinearLayout content = (LinearLayout)findViewById(com.kwad.sdk.R.id.content);
                // The list callback set the tag "hongbao_" plus the id on each image, so this
                // finds the image for the entry just claimed.
                ImageView iv = (ImageView) content.findViewWithTag("hongbao_" + id);
                iv.setImageResource(R.drawable.hongbaoqun_list_finish);
                // An empty listener replaces the claim handler, so the claimed image no longer
                // reacts to taps.
                iv.setOnClickListener((View v)->{
                });

                View bottom_tip = findViewById(R.id.list_bottom);
                // This is the same rule the list uses: the bottom tip is visible only when status
                // is 0.
                bottom_tip.setVisibility(parseint(response.get("status")) == 0 ? View.VISIBLE : View.GONE);

                RewardDialog.getInstance().requestAndShow(mContext, 0, parseint(response.get("coin")), 0F, 0F, "", "", null);
            }

            @Override
            public void onFinish() {
                AppUtils.hideLoading();
            }

            @Override
            public void onError(ArrayMap<String, Object> response, Context context) {
                super.onError(response, context);
                AppUtils.hideLoading();
            }
        });
        request.request("https://api.task-center.example/api/v2/qun/index", "id=" + id);
    }
}
