/*
 * Reward-dialog listener for the finish-request path; when the reward dialog completes, it calls
 * the main activity's onResume directly.
 */
package com.cocos.game;

import cn.norlelia.wz.view.dialog.RewardDialog;

/**
 * 显示赏钱后的回调
 */
class ShiwanCompleteCallback extends RewardDialog.RewardListener {

    final ShiwanFinishCallback finishCallback;

    ShiwanCompleteCallback(ShiwanFinishCallback finishCallback) { this.finishCallback = finishCallback; }

    @Override
    public void onComplete() {
        // This calls onResume, whereas ResumeCallback on the progress path calls resume.
        this.finishCallback.packageCheck.ticketCallback.handler.owner.onResume();
    }
}
