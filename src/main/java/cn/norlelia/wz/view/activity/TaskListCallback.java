package cn.norlelia.wz.view.activity;

import android.util.ArrayMap;

import http.HttpCallback;

/**
 * HTTP listener that populates the task list UI and coupon progress
 * after the coupon endpoint responds.
 */
class TaskListCallback extends HttpCallback {
    final LingQuanActivity activity;

    TaskListCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> rd) {
        // Both read the same response: the rows need "items" and the progress bar needs "coupon".
        activity.renderTaskList(rd);
        activity.updateCouponProgress(rd);
    }
}
