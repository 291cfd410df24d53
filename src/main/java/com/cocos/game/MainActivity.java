/*
 * Hosts the game engine's activity and links it to the app through JsbBridge: script messages go
 * to a ScriptCallback, and native results return with sendToScript. Once initok is set, each
 * resume reloads the game's data, keeps the tasks, counts and ids in fields, and forwards the
 * whole data as JSON to the script. When that data names a trial task, this activity offers it
 * once. The trial dialog, a PackageAddedReceiver and the step dialog lead the player to install
 * and open another app. On each return the measured use time is reported, until the backend stops
 * sending a remaining time and the reward is shown. The trial's progress is held in static fields.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridge;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Random;

import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.dialog.RewardDialog;
import config.AppConfig;
import http.HttpCallback;
import http.HttpRequest;
import storage.LocalStorage;
import tips.DialogCallback;

import top.torlemex.ydcy.R;

/**
 * The launcher: the game shell. The game's script messages arrive in ScriptCallback; this keeps
 * the game's data (its three tasks, the level-pass red envelope, the trial task) from the backend
 * and runs the native side of the game's jobs. It carries its own copies of the screens' helpers,
 * since it extends the engine's activity.
 */
public class MainActivity extends CocosActivity {
    /**
     * Base of the trial time: a wall-clock instant when shiwanid is 31, otherwise the package's
     * total foreground time from getUseTime at install; reportShiwanTime subtracts it from the
     * matching current value.
     */
    static long startUseTime;
    static String shiwanTicket = "";
    static String shiWanThreeInsertpackage = "";
    /**
     * Time counted at the last report. For shiwanid 31 the step button moves startUseTime back by
     * it, so counting continues: 20000 ms reported, then 30000 ms more use, gives 50000 ms.
     */
    static long countUserTime;

    Context mContext;
    Activity mActivity;
    boolean initok;
    boolean loaddata;
    int status_red;
    int taskcount;
    int taskid;
    int shiwanid;
    List<ArrayMap<String, Object>> tasklist;
    PackageAddedReceiver shiWanThreeCallReceiver;
    AlertDialog shiwanstepdialog;
    /** Set while the trial app is open from the step dialog; its time is reported on return. */
    private boolean shiwanOpened;
    /**
     * Makes resume request the trial dialog at most once for this activity, however often it
     * resumes.
     */
    private boolean shiwanOffered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        JsbBridge.setCallback(new ScriptCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shiwanOpened) {
            // Cleared before reporting, so a later resume that did not come back from the trial
            // app reports nothing.
            shiwanOpened = false;
            reportShiwanTime();
        }
        // The reload waits until initok is set, and resume() itself returns early while no user is
        // logged in.
        if (initok) resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shiWanThreeCallReceiver != null) {
            unregisterReceiver(shiWanThreeCallReceiver);
            shiWanThreeCallReceiver = null;
        }
    }

    void setBackMusicOn(boolean on) {
        JsbBridge.sendToScript("music", on ? "1" : "0");
    }

    void stopGuide() {
        JsbBridge.sendToScript("guide", "stop");
    }

    /** Reloads the game's data and hands it to the script; offers a due trial task once. */
    void resume() {
        if (!AppConfig.loggedIn) return;
        // The guide stays off once the player has been through it.
        if (!strempty(LocalStorage.getInstance(mContext).getString("haspalyguide"))) stopGuide();
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(ArrayMap<String, Object> data) {
                // These fields are overwritten on every reload, and the script receives the data
                // unchanged as JSON.
                tasklist = (List<ArrayMap<String, Object>>) data.get("tasklist");
                taskcount = parseint(data.get("taskcount"));
                status_red = parseint(data.get("status_red"));
                taskid = parseint(data.get("taskid"));
                shiwanid = parseint(data.get("shiwanid"));
                JsbBridge.sendToScript("data", new JSONObject(data).toString());
                // A trial is requested only when the backend names one, this activity has not
                // offered one, and none runs app-wide; the global flag set here is cleared by
                // endShiwan.
                if (shiwanid > 0 && !shiwanOffered && !AppConfig.shiwanRunning) {
                    shiwanOffered = true;
                    AppConfig.shiwanRunning = true;
                    new HttpRequest(mActivity, new ShiwanDialogHandler(MainActivity.this), "GET")
                            .request("https://game.example/api/v3/videodown3/index?id=" + shiwanid, null);
                }
            }
        }, "GET").request("https://game.example/api/v3/game/index", null);
    }

    /** Claims the reward of a game task. */
    void sendgamerw(int id) {
        // Sent as POST, the HttpRequest default, with the id as a form field.
        new HttpRequest(mActivity, new RewardShown("领取成功")).request("https://game.example/api/v3/game/task", "id=" + id);
    }

    /** Opens the level-pass red envelope. */
    void showgamehb() {
        new HttpRequest(mActivity, new RewardShown("过关红包")).request("https://game.example/api/v3/game/redbag", null);
    }

    /** A reward answer shown in the reward dialog, after which the game's data is reloaded. */
    private final class RewardShown extends HttpCallback {
        private final String title;

        RewardShown(String title) {
            this.title = title;
        }

        @Override
        public void onSuccess(ArrayMap<String, Object> data) {
            // The coin value is parsed leniently, but redbag must be numeric text:
            // Float.parseFloat throws on the empty string that tostring gives for a missing value.
            RewardDialog.getInstance().requestAndShow(mActivity, 0, parseint(data.get("coin")), 0,
                    Float.parseFloat(tostring(data.get("redbag"))), "", title, new RewardDialog.RewardListener() {
                        @Override
                        public void onComplete() {
                            resume();
                        }
                    });
        }
    }

    int parseint(Object o) {
        // Numbers are truncated directly; anything else is parsed as decimal text and truncated,
        // so "12.9" gives 12, and null, empty or non-numeric text gives 0.
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return (int) Double.parseDouble(tostring(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    String tostring(Object o) {
        // Null becomes the empty string, so callers can test or parse the result without a null
        // check.
        return o == null ? "" : String.valueOf(o);
    }

    boolean strempty(Object o) {
        return tostring(o).isEmpty();
    }

    void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    void setText(Window window, int id, Object text) {
        BaseActivity.setHtml(window.findViewById(id), text);
    }

    void showTipsDialog(String title, String message, String buttonText, boolean singleButton, DialogCallback callback) {
        BaseActivity.showTipsDialog(this, title, message, buttonText, singleButton, callback);
    }

    /** Whether the app may read how long other apps were used. */
    boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is granted in system settings, not as a runtime permission, so it is
        // checked as an app op; checkOpNoThrow returns the mode instead of throwing when it is
        // denied.
        return appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** Asks for usage access, which the trial needs to measure its time. */
    void openquanxian() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_shiwan);
        setText(window, R.id.title, "开启系统权限");
        setText(window, R.id.btn, "立即开启");
        setText(window, R.id.open_quanxian, "1、在列表中找到<b>“" + getString(R.string.app_name) + "”</b><br/>2、开启<b>允许查看使用情况</b>访问权限<br/>3、返回本APP完成任务");
        window.findViewById(R.id.open_quanxian).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn).setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            dialog.dismiss();
        });
        window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.channel).setOnClickListener(v -> dialog.dismiss());
        window.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
    }

    /** How long the app was in the foreground over the last month, in milliseconds. */
    long getUseTime(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The first factor is long, so the product does not overflow int: 30 days is 2,592,000,000
        // ms, above Integer.MAX_VALUE.
        Map<String, UsageStats> stats = usm.queryAndAggregateUsageStats(now - 30L * 24 * 3600 * 1000, now);
        UsageStats s = stats.get(pkg);
        // 0 when the package has no usage record in the window, as for an app that has not been
        // opened yet.
        return s == null ? 0 : s.getTotalTimeInForeground();
    }

    /** The trial's last step: use the installed app for the rest of its minute. */
    void showshiwanstep(int secondsDone) {
        // secondsDone is the time the backend has counted so far: 45 shows 15 seconds left.
        String value = "打开刚才下载的APP并注册，再体验<font color='#f32626'>" + (60 - secondsDone) + "秒</font>";
        // The dialog is built once; later calls only refresh the remaining time, which is how each
        // report's answer updates it.
        if (shiwanstepdialog != null) {
            setText(shiwanstepdialog.getWindow(), R.id.step, value);
            return;
        }
        shiwanstepdialog = new AlertDialog.Builder(this).create();
        shiwanstepdialog.show();
        Window window = shiwanstepdialog.getWindow();
        window.setContentView(R.layout.dialog_shiwan);
        // Not cancelable, so the only ways out are the trial button or the give-up and close
        // buttons, which end the trial.
        shiwanstepdialog.setCancelable(false);
        setText(window, R.id.title, "还差一步◎即可领奖");
        setText(window, R.id.btn, "前往注册并体验");
        setText(window, R.id.channel, "放弃奖励");
        setText(window, R.id.step, value);
        window.findViewById(R.id.shiwan_step).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn).setOnClickListener(v -> {
            shiwanOpened = true;
            if (shiwanid == 31) startUseTime = System.currentTimeMillis() - countUserTime;
            Intent launch = getPackageManager().getLaunchIntentForPackage(shiWanThreeInsertpackage);
            // When the package has no launch intent nothing opens, but shiwanOpened is already
            // set, so the next resume still reports.
            if (launch != null) startActivity(launch);
        });
        window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.channel).setOnClickListener(v -> endShiwan());
        window.findViewById(R.id.close).setOnClickListener(v -> endShiwan());
    }

    private void endShiwan() {
        // Resets the trial state, static and app-wide, so the global flag no longer blocks a new
        // trial and the next one starts without old values.
        if (shiwanstepdialog != null) shiwanstepdialog.dismiss();
        shiwanstepdialog = null;
        startUseTime = 0;
        shiwanTicket = "";
        shiWanThreeInsertpackage = "";
        AppConfig.shiwanRunning = false;
    }

    /** Back from the trial app: the time it was used goes to the backend. */
    private void reportShiwanTime() {
        // For shiwanid 31 this is wall-clock time elapsed since startUseTime; otherwise it is the
        // growth in the package's foreground time since install.
        countUserTime = (shiwanid == 31 ? System.currentTimeMillis() : getUseTime(shiWanThreeInsertpackage)) - startUseTime;
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // A time key means the backend wants more use: the step dialog is shown or
                // refreshed and the trial stays open. Without it the trial is finished.
                if (data.containsKey("time")) {
                    showshiwanstep(parseint(data.get("time")));
                    return;
                }
                endShiwan();
                RewardDialog.getInstance().requestAndShow(mActivity, 0, parseint(data.get("coin")), 0,
                        Float.parseFloat(tostring(data.get("redbag"))), "", "完成任务", null);
            }
        }).request("https://game.example/api/v3/videodown3/index?id=" + shiwanid + "&ticket=" + shiwanTicket
                + "&t=" + countUserTime + String.format("%02d", new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
    }

    /** The app the trial asks for has been installed: its time starts now. */
    class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) return;
            // A package broadcast's data string has the form package:name, so the part after the
            // colon is the installed package id.
            shiWanThreeInsertpackage = intent.getDataString().split(":")[1];
            startUseTime = shiwanid == 31 ? System.currentTimeMillis() : getUseTime(shiWanThreeInsertpackage);
            // Unregisters after the first install it sees, so only that package is tracked.
            if (shiWanThreeCallReceiver != null) {
                unregisterReceiver(shiWanThreeCallReceiver);
                shiWanThreeCallReceiver = null;
            }
        }
    }
}
