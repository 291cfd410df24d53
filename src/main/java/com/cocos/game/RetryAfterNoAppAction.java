/*
 * Confirm action for the no-downloadable-app tips dialog; it restarts the trial task by clicking
 * the trial dialog's start button.
 */
package com.cocos.game;

import tips.DialogCallback;

import top.torlemex.ydcy.R;

/**
 * 广告无可下载APP时重新开始任务
 */
class RetryAfterNoAppAction extends DialogCallback {

    final ShiwanPackageCheckCallback packageCheck;

    RetryAfterNoAppAction(ShiwanPackageCheckCallback packageCheck) { this.packageCheck = packageCheck; }

    @Override
    public void onConfirm() {
        // The same window holds the button that ShiwanDialogHandler wired to startShiwanTask, so a
        // new ticket is requested.
        this.packageCheck.ticketCallback.window.findViewById(R.id.btn).performClick();
    }
}
