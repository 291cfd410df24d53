/*
 * Shows the trial task dialog with the coin and coupon from the reply and the task rules. The
 * start button begins the chain: a start request, then TrialStartCallback, then the ad, then
 * TrialTicketCallback, which sends the first time report. Task 30 measures time from usage stats,
 * so it needs usage access. Without access, the permission dialog opens and no trial starts.
 * Closing undoes any receiver and the static trial state.
 */
package cn.norlelia.wz.view.activity;

import android.app.AlertDialog;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;

import http.HttpCallback;
import http.HttpRequest;

import top.torlemex.ydcy.R;

/**
 * HTTP callback for the trial task dialog. Shows the trial dialog with
 * task info and a "start" button that checks for usage-access permission
 * before starting the trial.
 */
class TrialTaskCallback extends HttpCallback {
    final LingQuanActivity activity;

    TrialTaskCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> rd) {
        AlertDialog dialogAd = new AlertDialog.Builder(activity.mActivity).create();
        Window window = dialogAd.getWindow();
        dialogAd.show();
        window.setContentView(R.layout.dialog_shiwan);
        dialogAd.setCancelable(false);
        activity.setText(window, R.id.jine, "+" + rd.get("coin"));
        activity.setText(window, R.id.tixianquan, "+" + rd.get("coupon"));
        activity.setText(window, com.kwad.sdk.R.id.content, "点击下方按钮观看完整广告视频，再下载视频内推荐的APP并注册体验60秒以上，最后回到本页领取奖励。");
        activity.setText(window, R.id.tip, "<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");
        window.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        window.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn).setOnClickListener(v -> onStartClick(dialogAd, v));
        window.findViewById(R.id.close).setOnClickListener(v -> onCloseClick(dialogAd, v));
    }

    private void onStartClick(AlertDialog dialog, View v) {
        // Task 31 uses the wall clock, so only other tasks need usage access.
        if (activity.taskId == 31 || activity.hasUsageAccess()) {
            HttpRequest httpRequest = new HttpRequest(
                    activity.mActivity,
                    new TrialStartCallback(this, dialog), "GET");
            httpRequest.request("https://api.example/api/v3/videodown3/start?id=" + activity.taskId, null);
        } else {
            // The trial dialog stays open, so the user can tap start again after granting access.
            activity.showPermissionDialog();
        }
    }

    private void onCloseClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        // Unregisters the receiver so a later install does not set the package.
        if (activity.packageReceiver != null) {
            activity.mActivity.unregisterReceiver(activity.packageReceiver);
            activity.packageReceiver = null;
        }
        LingQuanActivity.startTime = 0;
        LingQuanActivity.ticket = "";
        LingQuanActivity.packageName = "";
    }
}
