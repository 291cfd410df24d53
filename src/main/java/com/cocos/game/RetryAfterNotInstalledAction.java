/*
 * Confirm action for the app-not-installed tips dialog; it restarts the trial task by clicking the
 * trial dialog's start button.
 */
package com.cocos.game;

import tips.DialogCallback;

import top.torlemex.ydcy.R;

/**
 * 未安装推荐APP时重新开始任务
 */
class RetryAfterNotInstalledAction extends DialogCallback {

    final ShiwanPackageCheckCallback packageCheck;

    RetryAfterNotInstalledAction(ShiwanPackageCheckCallback packageCheck) { this.packageCheck = packageCheck; }

    @Override
    public void onConfirm() {
        // This re-enters startShiwanTask through the start button's listener, which again checks
        // permission and requests a new ticket.
        this.packageCheck.ticketCallback.window.findViewById(R.id.btn).performClick();
    }
}
