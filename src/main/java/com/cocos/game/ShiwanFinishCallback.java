/*
 * Handles the server's answer to the completion request sent after the ad reported a package
 * matching the recorded install. The trial dialog is dismissed first in every case. A time field
 * shows the step popup with that value. Otherwise the step popup and shared trial state are
 * cleared, and the reward dialog shows the returned coin and redbag amounts.
 */
package com.cocos.game;

import android.util.ArrayMap;

import cn.norlelia.wz.view.dialog.RewardDialog;

import http.HttpCallback;

class ShiwanFinishCallback extends HttpCallback {

    final ShiwanPackageCheckCallback packageCheck;

    ShiwanFinishCallback(ShiwanPackageCheckCallback packageCheck) { this.packageCheck = packageCheck; }

    @Override
    public void onSuccess(ArrayMap<String, Object> params) {
        // The dialog is dismissed in both branches below.
        this.packageCheck.ticketCallback.dialog.dismiss();
        if (params.containsKey("time")) {
            //回传中包含了时间，显示步骤弹窗
            this.packageCheck.ticketCallback.handler.owner.showshiwanstep(this.packageCheck.ticketCallback.handler.owner.parseint(params.get("time")));
        } else {
            //关闭进度弹窗
            if (this.packageCheck.ticketCallback.handler.owner.shiwanstepdialog != null) {
                // The reference is set to null after dismissing, so later checks treat the step
                // popup as gone.
                this.packageCheck.ticketCallback.handler.owner.shiwanstepdialog.dismiss();
                this.packageCheck.ticketCallback.handler.owner.shiwanstepdialog = null;
            }
            //清空试玩状态并显示奖励
            MainActivity.startUseTime = 0;
            MainActivity.shiwanTicket = "";
            MainActivity.shiWanThreeInsertpackage = "";
            // coin goes through parseint and redbag through tostring and Float.parseFloat.
            // ShiwanCompleteCallback calls onResume when the dialog completes.
            RewardDialog.getInstance().requestAndShow(this.packageCheck.ticketCallback.handler.owner.mActivity, 0,
                    this.packageCheck.ticketCallback.handler.owner.parseint(params.get("coin")), 0,
                    Float.parseFloat(this.packageCheck.ticketCallback.handler.owner.tostring(params.get("redbag"))),
                    "", "完成任务", new ShiwanCompleteCallback(this));
        }
    }
}
