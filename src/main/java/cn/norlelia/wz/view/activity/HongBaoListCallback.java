/*
 * Handles the red-packet list response for HongBaoActivity. It rebuilds the content container with
 * one image per entry. A tap on an open entry goes either straight to a claim or through a reward
 * ad first. All views, the context and the parsing helpers come from the stored activity.
 */
package cn.norlelia.wz.view.activity;

import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.rewardvideo.RewardVideoManager;

import com.kwad.sdk.R;

import http.HttpCallback;

import java.util.List;

import util.AppUtils;

class HongBaoListCallback extends HttpCallback {
    final HongBaoActivity activity;

    HongBaoListCallback(HongBaoActivity act){
        this.activity = act;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> response) {
        AppUtils.hideLoading();

        List list = (List) response.get("item");

        LinearLayout content = (LinearLayout)activity.findViewById(R.id.content);
        // Clearing first makes a repeated response replace the entries instead of adding to them.
        content.removeAllViews();

        activity.findViewById(top.torlemex.ydcy.R.id.list_top).setVisibility(View.VISIBLE);
        for (int i = 0; i < list.size(); i++) {
            ImageView iv = new ImageView(activity.mContext);
            // requestHongBao looks up this tag to mark the entry finished after a claim.
            iv.setTag("hongbao_" + ((ArrayMap)(list.get(i))).get("id"));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setAdjustViewBounds(true);
            // A state of 0 means the packet is still open. Any other value shows the finished
            // image from the start.
            iv.setImageResource(activity.parseint(((ArrayMap)(list.get(i))).get("state")) == 0 ? top.torlemex.ydcy.R.drawable.hongbaoqun_list_item : top.torlemex.ydcy.R.drawable.hongbaoqun_list_finish);
            // This is copied to a local so that each lambda captures its own entry's index.
            int position = i;
            iv.setOnClickListener((View v)->{
                onItemClick(list, position, v);
            });

            // Each image is 254dp wide and sized to its content in height, with 12dp of margin
            // above and below.
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(activity.diptopx(254), LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.topMargin = activity.diptopx(12);
            layout.bottomMargin = activity.diptopx(12);
            iv.setLayoutParams(layout);

            content.addView(iv);
        }

        View bottom_tip = activity.findViewById(top.torlemex.ydcy.R.id.list_bottom);
        bottom_tip.setVisibility(activity.parseint(response.get("status")) == 0 ? View.VISIBLE : View.GONE);
    }

    private void onItemClick(List list, int i, View v){
        // A finished packet (state other than 0) does nothing, as a claimed one does.
        if (activity.parseint(((ArrayMap)(list.get(i))).get("state")) != 0){
            return;
        }
        // An adv value of 1 sends the entry through a reward ad first, and HongBaoAdCallback then
        // claims it. Any other value claims it directly.
        if (activity.parseint(((ArrayMap)(list.get(i))).get("adv")) == 1){
            RewardVideoManager.getInstance().requestRewardAd(activity.mContext, 33, "", new HongBaoAdCallback(this, list, i));
            return;
        }
        activity.requestHongBao(activity.parseint(((ArrayMap)(list.get(i))).get("id")));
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
}
