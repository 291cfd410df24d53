/*
 * Handles the reply to the first task 30/31 time report. It always dismisses the start dialog
 * passed to TrialStartCallback. A time key means the trial is still short, so the wait dialog
 * shows the seconds counted. Otherwise the wait dialog closes, the static ticket, package and
 * start time are reset for the next trial, and a reward dialog opens. Closing it calls onResume.
 */
package cn.norlelia.wz.view.activity;

import android.util.ArrayMap;

import cn.norlelia.wz.view.dialog.RewardDialog;

import http.HttpCallback;

/**
 * HTTP callback for the trial task result. Shows the wait dialog, or resets
 * the state and shows the reward dialog.
 */
class TrialResultCallback extends HttpCallback {
    final TrialTicketCallback trialTicket;

    TrialResultCallback(TrialTicketCallback trialTicket) {
        this.trialTicket = trialTicket;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> rd) {
        trialTicket.trialStart.dialog.dismiss();
        LingQuanActivity activity = trialTicket.trialStart.trialTask.activity;
        if (rd.containsKey("time")) {
            int time = activity.parseint(rd.get("time"));
            activity.showWaitDialog(time);
        } else {
            if (activity.taskDialog != null) {
                activity.taskDialog.dismiss();
                activity.taskDialog = null;
            }
            LingQuanActivity.startTime = 0;
            LingQuanActivity.ticket = "";
            LingQuanActivity.packageName = "";
            RewardDialog.getInstance().requestAndShow(
                    activity.mActivity,
                    0,
                    activity.parseint(rd.get("coin")),
                    0f,
                    Float.parseFloat(activity.tostring(rd.get("coupon"))),
                    "", "",
                    new TrialRewardDismissCallback(this));
        }
    }
}
