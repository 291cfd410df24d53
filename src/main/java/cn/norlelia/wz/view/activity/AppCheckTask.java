/*
 * Polls, on a timer thread, for the moment the foreground activity's local class name contains
 * AppActivity. It then stops VideoActivity's timer and requests the task count, passing the result
 * to TaskPopupCallback.
 */
package cn.norlelia.wz.view.activity;

import android.app.Activity;

import cn.norlelia.wz.view.custom.CustomApplication;

import http.HttpRequest;

import java.util.TimerTask;

class AppCheckTask extends TimerTask {
    final VideoActivity videoActivity;

    AppCheckTask(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    private void showTaskPopup(Activity activity) {
        new HttpRequest(activity, new TaskPopupCallback(this, activity), "GET")
                .request("https://api.example/api/v2/video/sdk/zhuan/count?isfirstopen=1", null);
    }

    @Override
    public void run() {
        Activity activity = CustomApplication.getActivity();
        if (activity.getLocalClassName().contains("AppActivity")) {
            // Setting timerFired here keeps startTimer from scheduling a new timer until onExitLp
            // clears it.
            videoActivity.timerFired = true;
            if (videoActivity.timer != null) {
                videoActivity.timer.cancel();
                videoActivity.timer = null;
            }
            // run executes on the Timer's own thread, so the request and any overlay it leads to
            // are posted to the activity's UI thread.
            activity.runOnUiThread(() -> showTaskPopup(activity));
        }
    }
}
