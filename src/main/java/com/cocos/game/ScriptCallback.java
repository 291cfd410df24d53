/*
 * Receives named messages from the game script through JsbBridge and maps each name to an action
 * on the owning MainActivity. Names that read task or game state (init, tomorrow, procredbag,
 * topReward, gameFinished) are handed to runnables posted with runOnUiThread. The other names
 * start activities or edit LocalStorage directly. Sign-in, task, wheel and detail screens fall
 * back to WxLoginActivity when AppConfig.loggedIn is false. Names not listed are ignored.
 */
package com.cocos.game;

import android.content.Intent;

import cn.norlelia.wz.view.WxLoginActivity;
import cn.norlelia.wz.view.activity.DetailActivity;
import cn.norlelia.wz.view.activity.TiXianNewActivity;
import cn.norlelia.wz.view.activity.ZhuanPanActivity;
import cn.norlelia.wz.view.dialog.QianDaoDialog;
import cn.norlelia.wz.view.activity.InfoActivity;
import cn.norlelia.wz.view.activity.LingQuanActivity;

import com.cocos.lib.JsbBridge;

import storage.LocalStorage;

import config.AppConfig;

import util.AppUtils;

class ScriptCallback implements JsbBridge.ICallback{

    /**
     * This is the owning activity. Every branch acts on it, and the posted runnables reach it
     * through this field.
     */
    final MainActivity owner;

    ScriptCallback(MainActivity owner) { this.owner = owner; }

    @Override
    public void onScript(String name, String data) {
        // No branch reads the data argument; only the name chooses the action.
        if (name.equals("init")) {
            //初始化完成
            this.owner.runOnUiThread(new InitRunnable(this));
        } else if (name.equals("music")) {
            //开启或关闭音乐
            if (AppUtils.isEmpty(LocalStorage.getInstance(this.owner.mContext).getString("musicclose"))) {
                // This branch toggles the flag. An absent or empty musicclose means music is on,
                // so storing "1" turns it off and deleting the key turns it back on. Only the
                // stored flag changes here; InitRunnable passes it to setBackMusicOn.
                LocalStorage.getInstance(this.owner.mContext).putString("musicclose", "1");
            } else {
                LocalStorage.getInstance(this.owner.mContext).delete("musicclose");
            }
        } else if (name.equals("login")) {
            //登陆
            if (!AppConfig.loggedIn) {
                // Before login, the login message opens the login screen.
                this.owner.startActivity(WxLoginActivity.class);
            } else {
                // A user who is already logged in and taps login has the guide marked as played
                // and stopped instead.
                LocalStorage.getInstance(this.owner.mContext).putString("haspalyguide", "1");
                this.owner.stopGuide();
            }
        } else if (name.equals("sign")) {
            //签到
            this.owner.startActivity(AppConfig.loggedIn ? QianDaoDialog.class : WxLoginActivity.class);
        } else if (name.equals("cash")) {
            //提现金币
            Intent it = new Intent(this.owner.mContext, TiXianNewActivity.class);
            // The act extra picks the withdrawal mode of TiXianNewActivity: "jinbi" here for
            // coins, "hongbao" below for red packets.
            it.putExtra("act", "jinbi");
            this.owner.startActivity(it);
        } else if (name.equals("cash_1")) {
            //提现红包
            Intent it = new Intent(this.owner.mContext, TiXianNewActivity.class);
            // The same activity is opened as for cash; only the act value differs.
            it.putExtra("act", "hongbao");
            this.owner.startActivity(it);
        } else if (name.equals("rebag")) {
            //红包任务
            this.owner.startActivity(AppConfig.loggedIn ? LingQuanActivity.class : WxLoginActivity.class);
        } else if (name.equals("phone")) {
            //抽奖转盘
            this.owner.startActivity(AppConfig.loggedIn ? ZhuanPanActivity.class : WxLoginActivity.class);
        } else if (name.equals("myself")) {
            //个人信息
            this.owner.startActivity(InfoActivity.class);
        } else if (name.equals("bigReward")) {
            //打开指定任务
            if (AppConfig.loggedIn) {
                // The owner's current taskid is passed as the taskid extra. mActivity is used here
                // as the Intent context, not mContext.
                Intent intent = new Intent(this.owner.mActivity, LingQuanActivity.class);
                intent.putExtra("taskid",this.owner.taskid);
                // The Intent overload of startActivity is used so the extra is kept.
                this.owner.startActivity(intent);
            } else {
                this.owner.startActivity(WxLoginActivity.class);
            }
        } else if (name.equals("passphone")) {
            //碎片明细
            if (AppConfig.loggedIn) {
                Intent intent = new Intent(this.owner.mActivity, DetailActivity.class);
                // The act extra "suipian" is passed so DetailActivity receives the listing type.
                intent.putExtra("act", "suipian");
                this.owner.startActivity(intent);
            } else {
                // Logged-out users get the login screen instead of the details.
                this.owner.startActivity(WxLoginActivity.class);
            }
        } else if (name.equals("tomorrow")) {
            //领取第一项任务奖励
            this.owner.runOnUiThread(new TomorrowRewardRunnable(this));
        } else if (name.equals("procredbag")) {
            //领取第二项任务奖励
            this.owner.runOnUiThread(new ProCredBagRunnable(this));
        } else if (name.equals("topReward")) {
            //领取第三项任务奖励
            this.owner.runOnUiThread(new TopRewardRunnable(this));
        } else if (name.equals("gameFinished")) {
            // Like tomorrow, procredbag and topReward, this posts a runnable to the UI thread.
            // GameFinishedRunnable then checks status_red before showing anything.
            this.owner.runOnUiThread(new GameFinishedRunnable(this));
        }
    }
}
