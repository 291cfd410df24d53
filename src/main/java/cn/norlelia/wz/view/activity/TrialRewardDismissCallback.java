package cn.norlelia.wz.view.activity;

import cn.norlelia.wz.view.dialog.RewardDialog;

/**
 * After the trial reward dialog is dismissed, refresh the page.
 */
class TrialRewardDismissCallback extends RewardDialog.RewardListener {
    final TrialResultCallback trialResult;

    TrialRewardDismissCallback(TrialResultCallback trialResult) {
        this.trialResult = trialResult;
    }

    @Override
    public void onComplete() {
        // Reloads the task list and sends any pending result once the reward dialog is closed.
        trialResult.trialTicket.trialStart.trialTask.activity.onResume();
    }
}
