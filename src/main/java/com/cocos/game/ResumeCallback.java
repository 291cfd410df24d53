/*
 * Reward-dialog listener for the progress-submission path; it calls the main activity's resume
 * once the reward dialog completes.
 */
package com.cocos.game;

import cn.norlelia.wz.view.dialog.RewardDialog;

/**
 * 显示奖励完成后的处理
 */
class ResumeCallback extends RewardDialog.RewardListener {

    /**
     * The owner is reached through packageCheck, ticketCallback and handler in turn.
     */
    final ShiwanProgressCallback progressCallback;

    ResumeCallback(ShiwanProgressCallback progressCallback) { this.progressCallback = progressCallback; }

    @Override
    public void onComplete() { this.progressCallback.packageCheck.ticketCallback.handler.owner.resume(); }
}
