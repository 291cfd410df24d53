/*
 * Runs the task center screen. Each resume fetches the task list and coupon progress, draws one
 * row per task, and binds each row's click to an action chosen by the task's id and state. Three
 * trial flows keep state across calls and callbacks. Task 27 uses the instance fields clickTicket,
 * installedPackage, openTicket, isback and installReceiver. Tasks 30 and 31 use the static ticket,
 * packageName, startTime and accumulatedTime fields, plus the page flag. Returning from a trial
 * app makes onResume call submit and submitTime to report results. Closing a reward dialog calls
 * onResume again, which refreshes the list.
 */
package cn.norlelia.wz.view.activity;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.WxLoginActivity;
import cn.norlelia.wz.view.activity.bdnews.BdNewsListActivity;
import cn.norlelia.wz.view.dialog.QianDaoDialog;
import cn.norlelia.wz.view.dialog.RewardDialog;
import cn.norlelia.wz.view.tabactivity.TabHomeSdkActivity;

import config.AppConfig;

import http.HttpCallback;
import http.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import app.rewardvideo.RewardVideoManager;

import util.AppUtils;

import top.torlemex.ydcy.R;

public class LingQuanActivity extends BaseActivity {

    /**
     * Set when the user leaves to try an app: in launchTaskApp, or in onPause while the task-30
     * wait dialog is open. submitTime runs only while it is set and clears it, so each return
     * sends at most one time report. Being static, it is shared by every instance of this
     * activity.
     */
    private static boolean page = false;
    /**
     * Ticket returned by the videodown3 start request, stored by TrialStartCallback and sent with
     * every task 30/31 time report. It is reset to empty on abandon, on close and after the
     * reward.
     */
    static String ticket = "";
    /**
     * Package installed during a task 30/31 trial, set by PackageAddedReceiver. While it is empty,
     * TrialTicketCallback refuses to submit.
     */
    static String packageName = "";
    /**
     * Baseline for trial duration. For task 31 it is wall-clock milliseconds. Otherwise it is the
     * package's foreground milliseconds from getForegroundTime. Each report sends the current
     * reading minus this value.
     */
    static long startTime = 0;
    /**
     * Task 31 total sent to the server. TrialTicketCallback sets it to the first interval, and
     * each later submitTime adds the interval since launchTaskApp reset startTime. Example: 20000
     * ms at the first report, then a 30000 ms visit to the app, gives 50000 on the next report.
     */
    static long accumulatedTime = 0;
    /**
     * Wait dialog built by showWaitDialog. While it is non-null, later calls only update its step
     * text. onPause also checks it to decide whether leaving counts as a trial.
     */
    AlertDialog taskDialog;
    /** The count-downs of the rows drawn last. */
    private final ArrayList<CountDownTimer> countdowns = new ArrayList<>();

    /**
     * Uses a transparent status bar and sets the top spacer's height to the status bar's height,
     * so the content starts below the bar.
     */
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_lingquan);

        setStatusBarFullTransparent(true);
        TextView tv_top = findViewById(R.id.topheight);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tv_top.getLayoutParams();
        params1.height = getStatusBarHeight();
        tv_top.setLayoutParams(params1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, and reward dialogs call onResume when closed, so the list reflects
        // each reward.
        loadCoupon();

        // isback is set by openTargetApp after it launches the task-27 app; submit then reports
        // the trial end with openTicket.
        if (isback) {
            isback = false;
            submit();
        }
        // Does nothing unless page was set before the activity was left.
        submitTime();
    }
    @Override
    public void onPause() {
        super.onPause();

        // Only for task 30 with the wait dialog showing: leaving this screen in any way counts as
        // going to try the app, so the next resume reports time.
        if (taskDialog != null && taskId == 30) {
            page = true;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the row timers, so none of them calls loadCoupon after the activity is gone.
        for (CountDownTimer countdown : countdowns) countdown.cancel();
        // A receiver may still be registered if its flow never reached the step that unregisters
        // it.
        if (installReceiver != null) {// 取消广播接收器
            mActivity.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        if (packageReceiver != null) {// 取消广播接收器
            mActivity.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // 返回按钮
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // A task id sent by the caller opens that task, as its row would.
        int taskid = getIntent().getIntExtra("taskid", 0);
        // Builds a throwaway View, binds it as a not-started row would be bound, and clicks it at
        // once. An id with no case in bindTaskClick does nothing. When the user is not logged in,
        // the click opens WeChat login instead.
        if (taskid > 0) {
            View task = new View(mActivity);
            bindTaskClick(taskid, task);
            task.performClick();
        }

    }

    /**
     * 加载任务列表和提现券进度
     */
    final void loadCoupon() {
        // TaskListCallback draws the rows first, then the coupon progress, both from the same
        // response.
        HttpRequest httpRequest = new HttpRequest(mActivity, new TaskListCallback(this));
        httpRequest.request("https://api.example/api/v2/zhuan/coupon", null);
    }

    /**
     * 显示提现券进度
     */
    final void updateCouponProgress(ArrayMap<String, Object> rd) {
        // The coupon map holds desc, a tip (when non-empty, the claim view is shown) and a rate in
        // "done$total" form.
        ArrayMap<String, Object> item = (ArrayMap<String, Object>) rd.get("coupon");
        setText(R.id.lq_jindu_ms, item.get("desc"));
        findViewById(R.id.lq_linqu).setVisibility(strempty(item.get("tip")) ? View.INVISIBLE : View.VISIBLE);
        // The rate must contain '$', or the bar keeps its previous values. Example: "3$10" shows
        // "3/10" with max 10 and progress 3.
        if (!strempty(item.get("rate")) && tostring(item.get("rate")).contains("$")) {
            String[] spl = tostring(item.get("rate")).split("\\$");
            setText(R.id.lq_jindu_text, spl[0] + "/" + spl[1]);
            ProgressBar pro = (ProgressBar) findViewById(R.id.lq_jindu);
            pro.setMax(parseint(spl[1]));
            pro.setProgress(parseint(spl[0]));
        }
    }


    /**
     * 渲染任务
     */
    final void renderTaskList(ArrayMap<String, Object> rd) {
        ArrayList<ArrayMap<String, Object>> items = (ArrayList<ArrayMap<String, Object>>) rd.get("items");
        // Clearing the rows and cancelling old timers first keeps a refresh from stacking rows or
        // leaving timers that write to removed views.
        LinearLayout ll = (LinearLayout) findViewById(com.kwad.sdk.R.id.content);
        ll.removeAllViews();
        for (CountDownTimer countdown : countdowns) countdown.cancel();
        countdowns.clear();
        for (int i = 0; i < items.size(); i++) {
            ArrayMap<String, Object> o = items.get(i);
            View c;


            // 任务状态和id，状态为3的任务不显示
            int st = parseint(o.get("st"));
            int id = parseint(o.get("id"));
            // Rows with state 3 are skipped entirely.
            if (st == 3){continue;}
            c = View.inflate(mActivity, R.layout.item_task, null);
            // Backgrounds follow the index in the raw list, which counts skipped rows. Index 1
            // gets a rounded top; the last index gets a rounded bottom and no divider.
            if (i == 1) {
                c.findViewById(R.id.task).setBackgroundResource(R.drawable.radius_white_top_10);
            } else if (i == items.size() - 1) {
                c.findViewById(R.id.line).setVisibility(View.INVISIBLE);
                c.findViewById(R.id.task).setBackgroundResource(R.drawable.radius_white_bottom_10);
            }

            // 每日签到
            if (id == 10) {
                setText(c, R.id.qiandao_title, o.get("title"));
                setText(c, R.id.qiandao_desc, o.get("desc"));
                c.setOnClickListener(v -> openSignIn(v));
                ((ImageView) c.findViewById(R.id.qiandao_btn)).setImageResource(st == 0 ? R.drawable.task_qiandao : R.drawable.task_qiandao_finish);
                c.findViewById(R.id.qiandao).setVisibility(View.VISIBLE);
            } else {

                // 设置文字
                setText(c, com.kwad.sdk.R.id.title, o.get("title"));
                setText(c, R.id.desc, o.get("desc"));


                // 显示提现券
                try {
                    int coupon = Integer.parseInt(tostring(o.get("coupon")));
                    setText(c, R.id.tixianquan_text, "+" + coupon);
                    c.findViewById(R.id.tixianquan).setVisibility(coupon > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    setText(c, R.id.tixianquan_text, o.get("coupon"));
                    c.findViewById(R.id.tixianquan).setVisibility(strempty(o.get("coupon")) ? View.GONE : View.VISIBLE);
                }
                // Both "high" badges show only when the key exists and equals 1.
                c.findViewById(R.id.zg_jinbi).setVisibility(o.containsKey("high") && parseint(o.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);
                c.findViewById(R.id.zg_quan).setVisibility(o.containsKey("high") && parseint(o.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);


                // 金币
                try {
                    int coins = Integer.parseInt(tostring(o.get("jinbi")));
                    setText(c, R.id.jinbi_text, "+" + coins);
                    c.findViewById(R.id.jinbi).setVisibility(coins > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    setText(c, R.id.jinbi_text, o.get("jinbi"));
                    c.findViewById(R.id.jinbi).setVisibility(strempty(o.get("jinbi")) ? View.GONE : View.VISIBLE);
                }

                // 进度
                if (!strempty(o.get("rate")) && tostring(o.get("rate")).contains("$")) {
                    String[] spl = tostring(o.get("rate")).split("\\$");

                    // Task 23 passes both numbers through AppUtils.formatNumber; other tasks show
                    // them raw.
                    if (id == 23) {
                        setText(c, R.id.jindu_text, AppUtils.formatNumber(parseint(spl[0])) + "/" + AppUtils.formatNumber(parseint(spl[1])));
                    } else {
                        setText(c, R.id.jindu_text, spl[0] + "/" + spl[1]);
                    }

                    ProgressBar prog = (ProgressBar) c.findViewById(R.id.jindu_pro);
                    prog.setMax(parseint(spl[1]));
                    prog.setProgress(parseint(spl[0]));
                    c.findViewById(R.id.jindu).setVisibility(View.VISIBLE);
                }


                // State 0 means not started: a blue button with the server's text, and a click
                // chosen by bindTaskClick.
                if (st == 0) {
                    setText(c, R.id.btn, tostring(o.get("text")));

                    c.findViewById(R.id.btn).setBackgroundResource(R.drawable.task_btn_lan);
                    c.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                    c.findViewById(R.id.btn_lingqu).setVisibility(View.GONE);

                    // 设置按钮事件
                    bindTaskClick(id, c);
                } else if (st == 1) {
                    // State 1 with a positive time means the reward is locked for that many
                    // seconds. With time 0 or less, the reward can be claimed.
                    int time = parseint(o.get("time"));
                    if (time > 0) {
                        // Counts down time×1000 ms in 1 s ticks. Each tick passes the remaining ms
                        // plus 1000 to formatCountdown. When the count ends, the list is reloaded,
                        // which redraws this row from the server's new state. The timer is kept in
                        // countdowns so a refresh or onDestroy can cancel it.
                        countdowns.add(new CountDownTimer(time * 1000L, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                setText(c, R.id.btn, AppUtils.formatCountdown((int) (millisUntilFinished + 1000)));
                            }

                            @Override
                            public void onFinish() {
                                loadCoupon();
                            }
                        }.start());

                        c.findViewById(R.id.btn).setBackgroundResource(R.drawable.task_btn_hui);
                        c.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                        c.findViewById(R.id.btn_lingqu).setVisibility(View.GONE);
                    } else {
                        // 领取任务奖励
                        c.setOnClickListener(v -> claimTaskReward(id, v));
                        setText(c, R.id.btn, "去领取");
                        c.findViewById(R.id.btn_lingqu).setVisibility(View.VISIBLE);
                        c.findViewById(R.id.btn).setVisibility(View.GONE);
                    }
                } else {
                    // 设置按钮事件
                    bindNavClick(id, c);
                    setText(c, R.id.btn, tostring(o.get("text")));

                    c.findViewById(R.id.btn).setBackgroundResource(R.drawable.task_btn_hui);
                    c.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                    c.findViewById(R.id.btn_lingqu).setVisibility(View.GONE);
                }


                c.findViewById(R.id.task).setVisibility(View.VISIBLE);
            }
            ll.addView(c);
        }
    }

    /**
     * 为待开始的任务绑定点击事件
     */
    private void bindTaskClick(int id, View c) {
        // When not logged in, every id, including ids without a case below, opens WeChat login.
        if (!AppConfig.loggedIn) {// 去微信登录
            c.setOnClickListener(v -> openWxLogin(v));return;
        }
        // Ids with no case here leave the row without a click listener.
        switch (id) {
            case 16:{// 支付宝
                c.setOnClickListener(v -> openAlipay(v));break;
            }
            case 18:{// 美团
                c.setOnClickListener(v -> openMeituan(v));break;
            }
            case 21:{// 趣看看
                c.setOnClickListener(v -> openDetailVideo(v));
                break;
            }
            // Tasks 6, 11 and 13 share one flow: fetch the task info, then show showTaskDialog.
            case 13:case 6:case 11:{// 看视频并试玩APP
                c.setOnClickListener(v -> requestTaskInfo(id, v));
                break;
            }
            case 22:{// 视频浏览
                c.setOnClickListener(v -> openVideoKeep(v));break;
            }
            case 24:{// 新闻浏览
                c.setOnClickListener(v -> openBdNewsKeep(v));break;
            }
            case 25:{
                c.setOnClickListener(v -> onNoopAction(v));break;
            }
            case 7:{// 小视频浏览
                c.setOnClickListener(v -> openTabSVideo(v));break;
            }
            case 8:{// 首页
                c.setOnClickListener(v -> openTabHome(v));break;
            }
            case 9:{// 看激励视频领奖励
                c.setOnClickListener(v -> requestVideoReward(v));break;
            }
            case 14:{// 抖音
                c.setOnClickListener(v -> openDouYinPageAlt(v));break;
            }
            case 15:{
                c.setOnClickListener(v -> startCheckTask(v));break;
            }
            case 17:{// 外卖
                c.setOnClickListener(v -> openWaiMai(v));break;
            }
            case 27:{// 看视频下载APP试玩
                c.setOnClickListener(v -> showTrialTask());break;
            }
            case 30:{// 下载APP注册试玩
                c.setOnClickListener(v -> startTask30());break;
            }
            case 31:{// 试玩，60秒以上
                c.setOnClickListener(v -> startTask31());break;
            }
            case 5:{
                c.setOnClickListener(v -> noopClick(v));break;
            }
        }
    }

    /**
     * 其他状态的任务点击后直接跳转
     */

    private void bindNavClick(int id, View c) {
        // Only these ids navigate; other ids get no click listener.
        switch (id) {
            case 24:{// 新闻浏览
                c.setOnClickListener(v -> openBdNewsList(v));
                break;
            }
            case 25:{
                c.setOnClickListener(v -> onNoopTaskClick(v));
                break;
            }
            case 18:{// 美团
                c.setOnClickListener(v -> openMeituanTask(v));
                break;
            }
            case 16:{// 支付宝
                c.setOnClickListener(v -> openAlipayTask(v));
                break;
            }
            case 21:{// 趣看看
                c.setOnClickListener(v -> openDetailVideo(v));
                break;
            }
            case 22:{
                c.setOnClickListener(v -> openVideoFinish(v));break;
            }
            case 7:{// 小视频浏览
                c.setOnClickListener(v -> openTabSVideo(v));break;
            }
            case 8:{// 首页
                c.setOnClickListener(v -> openHomeTab(v));break;
            }
            case 14:{// 抖音
                c.setOnClickListener(v -> openDouYinPage(v));break;
            }
        }
    }

    /**
     * 显示任务提示
     */
    final void showTaskDialog(int id, ArrayMap<String, Object> rd) {
        final AlertDialog dialogAd;
        try {
            // Leaves early when the activity is finishing, since showing a dialog then would fail.
            if (mActivity.isFinishing()) {
                return;
            }
            dialogAd = new AlertDialog.Builder(mActivity).create();
            final Window window = dialogAd.getWindow();
            // The custom layout is set only after show(), because AlertDialog installs its own
            // content when first shown and would replace it.
            dialogAd.show();

            window.setContentView(R.layout.dialog_shiwan);
            dialogAd.setCancelable(false);


            setText(window, R.id.jine, "+" + rd.get("coin"));
            setText(window, R.id.tixianquan, "+" + rd.get("coupon"));

            setText(window, R.id.step_title, "任务要求");
            setText(window, com.kwad.sdk.R.id.content, "点击下面按钮观看完整视频，并下载视频里面的APP试玩60秒，如果视频里不是APP则点进去体验60秒。");


            window.findViewById(R.id.start_shiwan).setVisibility(View.VISIBLE);


            // Starts the reward ad that matches this task id.
            window.findViewById(R.id.btn).setOnClickListener(v -> onRewardClick(id, dialogAd, v));

            window.findViewById(R.id.close).setOnClickListener(v -> closeDialog(dialogAd, v));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void noopClick(View v) {
    }

    private void startCheckTask(View v) {
        noopTaskCheck();
    }

    /**
     * 看视频下载APP的试玩任务
     */
    private void startVideoTask(AlertDialog dialog) {
        // Clears earlier task-27 state, so the new ad run cannot reuse an old ticket or package.
        downloadTicketReady = false;
        clickTicket = "";
        installedPackage = "";
        // Ad type 25. The flow needs onVideoClick to succeed, which sets clickTicket and
        // downloadTicketReady, before onPreload may submit.
        RewardVideoManager.getInstance().requestRewardAd(mActivity, 25, "", new RewardVideoManager.RewardCallback() {
            @Override
            public void onPreload() {
                if (downloadTicketReady) {
                    downloadTicketReady = false;
                    // Stops listening for installs before submitting.
                    if (installReceiver != null) {// 取消广播接收器
                        mActivity.unregisterReceiver(installReceiver);
                        installReceiver = null;
                    }

                    HttpRequest httpRequest = new HttpRequest(mActivity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> rd) {
                            dialog.dismiss();
                            // A reply without budget_coin pays the reward now and forgets the
                            // package. A reply with it shows the budget dialog, which sends the
                            // user to try the installed app.
                            if (!rd.containsKey("budget_coin")) {
                                installedPackage = "";
                                RewardDialog.getInstance().requestAndShow(mActivity, 0, parseint(rd.get("coin")), 0, Float.parseFloat(tostring(rd.get("coupon"))), "", "", new RewardDialog.RewardListener() {
                                    @Override
                                    public void onComplete() {
                                        LingQuanActivity.this.onResume();
                                    }
                                });
                            } else {
                                showBudgetDialog(parseint(rd.get("coin")), parseint(rd.get("coupon")), parseint(rd.get("budget_coin")), parseint(rd.get("budget_coupon")), parseint(rd.get("time")));
                            }
                        }
                    });
                    httpRequest.request("https://api.example/api/v2/videodown2/index", "id=27&ticket=" + clickTicket);
                    // Cleared so a later onPreload cannot send this ticket again.
                    clickTicket = "";
                } else {
                    AppUtils.showToast(mActivity, "请按要求完成任务");
                }

            }

            @Override
            public void onVideoClick() {
                // Only the first ad click in a run fetches a ticket.
                if (strempty(clickTicket)) {
                    HttpRequest httpRequest = new HttpRequest(mActivity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> rd) {
                            clickTicket = tostring(rd.get("ticket"));
                            downloadTicketReady = true;
                            // 注册一个广播接收器
                            if (installReceiver == null) {
                                installReceiver = new InstallBroadcastReceiver();
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
                                intentFilter.addDataScheme("package");
                                mActivity.registerReceiver(installReceiver, intentFilter);
                            }
                        }
                    }, "GET");
                    httpRequest.request("https://api.example/api/v2/videodown2/click?id=27", null);
                }

            }

        });
        // A separate GET with no callback, sent right after the ad request; its response is
        // ignored.
        HttpRequest httpRequest = new HttpRequest(mActivity, null, "GET");
        httpRequest.request("https://api.example/api/v2/videodown2/index?id=27", null);

    }
    private static void closeDialog(AlertDialog dialog,View v){
        dialog.dismiss();
    }
    /**
     * 显示试玩奖励和待领奖励
     */

    private void showBudgetDialog(int coin, int coupon, int budget_coin, int budget_coupon, int time) {
        final AlertDialog dialogAd = new AlertDialog.Builder(mActivity).create();
        final Window window = dialogAd.getWindow();
        dialogAd.show();

        window.setContentView(R.layout.dialog_video_shiwan_two);
        dialogAd.setCancelable(false);

        setText(window, R.id.jinbi, "+" + coin);
        setText(window, R.id.tixianquan, "+" + coupon);

        setText(window, R.id.jinbi_tag, "金币:" + budget_coin);
        setText(window, R.id.tixianquan_tag, "提现券:" + budget_coupon);
        setText(window, com.kwad.sdk.R.id.time, "已试玩" + time + "秒");
        // The label comes from getAppLabel, which falls back to generic text when installedPackage
        // is unknown.
        setText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(installedPackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");

        // 领取奖励
        window.findViewById(R.id.btn).setOnClickListener(v -> openTargetApp(dialogAd));


        // 关闭
        window.findViewById(R.id.close).setOnClickListener(v -> onPendingRewardClose(dialogAd, budget_coin, budget_coupon, time, v));
    }

    private void openTargetApp(AlertDialog dialog) {
        try {
            // Any failure while launching the app shows the toast, and both isback and the start
            // request are skipped.
            Intent intent =mActivity.getPackageManager().getLaunchIntentForPackage(installedPackage);
            startActivity(intent);
            // Makes the next onResume call submit.
            isback=true;
            HttpRequest httpRequest = new HttpRequest(mActivity, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String,Object> rd) {
                    // openTicket is what submit later sends to videodown2/end.
                    openTicket = tostring(rd.get("ticket"));
                    dialog.dismiss();
                }
            }, "GET");
            httpRequest.request("https://api.example/api/v2/videodown2/start?id=27", null);

        } catch (Exception e) {
            AppUtils.showToast(mActivity, "找不到该APP，请勿卸载");
        }
    }

    private void onPendingRewardClose(AlertDialog dialog, int budget_coin, int budget_coupon, int time, View v) {
        dialog.dismiss();
        // Closing does not drop the reward; it shows the pending-reward dialog instead.
        showPendingReward(budget_coin, budget_coupon, time);
    }

    /**
     * 显示未领取的奖励
     */
    private void showPendingReward(int budget_coin, int budget_coupon, int time) {
        final AlertDialog dialogAd = new AlertDialog.Builder(mActivity).create();
        final Window window = dialogAd.getWindow();
        dialogAd.show();

        window.setContentView(R.layout.dialog_video_shiwan_two);
        dialogAd.setCancelable(false);
        // Hides the earned-amount views, since this dialog lists only pending amounts.
        window.findViewById(R.id.jl_value).setVisibility(View.GONE);
        window.findViewById(R.id.line_tag_img).setVisibility(View.GONE);


        setText(window, com.kwad.sdk.R.id.title, "待领奖励");
        setText(window, R.id.jinbi_tag, "金币:" + budget_coin);
        setText(window, R.id.tixianquan_tag, "提现券:" + budget_coupon);
        setText(window, com.kwad.sdk.R.id.time, "已试玩" + time + "秒");
        setText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(installedPackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");

        // 领取奖励
        window.findViewById(R.id.btn).setOnClickListener(v -> onPendingRewardCheck(dialogAd, v));


        // 关闭
        window.findViewById(R.id.close).setOnClickListener(v -> onPendingRewardDismiss(dialogAd, v));
    }

    private void onPendingRewardCheck(AlertDialog dialog, View v) {
        openTargetApp( dialog);
    }

    private void onPendingRewardDismiss(AlertDialog dialog, View v) {
        dialog.dismiss();
        // Dismissing forgets the installed package, so later dialogs show the fallback name.
        installedPackage = "";
    }

    /**
     * 领取任务奖励
     */
    private void completeTask(int id) {
        HttpRequest httpRequest = new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String,Object> rd) {
                loadCoupon();
                // Shows the reward with the double flag, coin, redbag and ticket from the reply,
                // after reloading the list.
                RewardDialog.getInstance().requestAndShow(mContext, parseint(rd.get("double")), parseint(rd.get("coin")), 0, Float.parseFloat(tostring(rd.get("redbag"))), tostring(rd.get("ticket")), "", new RewardDialog.RewardListener() {
                    @Override
                    public void onComplete() {
                        LingQuanActivity.this.onResume();
                    }
                });

            }
        });
        httpRequest.request("https://api.example/api/v3/zhuan2/done", "id=" + id);
    }
    /**
     * Current trial task, 30 or 31, set by startTaskById. It is read by showWaitDialog,
     * submitTime, onPause, PackageAddedReceiver and the trial callbacks.
     */
    int taskId = 0;

    /**
     * 获取任务信息并显示任务提示
     */
    private void requestTaskInfo(int id, View v) {
        HttpRequest httpRequest = new HttpRequest(mActivity, new TaskDialogCallback(this, id), "GET");
        // TaskDialogCallback passes the reply and this id to showTaskDialog.
        httpRequest.request("https://api.example/api/v2/videodown/index?id=" + id, null);
    }



    /**
     * 看激励视频完成任务
     */
    private void onRewardClick(int id, AlertDialog dialog, View v) {
        int adType;
        // Ad type by task: 11 uses 16, 13 uses 20, and all others use 11. Only ids 6, 11 and 13
        // reach this method.
        switch (id) {
            case 11:
                adType = 16;break;
            case 13:
                adType = 20;break;
            default:adType = 11;break;
        }
        // TicketCheckCallback submits AppConfig.ticket once and dismisses this dialog on success.
        RewardVideoManager.getInstance().requestRewardAd(mActivity, adType, "", new TicketCheckCallback(this, dialog, id));
    }

    private void showTrialTask() {
        showTrialDialog();
    }

    private void showTrialDialog() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> rd) {
                // 显示任务提示
                final AlertDialog dialogAd = new AlertDialog.Builder(mActivity).create();
                final Window window = dialogAd.getWindow();
                dialogAd.show();

                window.setContentView(R.layout.dialog_video_shiwan);
                dialogAd.setCancelable(false);


                setText(window, R.id.jine, "+" + rd.get("coin"));
                setText(window, R.id.tixianquan, "+" + rd.get("coupon"));

                window.findViewById(R.id.btn).setOnClickListener(v -> onConfirmClick(dialogAd, v));
                window.findViewById(R.id.channel).setOnClickListener(v -> onChannelClick(dialogAd, v));
                window.findViewById(R.id.close).setOnClickListener(v -> onCloseClick(dialogAd, v));
            }

            private void onConfirmClick(AlertDialog dialog, View v) {
                // Passes the dialog so the task-27 flow can dismiss it once the reward reply
                // arrives.
                startVideoTask(dialog);
            }

            private static void onChannelClick(AlertDialog dialog, View v) {
                dialog.dismiss();
            }

            private static void onCloseClick(AlertDialog dialog, View v) {
                dialog.dismiss();
            }
        }, "GET").request("https://api.example/api/v2/videodown2/index?id=27", null);
    }

    private void startTask30() {
        startTaskById(30);
    }

    private void startTask31() {
        startTaskById(31);
    }

    private void startTaskById(int id) {
        // Set before the request, because TrialTaskCallback and the callbacks it creates read
        // taskId.
        taskId = id;
        HttpRequest httpRequest = new HttpRequest(mActivity, new TrialTaskCallback(this), "GET");
        httpRequest.request("https://api.example/api/v3/videodown3/index?id=" + taskId, null);
    }

    final boolean hasUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) mActivity.getSystemService("appops");
        // On API 19 and below, mode stays 0, which equals MODE_ALLOWED, so access is reported as
        // granted.
        int mode = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), this.mActivity.getPackageName()) : 0;
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    final void showPermissionDialog() {
        final AlertDialog dialogAd = new AlertDialog.Builder(mActivity).create();
        final Window window = dialogAd.getWindow();
        dialogAd.show();

        // 设置定制化的弹出框
        window.setContentView(R.layout.dialog_shiwan);
        dialogAd.setCancelable(false);

        setText(window, com.kwad.sdk.R.id.title, "开启系统权限");
        setText(window, R.id.btn, "立即开启");
        String steps = "1、在列表中找到<b>“" + this.getString(com.qq.e.R.string.app_name) + "”</b>" +
                "<br/>2、开启<b>允许查看使用情况</b>访问权限" +
                "<br/>3、返回本APP完成任务";
        setText(window, R.id.open_quanxian, steps);
        window.findViewById(R.id.open_quanxian).setVisibility(View.VISIBLE);
        // Opens the system usage-access settings and closes this dialog.
        window.findViewById(R.id.btn).setOnClickListener(v -> openUsageSettings(dialogAd, v));
        window.findViewById(R.id.channel).setOnClickListener(v -> dismissDialog(dialogAd, v));
        window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.close).setOnClickListener(v -> cancelDialog(dialogAd, v));
    }

    private void openUsageSettings(AlertDialog dialogAd, View v) {
        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        this.startActivity(intent);
        dialogAd.dismiss();
    }

    private static void dismissDialog(AlertDialog dialogAd, View v) {
        dialogAd.dismiss();
    }

    private static void cancelDialog(AlertDialog dialogAd, View v) {
        dialogAd.dismiss();
    }

    final void showWaitDialog(int seconds) {
        String name = "刚才下载的APP";
        try {
            PackageManager pm = mActivity.getPackageManager();
            // Falls back to the generic name when packageName is not installed.
            name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();

        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String value;
        // seconds is the trial time the server has counted; the text asks for 60 minus it.
        // Example: 25 asks for 35 more seconds.
        if (taskId == 30) {
            value = "1、打开<b>“" + name + "”</b>并注册<br/>2、完成注册后体验<font color='#f32626'>" + (60 - seconds) + "秒</font>";
        } else {
            value = "1、点击下方按钮打开<b>“" + name + "”</b>" + "<br/>" + "2、完成注册后体验<font color='#f32626'>" + (60 - seconds) + "秒</font>";
        }
        // While the dialog exists, only its step text changes, so repeated reports do not stack
        // dialogs.
        if (taskDialog != null) {
            Window window = taskDialog.getWindow();
            setText(window, R.id.step, value);
        } else {
            taskDialog = new AlertDialog.Builder(mActivity).create();
            Window window = taskDialog.getWindow();
            taskDialog.show();
            // 设置定制化的弹出框
            window.setContentView(R.layout.dialog_shiwan);
            taskDialog.setCancelable(false);

            setText(window, com.kwad.sdk.R.id.title, "还差一步◎即可领奖");
            setText(window, R.id.btn, "前往注册并体验");
            setText(window, R.id.channel, "放弃奖励");
            setText(window, R.id.step, value);
            window.findViewById(R.id.shiwan_step).setVisibility(View.VISIBLE);
            window.findViewById(R.id.btn).setOnClickListener(v -> launchTaskApp(v));
            window.findViewById(R.id.channel).setOnClickListener(v -> abandonTask(v));
            window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
            window.findViewById(R.id.close).setOnClickListener(v -> dismissTaskDialog(v));
        }
    }

    private void launchTaskApp(View v) {
        // Makes the next onResume report trial time.
        page = true;
        if (taskId == 31) {
            // For task 31, each launch restarts the wall clock, so submitTime adds only the time
            // since this launch.
            startTime = System.currentTimeMillis();
        }
        try {
            Intent intent =mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
        } catch (Exception e) {
            AppUtils.showToast(mActivity, "找不到该APP，请勿卸载");
        }
    }

    private void abandonTask(View v) {
        // Abandoning clears the dialog and every static trial value, so the next trial starts
        // fresh.
        taskDialog.dismiss();
        taskDialog = null;
        startTime = 0;
        ticket = "";
        packageName = "";
    }

    private void dismissTaskDialog(View v) {
        taskDialog.dismiss();
        taskDialog = null;
        startTime = 0;
        ticket = "";
        packageName = "";
    }

    /**
     * Returns the installed app's label, or generic text when the package is not found.
     */
    public String getAppLabel(String appPackage) {
        PackageManager packageManager = mActivity.getPackageManager();
        String label = "刚才下载的APP";
        try {
            label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(appPackage, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return label;
    }


    private String openTicket = "";//打开APP后领取的ticket
    private String installedPackage = "";//下载完成的包名
    private String clickTicket = "";//点击视频后领取的ticket
    /**
     * Receives installs for the task-27 flow.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收安装完毕后的广播
            String data = intent.getDataString();
            // The data string has the form "package:<name>", so the part after ':' is the package
            // name.
            String packageName = data.split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // Records the first install, tells the server with a GET, then unregisters, so a
                // later install cannot replace the package.
                installedPackage = packageName;

                HttpRequest httpRequest = new HttpRequest(mActivity, null, "GET");
                httpRequest.request("https://api.example/api/v2/videodown2/down?id=27", null);
                if (installReceiver != null) {// 取消广播接收器
                    mActivity.unregisterReceiver(installReceiver);
                    installReceiver = null;
                }

            }
        }
    }
    /**
     * Receives installs for the task 30/31 flow. It sets the static package and its time baseline,
     * then unregisters after the first install.
     */
    class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getDataString();
            String packageName = data.split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                LingQuanActivity.packageName = packageName;
                // Task 31 starts timing from now. Task 30 starts from the app's current foreground
                // total, so later readings minus this give the time spent in it.
                startTime = taskId == 31 ? System.currentTimeMillis() : getForegroundTime(LingQuanActivity.packageName);
                if (packageReceiver != null) {// 取消广播接收器
                    mActivity.unregisterReceiver(packageReceiver);
                    packageReceiver = null;
                }
            }

        }
    }

    private InstallBroadcastReceiver installReceiver;
    /**
     * Package-private so TrialStartCallback, TrialTaskCallback and TrialTicketCallback can
     * register and clear it.
     */
    PackageAddedReceiver packageReceiver;
    private boolean isback = false;//判断是否从APP返回
    private boolean downloadTicketReady = false;//判断下载ticket完成
    /**
     * 提交试玩时长
     */
    private void submitTime() {
        if (!page) {
            return;
        }
        // Cleared first, so one return triggers at most one report.
        page = false;
        // Task 30 example: a startTime of 0 and a current foreground time of 45000 give 45000 ms.
        long duration = (taskId == 31 ? System.currentTimeMillis() : getForegroundTime(packageName)) - startTime;
        if (taskId == 31) {
            accumulatedTime += duration;
            duration = accumulatedTime;
        }


        HttpRequest httpRequest = new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> rd) {
                // A time key means the trial is still too short, so only the wait dialog updates.
                // Otherwise the trial is done: the dialog and state are cleared and the reward is
                // shown.
                if (rd.containsKey("time")) {
                    showWaitDialog(parseint(rd.get("time")));
                    return;
                }
                if (taskDialog != null) {
                    taskDialog.dismiss();
                    taskDialog = null;
                }
                startTime = 0;
                ticket = "";
                packageName = "";
                RewardDialog.getInstance().requestAndShow(mActivity, 0, parseint(rd.get("coin")), 0, Float.parseFloat(tostring(rd.get("coupon"))), "", "", new RewardDialog.RewardListener() {
                    @Override
                    public void onComplete() {
                        LingQuanActivity.this.onResume();
                    }
                });
            }
        });
        // The t value is the duration, then a zero-padded random number from 00 to 98, then the
        // user's uuid, all joined. Example: 45000 with random 7 gives "4500007" followed by the
        // uuid.
        httpRequest.request("https://api.example/api/v3/videodown3/index?id=" + taskId + "&ticket=" + ticket + "&t=" + duration + String.format("%02d", new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
    }



    /**
     * 提交任务奖励
     */
    private void submit() {
        // Does nothing until openTargetApp has received a ticket from videodown2/start.
        if (strempty(openTicket)) {
            return;
        }
        HttpRequest httpRequest = new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> rd) {
                // Same branching as the task-27 reward reply: a full reward, or the pending-reward
                // dialog when budget_coin is present.
                if (!rd.containsKey("budget_coin")) {
                    installedPackage = "";
                    RewardDialog.getInstance().requestAndShow(mActivity, 0, parseint(rd.get("coin")), 0, Float.parseFloat(tostring(rd.get("coupon"))), "", "", new RewardDialog.RewardListener() {
                        @Override
                        public void onComplete() {
                            LingQuanActivity.this.onResume();
                        }
                    });
                } else {
                    showPendingReward(parseint(rd.get("budget_coin")), parseint(rd.get("budget_coupon")), parseint(rd.get("time")));
                }
            }
        });
        httpRequest.request("https://api.example/api/v2/videodown2/end", "id=27&ticket=" + openTicket);

    }


    /**
     * 签到
     */
    private void openSignIn(View v) {
        // Opens sign-in when logged in, WeChat login otherwise.
        startActivity(AppConfig.loggedIn ? QianDaoDialog.class : WxLoginActivity.class);
    }

    /**
     * 领取任务奖励
     */
    private void claimTaskReward(int id, View v) {
        completeTask(id);
    }

    private void onNoopTaskClick(View v) {
        doNothingTask();
    }

    /**
     * 打开趣看看
     */
    private void openDetailVideo(View v) {
        Intent intent = new Intent(mActivity, DetailActivity.class);
        intent.putExtra("act", "kankan");
        startActivity(intent);
    }

    private void openVideoFinish(View v) {
        Intent intent = new Intent(mActivity, VideoActivity.class);
        // Rows drawn in other states pass isfinsh true; the not-started video and news rows pass
        // false.
        intent.putExtra("isfinsh", true);
        startActivity(intent);
    }

    /**
     * 打开新闻列表
     */
    private void openBdNewsList(View v) {
        Intent intent = new Intent(mActivity, BdNewsListActivity.class);
        intent.putExtra("isfinsh", true);
        startActivity(intent);
    }

    /**
     * 打开外卖
     */
    private void openWaiMai(View v) {
        startActivity(WaiMaiActivity.class);
    }

    /**
     * 打开微信登录
     */
    private void openWxLogin(View v) {
        startActivity(WxLoginActivity.class);
    }

    /**
     * 打开视频
     */
    private void openVideoKeep(View v) {
        Intent intent = new Intent(mActivity, VideoActivity.class);
        intent.putExtra("isfinsh", false);
        startActivity(intent);
    }

    /**
     * 打开新闻
     */
    private void openBdNewsKeep(View v) {
        Intent intent = new Intent(mActivity, BdNewsListActivity.class);
        intent.putExtra("isfinsh", false);
        startActivity(intent);
    }

    private void onNoopAction(View v) {
        doNothingTask();
    }

    private void openTabSVideo(View v) {
        startActivity(VideoActivity.class);
    }

    private void openTabHome(View v) {
        startActivity(TabHomeSdkActivity.class);
    }

    private void noopTaskCheck() {

    }


    private void requestVideoReward(View v) {
        // VideoEndCallback plays a type-9 ad with the returned ticket, and VideoRewardCallback
        // shows the reward.
        HttpRequest httpRequest = new HttpRequest(mActivity, new VideoEndCallback(this));
        httpRequest.request("https://api.example/api/v2/zhuan/video", "type=2");
    }

    private void openDouYinPageAlt(View v) {
        startActivity(WebDouYinActivity.class);
    }

    private void openDouYinPage(View v) {
        startActivity(WebDouYinActivity.class);
    }

    /**
     * 支付宝
     */
    private void openAlipay(View v) {
        HttpRequest httpRequest = new HttpRequest(mActivity, new AlipayLinkCallback(this), "GET");
        httpRequest.request("https://api.example/api/v2/zhuan/aliaaa", null);
    }

    /**
     * 美团
     */
    private void openMeituan(View v) {
        HttpRequest httpRequest = new HttpRequest(mActivity, new MeituanLinkCallback(this), "GET");
        httpRequest.request("https://api.example/api/v2/zhuan/mt", null);
    }

    /**
     * 支付宝任务
     */
    private void openAlipayTask(View v) {

        // Same endpoint as openAlipay; both callbacks open the returned URL, or show a toast when
        // that fails.
        HttpRequest httpRequest = new HttpRequest(mActivity, new AlipayOpenCallback(this), "GET");
        httpRequest.request("https://api.example/api/v2/zhuan/aliaaa", null);
    }

    /**
     * 美团
     */
    private void openMeituanTask(View v) {
        HttpRequest httpRequest = new HttpRequest(mActivity, new MeituanOpenCallback(this), "GET");
        httpRequest.request("https://api.example/api/v2/zhuan/mt", null);
    }

    private void openHomeTab(View v) {
        startActivity(TabHomeSdkActivity.class);
    }

    private void doNothingTask() {

    }

    /**
     * 获取包名对应的应用程序最近一个月内的前台使用时间
     */
    final long getForegroundTime(String packageName) {
        // Returns 0 when the package has no entry in the stats.
        long result = 0;
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) mActivity.getSystemService(Context.USAGE_STATS_SERVICE);
        // 获取当前时间
        Calendar beginCal = Calendar.getInstance();
        long endTime = beginCal.getTimeInMillis();

        // The window is one month back from now, so the result is the package's total foreground
        // time in that month.
        beginCal.add(Calendar.MONTH, -1);
        long beginTime = beginCal.getTimeInMillis();

        Map<String, UsageStats> lollipopStats = mUsageStatsManager.queryAndAggregateUsageStats(beginTime, endTime);
        for (String pkg : lollipopStats.keySet()) {
            if (pkg.equals(packageName)) {
                UsageStats stats = lollipopStats.get(pkg);
                if (stats != null) {
                    result = stats.getTotalTimeInForeground();
                }
            }
        }
        return result;
    }

}
