/*
 * Runs after the videodown3 start request. It stores the returned ticket in the static field used
 * by every later report. It registers one PackageAddedReceiver, so an install during the ad sets
 * the package and time baseline. It then plays a reward ad whose completion TrialTicketCallback
 * handles.
 */
package cn.norlelia.wz.view.activity;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.util.ArrayMap;

import app.rewardvideo.RewardVideoManager;

import http.HttpCallback;

/**
 * HTTP callback for the trial start. Stores the ticket, registers the
 * package receiver, then shows a video ad for the trial task.
 */
class TrialStartCallback extends HttpCallback {
    final TrialTaskCallback trialTask;
    final AlertDialog dialog;

    TrialStartCallback(TrialTaskCallback trialTask, AlertDialog dialog) {
        this.trialTask = trialTask;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> rd) {
        LingQuanActivity.ticket = trialTask.activity.tostring(rd.get("ticket"));

        // Registered only when none exists, so repeated starts do not add receivers.
        if (trialTask.activity.packageReceiver == null) {
            trialTask.activity.packageReceiver = trialTask.activity.new PackageAddedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addDataScheme("package");
            trialTask.activity.mActivity.registerReceiver(trialTask.activity.packageReceiver, intentFilter);
        }

        // Ad type 30 for task 31, 29 for task 30.
        RewardVideoManager.getInstance().requestRewardAd(
                trialTask.activity.mActivity,
                trialTask.activity.taskId == 31 ? 30 : 29,
                "",
                new TrialTicketCallback(this));
    }
}
