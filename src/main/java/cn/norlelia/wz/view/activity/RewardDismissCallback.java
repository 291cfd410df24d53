package cn.norlelia.wz.view.activity;

import cn.norlelia.wz.view.dialog.RewardDialog;

/**
 * After the reward dialog is dismissed, refresh the page.
 */
class RewardDismissCallback extends RewardDialog.RewardListener {
    final TicketResultCallback ticketResult;

    RewardDismissCallback(TicketResultCallback ticketResult) {
        this.ticketResult = ticketResult;
    }

    @Override
    public void onComplete() {
        // onResume reloads the task list and sends any pending trial or app-open result.
        ticketResult.ticketCheck.activity.onResume();
    }
}
