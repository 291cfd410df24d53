package cn.norlelia.wz.view.activity;

import android.util.ArrayMap;

import http.HttpCallback;

/**
 * HTTP listener that shows the task reward dialog for a given task.
 */
class TaskDialogCallback extends HttpCallback {
    final LingQuanActivity activity;
    final int taskId;

    TaskDialogCallback(LingQuanActivity activity, int taskId) {
        this.activity = activity;
        this.taskId = taskId;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> rd) {
        // The task id is carried from the request, so the dialog's button picks the ad type for
        // that task.
        activity.showTaskDialog(taskId, rd);
    }
}
