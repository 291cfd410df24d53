/*
 * Runs a daily sign-in page with a dim backdrop. On load it fetches the sign-in state and builds a
 * calendar of reward cells. The sign button then goes through a forced reward ad, a task list
 * dialog, or a direct sign-in request. A successful sign-in either offers a cash red envelope or
 * goes straight to RewardDialog; claiming the envelope needs a bound WeChat account, then posts
 * the claim and shows a payout dialog. A payout still in progress is polled on a Timer, which is
 * stopped from the poll callback, the dialog's close action and onDestroy, and the reward dialogs
 * end the flow by clicking R.id.close.
 */
package cn.norlelia.wz.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.rewardvideo.RewardVideoManager;
import app.rewardvideo.ScreenUtil;

import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.custom.CustomApplication;
import cn.norlelia.wz.view.activity.LingQuanActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import config.AppConfig;

import http.HttpCallback;
import http.HttpRequest;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import util.AppUtils;

import tips.DialogCallback;

import top.torlemex.ydcy.R;

public class QianDaoDialog extends BaseActivity {
    private AlertDialog signDialog;//每日签到弹框
    /**
     * Set just before the WeChat auth request is sent from the binding prompt; onResume clears it
     * and hides the loading indicator shown for binding when the user comes back to this page.
     */
    private boolean bindPending = false;
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.dialog_qiandao_page);
        setStatusBarFullTransparent(false);
        // Semi-transparent black (alpha 0x99) behind the content gives the page its dialog look;
        // requestSignIn hides this view once a sign-in succeeds so the follow-up dialogs show over
        // the plain page.
        findViewById(R.id.bg).setBackgroundColor(Color.parseColor("#99000000"));
    }

    /**
     * The back key is swallowed, so the page can only be left through the close button or the
     * flows that call finish().
     */
    @Override
    public void onBackPressed() {
    }

    private void onCloseClick(View view) {
        // RESULT_CANCELED with an empty Intent is set only when the application reports a
        // LingQuanActivity, matching the RESULT_OK path in requestSignIn's error handler that
        // returns a task id to it.
        if (((CustomApplication) getApplicationContext()).hasActivity(LingQuanActivity.class)) {
            setResult(Activity.RESULT_CANCELED, new Intent());
        }
        finish();
        // Passing 0, 0 removes the exit animation, as done after each of the three finish() calls
        // in this class.
        overridePendingTransition(0, 0);
    }

    private void showRules(View view) {
        showTipsDialog("规则说明", "1.连续签到365天，领1000元现金红包，可提现；<br/>2.连续签到还能获得几个小红包，拆开直接到账您的微信钱包，部分被风控命中的用户会直接存入余额；<br/>3.需完成页面指定的小任务才能成功签到，禁止通过作弊等手段签到，一经发现则冻结收入并拉黑处理。", "好的", true, null);
    }

    @Override
    protected void onLoad(Bundle data) {
        findViewById(R.id.close).setOnClickListener(v -> onCloseClick(v));
        findViewById(R.id.guize).setOnClickListener(v -> showRules(v));
        // The close and rules listeners are attached before the request, so the page can be left
        // even if the sign-in data never arrives.
        loadSignPage();
    }

    private void loadSignPage() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // Response fields used here are days, state and items; adv and the task fields are
                // read later by onSignDayClick through the captured map.
                setText(R.id.sign_day, "已连续签到<font color='#E2431B'>" + map.get("days") + "</font>天,继续努力~");
                // state true means today is already signed: the button shows the grey image, the
                // pointing GIF is hidden, and the click handler receives sign=true and then takes
                // no action.
                boolean sign = Boolean.parseBoolean(tostring(map.get("state")));
                if (sign) {//已签到
                    Glide.with(mActivity).load(R.drawable.dialog_qiandao_page_qiandao_hui).into((ImageView) findViewById(R.id.qiandao));
                    findViewById(R.id.point_tip).setVisibility(View.INVISIBLE);
                } else {
                    Glide.with(mActivity).load(R.drawable.dialog_qiandao_page_qiandao).into((ImageView) findViewById(R.id.qiandao));
                    Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.point_tip).into((ImageView) findViewById(R.id.point_tip));
                    findViewById(R.id.point_tip).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.qiandao).setOnClickListener(v -> onSignDayClick(sign, map, v));
                ArrayList<ArrayMap<String, Object>> list = (ArrayList<ArrayMap<String, Object>>) map.get("items");
                LinearLayout layout = (LinearLayout) findViewById(R.id.content);
                // Cleared first so the layout holds only this response's cells.
                layout.removeAllViews();
                for (int i = 0; i < list.size(); i++) {
                    View rewardView = View.inflate(mActivity, R.layout.item_dialog_qiandao_show, null);
                    String day = tostring(list.get(i).get("days"));
                    // status true marks a day already signed; it greys every icon in the cell and
                    // replaces the day label.
                    boolean sta = Boolean.parseBoolean(tostring(list.get(i).get("status")));
                    //签到天数文字
                    if (sta) {
                        setText(rewardView, R.id.txt, "<font color='#999999'>已签</font>");
                    } else {
                        // A day value of 今天 is shown as is; any other value gets the 第 prefix, so
                        // days "3" becomes 第3.
                        setText(rewardView, R.id.txt, "<font color='#323233'>" + (day.equals("今天") ? "" : "第") + day + "</font>");
                    }
                    // Only one reward icon is made visible per cell, tested in this order: a
                    // positive wx amount, then the fragment flag, then the coin flag, then a
                    // positive re amount; a cell matching none shows only its label.
                    if (Float.parseFloat(tostring(list.get(i).get("wx"))) > 0) {//微信
                        rewardView.findViewById(R.id.wx).setBackgroundResource(Boolean.parseBoolean(tostring(list.get(i).get("status"))) ? R.drawable.dialog_qiandao_page_wx_hui : R.drawable.dialog_qiandao_page_wx);
                        ((TextView) rewardView.findViewById(R.id.wx_txt)).setTextColor(Color.parseColor(Boolean.parseBoolean(tostring(list.get(i).get("status"))) ? "#999999" : "#02B557"));
                        ((TextView) rewardView.findViewById(R.id.wx_txt_tag)).setTextColor(Color.parseColor(Boolean.parseBoolean(tostring(list.get(i).get("status"))) ? "#999999" : "#02B557"));
                        setText(rewardView, R.id.wx_txt, list.get(i).get("wx"));
                        rewardView.findViewById(R.id.wx).setVisibility(View.VISIBLE);
                    } else if (Boolean.parseBoolean(tostring(list.get(i).get("fragment")))) {//碎片
                        ((ImageView) rewardView.findViewById(R.id.sp)).setImageResource(Boolean.parseBoolean(tostring(list.get(i).get("status"))) ? R.drawable.dialog_qiandao_page_sp_hui : R.drawable.dialog_qiandao_page_sp);
                        rewardView.findViewById(R.id.sp).setVisibility(View.VISIBLE);
                    } else if (Boolean.parseBoolean(tostring(list.get(i).get("coin")))) {//金币
                        ((ImageView) rewardView.findViewById(R.id.jb)).setImageResource(Boolean.parseBoolean(tostring(list.get(i).get("status"))) ? R.drawable.dialog_qiandao_page_jb_hui : R.drawable.dialog_qiandao_page_jb);
                        rewardView.findViewById(R.id.jb).setVisibility(View.VISIBLE);
                    } else if (Float.parseFloat(tostring(list.get(i).get("re"))) > 0) {//现金
                        rewardView.findViewById(R.id.hb).setBackgroundResource(Boolean.parseBoolean(tostring(list.get(i).get("status"))) ? R.drawable.dialog_qiandao_page_hb_hui : R.drawable.dialog_qiandao_page_hb);
                        // A signed red-envelope day keeps the grey envelope but drops its amount
                        // text; otherwise it reads the re value followed by 元, e.g. 0.3元.
                        setText(rewardView, R.id.hb, Boolean.parseBoolean(tostring(list.get(i).get("status"))) ? "" : list.get(i).get("re") + "元");
                        rewardView.findViewById(R.id.hb).setVisibility(View.VISIBLE);
                    }
                    LinearLayout ln = null;
                    // Cells are grouped five to a row: index i goes into row i / 5, and the first
                    // cell of each row (i % 5 == 0) creates that row and tags it layout_<row> so
                    // later cells find it by tag. E.g. i = 7 lands in row layout_1 as its third
                    // cell.
                    if (i % 5 == 0) {
                        ln = new LinearLayout(mContext);
                        ln.setTag("layout_" + (i / 5));
                        ln.setOrientation(LinearLayout.HORIZONTAL);
                        layout.addView(ln, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        ln = layout.findViewWithTag("layout_" + (i / 5));
                    }
                    ln.addView(rewardView);
                    // After the last item an extra 365th-day cell with the qy view is appended to
                    // the same row, so with 7 items the second row holds 2 item cells plus this
                    // one; an empty list adds no extra cell.
                    if (i == list.size() - 1) {//是否是最后一天
                        View lastDayView = View.inflate(mActivity, R.layout.item_dialog_qiandao_show, null);
                        lastDayView.findViewById(R.id.qy).setVisibility(View.VISIBLE);
                        setText(lastDayView, R.id.txt, "<font color='#323233'>第365天</font>");
                        ln.addView(lastDayView);
                    }
                }
            }
        }, "GET")
                .request("https://api.example/api/v3/reward/sign", null);
    }

    // 签到按钮点击处理
    private void onSignDayClick(boolean maybeSign, ArrayMap<String, Object> params, View v) {
        // Only an unsigned day acts; a signed one falls through with no effect.
        if (!maybeSign) {
            // adv equal to 1 forces a reward ad first; the sign-in request is sent from onPreload
            // or onFailed, so a failed ad still signs the user in, and the return skips the task
            // check.
            if (params.containsKey("adv") && parseint(params.get("adv")) == 1) {//强制观看视频
                RewardVideoManager.getInstance().requestRewardAd(mContext, 2, "", new RewardVideoManager.RewardCallback() {
                    @Override
                    public void onPreload() {
                        requestSignIn(null);
                    }

                    @Override
                    public void onFailed() {
                        requestSignIn(null);
                    }
                });
                return;
            }
            // With no tasks the sign-in is sent at once; otherwise the task dialog is shown and
            // signing waits for its button.
            if (parseint(params.get("task_total")) == 0) {
                requestSignIn(null);
            } else {
                showTaskList((ArrayList<ArrayMap<String, Object>>) params.get("task"), parseint(params.get("task_total")), parseint(params.get("task_progress")));
            }
        }
    }

    // 显示签到任务列表弹框
    final void showTaskList(ArrayList<ArrayMap<String, Object>> list, int total, int progress) {
        try {
            // A dialog shown on a finishing activity has no usable window, so nothing is shown
            // then; any other failure while building the dialog is only logged.
            if (isFinishing()) return;
            signDialog = new AlertDialog.Builder(mActivity).create();
            Window window = signDialog.getWindow();
            // show() comes before setContentView because AlertDialog installs its own layout when
            // first shown, which would replace content set earlier.
            signDialog.show();
            window.setContentView(R.layout.dialog_qiandao);
            signDialog.setCancelable(false);
            setText(window, R.id.tip, "(" + progress + "/" + total + ")");
            // When progress equals total the button reads as a solid sign button; otherwise it is
            // drawn with a frame in grey text, and onSignButtonClick ignores the tap.
            setText(window, R.id.btn, total == progress ? "立即签到" : "完成上述任务并签到");
            ((TextView) window.findViewById(R.id.btn)).setTextColor(Color.parseColor(total == progress ? "#ffffff" : "#666666"));
            window.findViewById(R.id.btn).setBackgroundResource(total == progress ? R.drawable.dialog_qiandao_btn : R.drawable.dialog_qiandao_frame_btn);
            window.findViewById(R.id.btn).setOnClickListener(v -> onSignButtonClick(total, progress, v));
            window.findViewById(R.id.channel).setOnClickListener(v -> onChannelClick(v));
            LinearLayout layout = (LinearLayout) window.findViewById(R.id.content);
            layout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                View rewardView = View.inflate(mActivity, R.layout.item_qiandao_task, null);
                // Per task, num is the target count, progress the done count, and id picks the
                // action in onTaskItemClick.
                int num = parseint(list.get(i).get("num"));
                int now = parseint(list.get(i).get("progress"));
                int id = parseint(list.get(i).get("id"));
                setText(rewardView, R.id.title, list.get(i).get("name"));
                setText(rewardView, R.id.desc, list.get(i).get("note"));
                setText(rewardView, R.id.jindu, "<font color='" + (now > 0 ? "#f93232" : "#999999") + "'>已完成" + now + "/" + num + "</font>");
                // A finished task (now >= num) gets no click listener; for unfinished tasks the
                // whole row, not just its button, is clickable.
                if (now >= num) {
                    setText(rewardView, R.id.btn, "已完成");
                    rewardView.findViewById(R.id.btn).setBackgroundResource(R.drawable.dialog_qiandao_list_btn_hui);
                } else {
                    setText(rewardView, R.id.btn, "去完成");
                    rewardView.findViewById(R.id.btn).setBackgroundResource(R.drawable.dialog_qiandao_list_btn);
                    rewardView.setOnClickListener(v -> onTaskItemClick(id, v));
                }
                // Each task row is fixed at 60 dp, converted to pixels for the current density.
                layout.addView(rewardView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dp2px(mActivity, 60)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 任务项点击处理（根据任务 id 执行对应操作）
    private void onTaskItemClick(int vdown_id, View v) {
        // Task 1 starts a reward ad and task 4 opens ShareDialog, both closing the task dialog but
        // keeping this page; any other id closes the whole page.
        switch (vdown_id) {
            case 1:
                RewardVideoManager.getInstance().requestRewardAd(mContext, 5, "", null);
                signDialog.dismiss();
                break;
            case 4:
                startActivity(ShareDialog.class);
                signDialog.dismiss();
                break;
            default:
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    // 红包显示点击
    private void onRedEnvelopeButtonClick(int id, AlertDialog signDialog, ArrayMap<String, Object> params, View v) {
        // The dialog passed on is the red envelope dialog, which claimRedEnvelope dismisses only
        // after the claim succeeds.
        claimRedEnvelope(id, signDialog, params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the return from a binding attempt hides the loading indicator; other resumes leave
        // it alone.
        if (bindPending) {
            bindPending = false;
            AppUtils.hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed page polls no more.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    // 提交签到
    final void requestSignIn(AlertDialog dialog) {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // dialog is the task dialog when signing from it and null on the direct paths; the
                // dim backdrop is hidden so only the next dialog shows.
                if (dialog != null) dialog.dismiss();
                findViewById(R.id.bg).setVisibility(View.GONE);
                // Both rid and amount_re must be present for the red envelope offer; the whole
                // response goes along so its double, coin, fragment, amount and ticket fields
                // still reach RewardDialog later.
                if (map.containsKey("rid") && map.containsKey("amount_re")) {
                    showRedEnvelope(tostring(map.get("amount_re")), parseint(map.get("rid")), map);
                } else {
                    RewardDialog.getInstance().requestAndShow(mContext, parseint(map.get("double")), parseint(map.get("coin")), Float.parseFloat(tostring(map.get("fragment"))), Float.parseFloat(tostring(map.get("amount"))), tostring(map.get("ticket")), "签到成功", new RewardDialog.RewardListener() {
                        @Override
                        public void onComplete() {
                            // Closing through the close button reuses onCloseClick, so the
                            // activity result and the finish without animation stay the same.
                            findViewById(R.id.close).performClick();
                        }
                    });
                }

            }

            @Override
            public void onError(ArrayMap<String, Object> map, Context context) {
                // A missing code becomes -1 and falls to the default error handling.
                int code = map.containsKey("code") ? parseint(map.get("code")) : -1;
                // Code 40360 shows a task prompt only when details is present and holds vdown_id;
                // otherwise nothing is shown for this code.
                if (code == 40360) {
                    if (map.containsKey("details")) {
                        ArrayMap<String, Object> data = (ArrayMap<String, Object>) map.get("details");
                        String title = data.containsKey("title") ? tostring(data.get("title")) : "温馨提示";
                        if (data.containsKey("vdown_id")) {
                            int vdown_id = parseint(data.get("vdown_id"));
                            showTipsDialog(title, tostring(map.get("message")), "去完成", true, new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    // If a LingQuanActivity is present, the task id goes back to
                                    // it as RESULT_OK under taskid; otherwise a new
                                    // LingQuanActivity is started with the same extra. Either way
                                    // this page then closes.
                                    if (((CustomApplication) getApplicationContext()).hasActivity(LingQuanActivity.class)) {
                                        Intent intent = new Intent();
                                        intent.putExtra("taskid", vdown_id);
                                        setResult(Activity.RESULT_OK, intent);
                                    } else {
                                        Intent intent = new Intent(mActivity, LingQuanActivity.class);
                                        intent.putExtra("taskid", vdown_id);
                                        startActivity(intent);
                                    }
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            });
                        }
                    }
                } else {
                    super.onError(map, context);
                }
            }
        })
                .request("https://api.example/api/v3/reward/sign", null);
    }

    private void showRedEnvelope(String amount, int id, ArrayMap<String, Object> params) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_qiandao_hongbao_show);
        // Dimmed at 0.8 and not cancelable, so the user must either claim or skip.
        window.setDimAmount(0.8f);
        dialog.setCancelable(false);
        setText(window, R.id.amount, amount);
        // btn claims the envelope; channel skips it and shows the ordinary sign-in reward from the
        // same response map.
        window.findViewById(R.id.btn).setOnClickListener(v -> onRedEnvelopeButtonClick(id, dialog, params, v));
        window.findViewById(R.id.channel).setOnClickListener(v -> claimSignReward(dialog, params, v));
        Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.dialog_qiandao_hongbao_show_btn).into((ImageView) window.findViewById(R.id.btn));
        Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.point_tip).into((ImageView) window.findViewById(R.id.point_tip));
        window.findViewById(R.id.point_tip).setVisibility(View.VISIBLE);
    }

    // 关闭红包弹框，展示普通签到奖励
    private void claimSignReward(AlertDialog dialog, ArrayMap<String, Object> params, View v) {
        dialog.dismiss();
        RewardDialog.getInstance().requestAndShow(mContext, parseint(params.get("double")), parseint(params.get("coin")), Float.parseFloat(tostring(params.get("fragment"))), Float.parseFloat(tostring(params.get("amount"))), tostring(params.get("ticket")), "签到成功", new RewardDialog.RewardListener() {
            @Override
            public void onComplete() {
                findViewById(R.id.close).performClick();
            }
        });
    }

    // 先检查微信绑定，再提交红包领取
    private void claimRedEnvelope(int id, AlertDialog dialog, ArrayMap<String, Object> params) {
        // Without cached user info the tap does nothing.
        ArrayMap<String, Object> info = AppConfig.userInfo;
        if (info == null) return;
        // has_wechat other than 1 leads to the binding prompt instead of a claim; the envelope
        // dialog stays open so the user can tap again after binding.
        if (parseint(info.get("has_wechat")) != 1) {
            showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定", false, new DialogCallback() {
                @Override
                public void onCancel(AlertDialog tipsDialog) {
                    tipsDialog.dismiss();
                }

                @Override
                public void onConfirm(AlertDialog tipsDialog) {
                    // If the check fails the prompt is left open and no auth request is sent.
                    if (!AppUtils.checkWeChatInstalled(mContext, false, "绑定失败，请先安装微信")) {
                        return;
                    }
                    bindPending = true;
                    AppUtils.showLoading(mContext);
                    // The state is a fixed prefix plus a nine-digit number: nextInt(899999999)
                    // gives 0 to 899999998, so the sum lies in 100000000 to 999999998. It is kept
                    // in AppConfig.wxState and also set on the request.
                    AppConfig.wxState = "qmxx251030_bind_" + (100000000 + (new SecureRandom()).nextInt(899999999));
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = AppConfig.wxState;
                    AppUtils.getWxApi(mContext).sendReq(req);
                    tipsDialog.dismiss();
                }
            });
            return;
        }
        // Loading is hidden on every outcome, since both onError overloads and onSuccess call
        // hideLoading.
        AppUtils.showLoading(mContext);
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onError() {
                AppUtils.hideLoading();
            }

            @Override
            public void onError(ArrayMap<String, Object> map, Context context) {
                super.onError(map, context);
                AppUtils.hideLoading();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                AppUtils.hideLoading();
                if (dialog != null) dialog.dismiss();
                // status from the claim response picks the payout dialog variant; params is the
                // sign-in response carried along.
                showCashResult(tostring(map.get("amount")), parseint(map.get("status")), params);
            }
        }).request("https://api.example/api/v2/reward/sign/red_envelope/done", "id=" + id + "&" + AppUtils.getCommonParams(mContext));
    }

    // 到账确认弹框（params 透传给 requestAndShow 的 double/coin/ticket/fragment/amount）
    // 提现状态轮询次数与定时器
    int pollCount = 0;
    /**
     * Shared by showCashResult, claimSignRewardAndStopPoll and onDestroy; every place that stops
     * it also sets it to null, and showCashResult cancels an old timer before starting a new one,
     * so at most one poll runs.
     */
    Timer pollTimer;

    /**
     * status 3 shows the paid state, 1 the short wait and starts polling, and 2 the review wait of
     * one to three working days.
     */
    final void showCashResult(String amount, int status, ArrayMap<String, Object> params) {
        AlertDialog dialog = new AlertDialog.Builder(this.mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_xianjin);
        dialog.setCancelable(false);
        setText(window, R.id.title, "提现申请成功");
        window.findViewById(R.id.ico).setVisibility(View.GONE);
        window.findViewById(R.id.show_money).setVisibility(View.VISIBLE);
        setText(window, R.id.money, amount);
        RelativeLayout rl = (RelativeLayout) window.findViewById(R.id.root);
        ViewGroup.LayoutParams ll = rl.getLayoutParams();
        // The root is stretched to the full screen height and width; the width is read in dp and
        // converted back to pixels.
        ll.height = ScreenUtil.getScreenHeight(mContext);
        ll.width = ScreenUtil.dp2px(mContext, ScreenUtil.getScreenWidthDp(mContext));
        rl.setLayoutParams(ll);
        if (status == 3) {//直接成功弹框
            Glide.with(mActivity).load(R.drawable.dialog_xianjin_finish).into((ImageView) window.findViewById(R.id.step));
            setText(window, R.id.showmsg, "<font color='#FC0C0C'>" + amount + "元</font>已打款到微信，请查收");
            window.findViewById(R.id.showwx).setVisibility(View.VISIBLE);
            // The WeChat hint is hidden 3 s after the paid dialog opens; ticks are ignored.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    window.findViewById(R.id.showwx).setVisibility(View.INVISIBLE);
                }
            }.start();
        } else if (status == 1) {
            Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.dialog_xianjin_step_gif).into((ImageView) window.findViewById(R.id.step));
        } else {
            Glide.with(mActivity).load(R.drawable.dialog_xianjin_step_sh).into((ImageView) window.findViewById(R.id.step));
        }
        setText(window, R.id.time, status == 1 ? "预计需10秒" : "预计需1-3个工作日");
        TextView txt = (TextView) window.findViewById(R.id.time);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txt.getLayoutParams();
        // The time label's left margin is 137 dp for the short wait and 125 dp otherwise,
        // converted to pixels.
        lp.leftMargin = diptopx(status == 1 ? 137 : 125);
        txt.setLayoutParams(lp);
        // The paid state has no wait, so the time label is removed.
        window.findViewById(R.id.time).setVisibility(status == 3 ? View.GONE : View.VISIBLE);
        setText(window, R.id.tip, status == 1 ? "预计10秒内到账，请留意您的微信钱包" : status == 2 ? "我们将在1-3个工作日内审核并打款，请留意您的微信钱包" : "已打款到您的微信钱包，请查看微信零钱明细");
        window.findViewById(R.id.channel).setOnClickListener(v -> claimSignRewardAndStopPoll(dialog, params, v));
        if (status == 1) {
            // Each new polling dialog restarts the count and replaces any timer still running from
            // an earlier one.
            pollCount = 0;
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            pollTimer = new Timer();
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so the request and the dialog work it
                    // leads to are moved to the UI thread.
                    runOnUiThread(() -> requestExchangeState(amount, params, dialog));
                }

                private void requestExchangeState(String amount, ArrayMap<String, Object> params, AlertDialog dialog) {
                    new HttpRequest(mContext, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> map) {
                            // The paid dialog replaces this one when the server reports state 3,
                            // or when pollCount is already at least 1; it is opened with status 3,
                            // so it starts no new timer.
                            if (parseint(map.get("state")) == 3 || pollCount >= 1) {
                                showCashResult(amount, 3, params);
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onFinish() {
                            pollCount++;
                            // The timer stops after two responses, failed ones included, or once
                            // the paid result has replaced the dialog. With a 6000 ms delay and
                            // period, the second request goes out about 12 seconds after the
                            // dialog opened.
                            if ((pollCount >= 2 || !dialog.isShowing()) && pollTimer != null) {
                                pollTimer.cancel();
                                pollTimer = null;
                            }
                        }
                    }, "GET")
                            .request("https://api.example/api/v2/cash/exchange/state", null);
                }
            }, 6000, 6000);
        }
    }

    // 关闭提现弹框、停止轮询并展示签到奖励
    private void claimSignRewardAndStopPoll(AlertDialog dialog, ArrayMap<String, Object> params, View v) {
        // Stopping the timer here keeps further polls from being sent after the user has moved on.
        dialog.dismiss();
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        // The reward uses the sign-in fields carried in params, and its completion closes the page
        // through the close button like the other reward paths.
        RewardDialog.getInstance().requestAndShow(mContext, parseint(params.get("double")), parseint(params.get("coin")), Float.parseFloat(tostring(params.get("fragment"))), Float.parseFloat(tostring(params.get("amount"))), tostring(params.get("ticket")), "签到成功", new RewardDialog.RewardListener() {
            @Override
            public void onComplete() {
                findViewById(R.id.close).performClick();
            }
        });
    }

    // 任务弹框签到按钮：任务全部完成时提交签到
    private void onSignButtonClick(int total, int progress, View v) {
        // Taps while tasks are unfinished do nothing; a complete list submits the sign-in and
        // passes the task dialog so it is dismissed on success.
        if (total == progress) {
            requestSignIn(signDialog);
        }
    }

    // 关闭任务弹框
    private void onChannelClick(View v) {
        // Closes only the task dialog; the sign page stays open.
        signDialog.dismiss();
    }
}
