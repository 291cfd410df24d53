/*
 * Handles the end of the trial ad. It stops listening for installs, then, if an app was installed,
 * measures the time since the baseline and sends it as the first report. Task 31 measures by wall
 * clock; task 30 by foreground time. The reply goes to TrialResultCallback.
 */
package cn.norlelia.wz.view.activity;

import java.util.Random;

import app.rewardvideo.RewardVideoManager;

import config.AppConfig;

import http.HttpRequest;

import util.AppUtils;

/**
 * Reward video callback for the trial task. Computes the elapsed time and
 * submits it to the server.
 */
class TrialTicketCallback extends RewardVideoManager.RewardCallback {
    final TrialStartCallback trialStart;

    TrialTicketCallback(TrialStartCallback trialStart) {
        this.trialStart = trialStart;
    }

    @Override
    public void onPreload() {
        LingQuanActivity activity = trialStart.trialTask.activity;
        // Unregistered first, so installs after the ad cannot change the package.
        if (activity.packageReceiver != null) {
            activity.mActivity.unregisterReceiver(activity.packageReceiver);
            activity.packageReceiver = null;
        }
        // An empty package means no app was installed during the ad, so nothing is sent.
        if (activity.strempty(LingQuanActivity.packageName)) {
            AppUtils.showToast(activity.mActivity, "请按要求完成任务");
        } else {
            long endTime = activity.taskId == 31 ? System.currentTimeMillis()
                    : activity.getForegroundTime(LingQuanActivity.packageName);
            long duration = endTime - LingQuanActivity.startTime;
            // Assigned, not added, so the task-31 total restarts at this first interval. Example:
            // install at 100000 and ad end at 130000 give 30000.
            LingQuanActivity.accumulatedTime = duration;

            HttpRequest httpRequest = new HttpRequest(activity.mActivity,
                    new TrialResultCallback(this));
            httpRequest.request("https://api.example/api/v3/videodown3/index?id="
                            + activity.taskId + "&ticket=" + LingQuanActivity.ticket + "&t="
                            + duration + String.format("%02d", new Random().nextInt(99))
                            + AppConfig.userInfo.get("uuid"),
                    null);
        }
    }
}
