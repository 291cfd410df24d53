/*
 * Handles a claim on the third task-list entry (index 2) on the UI thread. A logged-out user goes
 * to WxLoginActivity. State 1 sends the reward for the entry's id, state 2 shows a claim-tomorrow
 * toast, and any other state shows how many more level red packets are still needed.
 */
package com.cocos.game;

import cn.norlelia.wz.view.WxLoginActivity;

import config.AppConfig;

import util.AppUtils;

class TopRewardRunnable implements Runnable{

    final ScriptCallback callback;
    TopRewardRunnable(ScriptCallback callback) { this.callback = callback; }

    @Override
    public void run() {
        if (AppConfig.loggedIn) {
            // Nothing happens unless the list has at least three entries.
            if (this.callback.owner.tasklist != null && this.callback.owner.tasklist.size() > 2) {
                if ("1".equals(this.callback.owner.tasklist.get(2).get("state"))) {
                    this.callback.owner.sendgamerw(this.callback.owner.parseint(this.callback.owner.tasklist.get(2).get("id")));
                } else if ("2".equals(this.callback.owner.tasklist.get(2).get("state"))) {
                    AppUtils.showToast(this.callback.owner.mContext, "明天再领");
                } else {
                    // The remaining count is num minus taskcount; for example, num 8 and taskcount
                    // 8 show 还需领0个过关红包.
                    AppUtils.showToast(this.callback.owner.mContext, "还需领" + (this.callback.owner.parseint(this.callback.owner.tasklist.get(2).get("num")) - this.callback.owner.taskcount) + "个过关红包");
                }
            }
        } else {
            this.callback.owner.startActivity(WxLoginActivity.class);
        }
    }
}
