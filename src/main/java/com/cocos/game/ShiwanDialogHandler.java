/*
 * HTTP callback that, on success, builds the trial-play task dialog showing the coin and coupon
 * rewards from the response and wires its start and close buttons. Start either requests a task
 * ticket, passing the dialog on to ShiwanTicketCallback, or asks for permission. Close unregisters
 * the package receiver and clears the static trial state shared by the whole callback chain. Both
 * error paths and close reset AppConfig.shiwanRunning and resume the owner.
 */
package com.cocos.game;

import android.app.AlertDialog;
import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;

import config.AppConfig;

import http.HttpCallback;
import http.HttpRequest;

import top.torlemex.ydcy.R;

class ShiwanDialogHandler extends HttpCallback {

    final MainActivity owner;

    ShiwanDialogHandler(MainActivity owner) { this.owner = owner; }

    /**
     * 开始试玩任务事件处理
     * @param window 当前dialog的window
     * @param dialog 当前的dialog
     * @param v 当前操作的组件
     */
    private void startShiwanTask(Window window, AlertDialog dialog, View v) {
        // Id 31 skips the permission check. Any other id needs hasPermission; without it,
        // openquanxian is called and no request is sent.
        if (this.owner.shiwanid == 31 || this.owner.hasPermission()) {
            // The window and dialog go to the ticket callback so that later steps can dismiss the
            // dialog or click its start button again.
            HttpRequest req = new HttpRequest(this.owner.mActivity, new ShiwanTicketCallback(this, window, dialog), "GET");
            req.request("https://game.example/api/v3/videodown3/start?id="+this.owner.shiwanid, null);
        } else {
            this.owner.openquanxian();
        }
    }

    /**
     * 关闭试玩任务对话框
     */
    private void closeShiwanDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
        // The receiver exists only after a successful ticket request. The null check avoids
        // unregistering twice, which Android rejects with IllegalArgumentException.
        if (this.owner.shiWanThreeCallReceiver != null) {
            this.owner.mActivity.unregisterReceiver(this.owner.shiWanThreeCallReceiver);
            this.owner.shiWanThreeCallReceiver = null;
        }
        // This resets the statics shared by the trial chain, so the next task starts with zero
        // start time, no ticket and no recorded install.
        MainActivity.startUseTime = 0;
        MainActivity.shiwanTicket = "";
        MainActivity.shiWanThreeInsertpackage = "";
        AppConfig.shiwanRunning = false;
        this.owner.resume();
    }

    @Override
    public void onError() {
        // If the task-info request fails, the running flag is cleared and play resumes, so the
        // task can be opened again.
        AppConfig.shiwanRunning = false;
        this.owner.resume();
    }

    @Override
    public void onError(ArrayMap<String, Object> params, Context context) {
        super.onError(params, context);
        AppConfig.shiwanRunning = false;
        this.owner.resume();
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> params) {
        //实例化赏金对话框
        AlertDialog dialog = new AlertDialog.Builder(this.owner.mActivity).create();
        Window w = dialog.getWindow();

        // The layout is applied after show, because AlertDialog installs its own content when it
        // is first shown and would replace a layout set earlier.
        dialog.show();
        w.setContentView(R.layout.dialog_shiwan);
        // Back presses and outside touches cannot dismiss the dialog, so the user leaves through
        // close, which runs the cleanup.
        dialog.setCancelable(false);

        //设置内容
        this.owner.setText(w, R.id.jine,"+" +params.get("coin"));
        this.owner.setText(w, R.id.tixianquan, "+"+params.get("coupon"));
        this.owner.setText(w, com.kwad.sdk.R.id.content, "点击下方按钮观看完整广告视频，再下载视频内推荐的APP并注册体验60秒以上，最后回到本页领取奖励。");
        this.owner.setText(w, R.id.tip, "<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");

        //设置按钮形式
        w.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        w.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);

        //设置事件监听
        w.findViewById(R.id.btn).setOnClickListener(v -> this.startShiwanTask(w, dialog, v));
        w.findViewById(R.id.close).setOnClickListener(v -> this.closeShiwanDialog(dialog, v));
    }
}
