/*
 * Runs after the trial reward ad finishes and decides whether the trial counts. It compares the
 * package name reported by the ad with the package recorded by the install receiver in
 * MainActivity.shiWanThreeInsertpackage. A missing name, missing install or mismatch shows a tips
 * dialog whose confirm restarts the task. On a match, or when the ad gives no result but an
 * install was recorded, it computes the elapsed use time and sends it with the ticket. The answer
 * then goes to ShiwanFinishCallback or ShiwanProgressCallback.
 */
package com.cocos.game;

import app.rewardvideo.RewardVideoManager;

import config.AppConfig;

import http.HttpRequest;

import java.util.Map;
import java.util.Random;

import util.AppUtils;

class ShiwanPackageCheckCallback extends RewardVideoManager.RewardCallback {

    final ShiwanTicketCallback ticketCallback;

    ShiwanPackageCheckCallback(ShiwanTicketCallback ticketCallback) { this.ticketCallback = ticketCallback; }

    @Override
    public void onGatherResult(Map result) {
        // The receiver is unregistered first on every outcome, so installs after the ad no longer
        // change the recorded package.
        if (this.ticketCallback.handler.owner.shiWanThreeCallReceiver != null) {
            //注销包安装接收器
            this.ticketCallback.handler.owner.mActivity.unregisterReceiver(this.ticketCallback.handler.owner.shiWanThreeCallReceiver);
            this.ticketCallback.handler.owner.shiWanThreeCallReceiver = null;
        }
        if (result != null) {
            //提取广告返回的包名
            String package_name = "";
            if(result.containsKey("package_name")) {
                // package_name stays empty when the key is absent, which leads to the no-app
                // branch.
                package_name = String.valueOf(result.get("package_name"));
            }
            if (this.ticketCallback.handler.owner.strempty(package_name)) {
                //广告没有返回包名，提示重新开始
                this.ticketCallback.handler.owner.showTipsDialog("提示", "检测到上条广告视频无APP可下载，请重新开始任务", "重新开始", true, new RetryAfterNoAppAction(this));
            } else if (this.ticketCallback.handler.owner.strempty(MainActivity.shiWanThreeInsertpackage)) {
                //没有检测到安装的APP
                this.ticketCallback.handler.owner.showTipsDialog("提示", "检测到您未安装广告视频内推荐APP，请重新开始任务", "重新开始", true, new RetryAfterNotInstalledAction(this));
            } else if (!MainActivity.shiWanThreeInsertpackage.equals(package_name)) {
                //安装的包名与广告返回的包名不符
                MainActivity.shiWanThreeInsertpackage = "";
                // Only the mismatch branch clears the recorded package, so the retry starts with
                // no install recorded.
                this.ticketCallback.handler.owner.showTipsDialog("提示", "包名不一致，请务必下载广告视频内推荐APP", "重新开始", true, new RetryAfterMismatchAction(this));
            } else {
                //计算用户使用时长
                long timeenter = 0;
                // For id 31, the end value is the current wall-clock time. For other ids,
                // getUseTime on the installed package supplies it.
                if (this.ticketCallback.handler.owner.shiwanid == 31) {
                    //shiwanid为31时直接使用当前时间
                    timeenter = System.currentTimeMillis();
                } else {
                    //否则使用指定app的使用时长
                    timeenter = this.ticketCallback.handler.owner.getUseTime(MainActivity.shiWanThreeInsertpackage);
                }
                // For example, startUseTime 1000 and timeenter 61000 give 60000. The value is also
                // stored in MainActivity.countUserTime.
                long countUserTime = timeenter - MainActivity.startUseTime;
                MainActivity.countUserTime = countUserTime;
                //发起任务完成请求
                HttpRequest requester = new HttpRequest(this.ticketCallback.handler.owner.mActivity, new ShiwanFinishCallback(this));
                // The t parameter joins the duration, two digits from nextInt(99) (00 to 98) and
                // the user's uuid. For example, 60000, 7 and uuid u1 give t=6000007u1.
                requester.request("https://game.example/api/v3/videodown3/index?id="
                        + this.ticketCallback.handler.owner.shiwanid
                        + "&ticket=" + MainActivity.shiwanTicket
                        + "&t=" + countUserTime + String.format("%02d", new Random().nextInt(99)) +AppConfig.userInfo.get("uuid"), null);

            }
        } else {
            //广告没有返回结果
            if(AppUtils.isEmpty(MainActivity.shiWanThreeInsertpackage)) {
                //没有检测到安装的APP，提醒用户按要求完成
                AppUtils.showToast(this.ticketCallback.handler.owner.mActivity, "请按要求完成任务");
            } else {
                //计算用户使用时长
                long timeenter = 0;
                // The end value follows the same rule as the matched branch: wall-clock time for
                // id 31, getUseTime otherwise.
                if (this.ticketCallback.handler.owner.shiwanid == 31) {
                    //shiwanid为31时直接使用当前时间
                    timeenter = System.currentTimeMillis();
                } else {
                    //否则使用指定app的使用时长
                    timeenter = this.ticketCallback.handler.owner.getUseTime(MainActivity.shiWanThreeInsertpackage);
                }
                // The duration is measured from the same startUseTime and stored the same way as
                // in the matched branch.
                long countUserTime = timeenter - MainActivity.startUseTime;
                MainActivity.countUserTime = countUserTime;
                //发起任务完成请求
                HttpRequest requester = new HttpRequest(this.ticketCallback.handler.owner.mActivity, new ShiwanProgressCallback(this));
                // This is the same request as in the matched branch, but the answer goes to
                // ShiwanProgressCallback, which later resumes the owner through ResumeCallback.
                requester.request("https://game.example/api/v3/videodown3/index?id="
                        + this.ticketCallback.handler.owner.shiwanid
                        + "&ticket=" + MainActivity.shiwanTicket
                        + "&t=" + countUserTime + String.format("%02d", new Random().nextInt(99)) +AppConfig.userInfo.get("uuid"), null);
            }

        }
    }
}
