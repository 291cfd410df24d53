/*
 * Receives the task-count response requested by AppCheckTask. While count is still below max, it
 * inflates the plugin_video_cj overlay, adds it full-size on top of the foreground activity and
 * fills in the progress text. Otherwise it sets isFinishExtra on VideoActivity, after which
 * onLpContentStatus ignores landing-page events.
 */
package cn.norlelia.wz.view.activity;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import http.HttpCallback;

import top.torlemex.ydcy.R;

class TaskPopupCallback extends HttpCallback {
    final AppCheckTask appCheckTask;
    final Activity activity;

    TaskPopupCallback(AppCheckTask appCheckTask, Activity activity) {
        this.appCheckTask = appCheckTask;
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        // Both values pass through VideoActivity.parseint. E.g. count 3 and max 5 shows the
        // overlay, while count 5 and max 5 marks the task finished.
        if (appCheckTask.videoActivity.parseint(data.get("count")) < appCheckTask.videoActivity.parseint(data.get("max"))) {
            LayoutInflater inflater = (LayoutInflater) appCheckTask.videoActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.plugin_video_cj, null, false);
            // The overlay is attached to the activity passed in, but it is inflated with
            // VideoActivity's inflater.
            activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            //在FrameLayout.LayoutParams中可以设置Gravity
            appCheckTask.videoActivity.setText(view, R.id.pro_rw_text, "看" + data.get("max") + "个可完成任务，已看" + data.get("count") + "个，加油！");
            // The first call writes into the inflated overlay. This second call passes only the
            // id, the same form VideoActivity uses for its own pro_rw_text.
            appCheckTask.videoActivity.setText(R.id.pro_rw_text, "看" + data.get("max") + "个可完成任务，已看" + data.get("count") + "个，加油！");
        } else {
            appCheckTask.videoActivity.isFinishExtra = true;
        }
    }
}
