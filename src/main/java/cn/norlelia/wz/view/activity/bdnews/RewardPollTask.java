/*
 * A Timer task that, on each tick, checks whether the foreground activity's class name contains
 * "AppActivity". On the first match it sets pollStarted, cancels the owner's timer so no further
 * ticks run, and posts a count request to the UI thread, whose callback adds views.
 */
package cn.norlelia.wz.view.activity.bdnews;

import android.app.Activity;

import cn.norlelia.wz.view.custom.CustomApplication;

import http.HttpRequest;

import java.util.TimerTask;

/**
 * 定时轮询任务
 */
class RewardPollTask extends TimerTask {
    final BdNewsListActivity owner;

    RewardPollTask(BdNewsListActivity activity) {
        this.owner = activity;
    }

    private void requestRewardCheck(Activity activity) {
        HttpRequest request = new HttpRequest(activity, new RewardCountCallback(this, activity), "GET");
        request.request("https://news.example/api/v2/news/sdk/zhuan/count?isfirstopen=1", null);
    }

    @Override
    public void run() {
        Activity activity = CustomApplication.getActivity();
        // Until the match appears, the task does nothing and runs again on the next tick.
        if (activity.getLocalClassName().contains("AppActivity")) {
            owner.pollStarted = true;
            if (owner.pollTimer != null) {
                owner.pollTimer.cancel();
                owner.pollTimer = null;
            }
            // run executes on the Timer thread, but the callback changes views, so the request is
            // posted to the UI thread.
            activity.runOnUiThread(() -> {
                requestRewardCheck(activity);
            });
        }
    }
}
