package cn.norlelia.wz.view.activity;

import android.util.ArrayMap;

import app.rewardvideo.RewardVideoManager;

import http.HttpCallback;

/**
 * HTTP callback for the video task (type=2). Plays a reward video
 * with the returned ticket.
 */
class VideoEndCallback extends HttpCallback {
    final LingQuanActivity activity;

    VideoEndCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> rd) {
        // Ad type 9 plays with the ticket from the type=2 request, so the reward is tied to that
        // ticket.
        RewardVideoManager.getInstance().requestRewardAd(
                activity.mContext,
                9,
                activity.tostring(rd.get("ticket")),
                new VideoRewardCallback(this));
    }
}
