/*
 * Handles the start request's answer. It stores the returned ticket in MainActivity.shiwanTicket,
 * registers a PACKAGE_ADDED receiver if none is active, then requests a reward ad whose result
 * goes to ShiwanPackageCheckCallback. It carries the handler, dialog window and dialog so later
 * callbacks can dismiss the dialog or press its start button again.
 */
package com.cocos.game;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.util.ArrayMap;
import android.view.Window;

import app.rewardvideo.RewardVideoManager;

import http.HttpCallback;

class ShiwanTicketCallback extends HttpCallback {

    final ShiwanDialogHandler handler;
    final Window window;
    final AlertDialog dialog;

    ShiwanTicketCallback(ShiwanDialogHandler handler, Window w, AlertDialog dialog) {
        this.handler = handler;
        this.window = w;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> params) {
        //从返回中提取票据
        MainActivity.shiwanTicket = this.handler.owner.tostring(params.get("ticket"));
        //创建包安装状态接收器
        if (this.handler.owner.shiWanThreeCallReceiver == null) {
            this.handler.owner.shiWanThreeCallReceiver = this.handler.owner.new PackageAddedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            // PACKAGE_ADDED broadcasts carry a package: data URI, so without this scheme the
            // filter would match none of them.
            filter.addDataScheme("package");
            // Once registered, the ad is requested with 30 for id 31 and 29 for any other id.
            this.handler.owner.mActivity.registerReceiver(this.handler.owner.shiWanThreeCallReceiver, filter);
        }
        //播放广告视频
        RewardVideoManager.getInstance().requestRewardAd(
                this.handler.owner.mActivity,
                this.handler.owner.shiwanid == 31 ? 30 : 29,
                "", new ShiwanPackageCheckCallback(this));
    }
}
