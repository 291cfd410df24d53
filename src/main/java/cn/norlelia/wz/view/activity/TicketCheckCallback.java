/*
 * Handles the reward ad for tasks 6, 11 and 13. On the first onPreload, it submits
 * AppConfig.ticket with the task id to videodown/index and clears it, and TicketResultCallback
 * handles the reply. An empty ticket shows a toast instead.
 */
package cn.norlelia.wz.view.activity;

import android.app.AlertDialog;

import app.rewardvideo.RewardVideoManager;

import config.AppConfig;

import http.HttpRequest;

import util.AppUtils;

/**
 * Reward video callback for a task. Submits the ticket once
 * to the server to complete the task.
 */
class TicketCheckCallback extends RewardVideoManager.RewardCallback {
    final LingQuanActivity activity;
    final AlertDialog dialog;
    final int taskId;
    /**
     * Makes repeated onPreload calls do nothing, so each instance submits or shows a toast at most
     * once.
     */
    private boolean handled = false;

    TicketCheckCallback(LingQuanActivity activity, AlertDialog dialog, int taskId) {
        this.activity = activity;
        this.dialog = dialog;
        this.taskId = taskId;
    }

    @Override
    public void onPreload() {
        if (handled) return;
        handled = true;
        if (!activity.strempty(AppConfig.ticket)) {
            HttpRequest httpRequest = new HttpRequest(activity.mActivity,
                    new TicketResultCallback(this));
            httpRequest.request("https://api.example/api/v2/videodown/index",
                    "id=" + taskId + "&ticket=" + AppConfig.ticket);
            // Cleared right after sending, so the next task cannot reuse this ticket.
            AppConfig.ticket = "";
        } else {
            AppUtils.showToast(activity.mActivity, "请按要求完成任务");
        }
    }
}
