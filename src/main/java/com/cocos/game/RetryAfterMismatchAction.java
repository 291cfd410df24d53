/*
 * Confirm action for the package-mismatch tips dialog; it restarts the trial task by simulating a
 * click on the trial dialog's start button.
 */
package com.cocos.game;

import tips.DialogCallback;

import top.torlemex.ydcy.R;

/**
 * 包名不一致时重新开始任务
 */
class RetryAfterMismatchAction extends DialogCallback {

    final ShiwanPackageCheckCallback packageCheck;

    RetryAfterMismatchAction(ShiwanPackageCheckCallback packageCheck) { this.packageCheck = packageCheck; }

    @Override
    public void onConfirm() {
        // Clicking R.id.btn runs ShiwanDialogHandler.startShiwanTask again, which requests a fresh
        // ticket.
        this.packageCheck.ticketCallback.window.findViewById(R.id.btn).performClick();
    }
}
