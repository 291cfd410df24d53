/*
 * Handles the server response after the task-9 reward video. It refreshes user info and the task
 * list, then shows a reward dialog with the reply's reward as coins and its coupon. Closing the
 * dialog calls the activity's onResume.
 */
package cn.norlelia.wz.view.activity;

import android.util.ArrayMap;

import app.rewardvideo.RewardVideoManager;

import cn.norlelia.wz.view.dialog.RewardDialog;

/**
 * Reward video callback for the server response. Refreshes user info and
 * coupons, then shows the reward dialog.
 */
class VideoRewardCallback extends RewardVideoManager.RewardCallback {
    final VideoEndCallback videoEnd;

    VideoRewardCallback(VideoEndCallback videoEnd) {
        this.videoEnd = videoEnd;
    }

    @Override
    public void onServerResponse(ArrayMap<String, Object> rd) {
        videoEnd.activity.updateuser();
        videoEnd.activity.loadCoupon();
        RewardDialog.getInstance().requestAndShow(
                videoEnd.activity.mContext,
                0,
                videoEnd.activity.parseint(rd.get("reward")),
                0f,
                Float.parseFloat(videoEnd.activity.tostring(rd.get("coupon"))),
                "", "",
                new VideoRewardDismissCallback(this));
    }
}
