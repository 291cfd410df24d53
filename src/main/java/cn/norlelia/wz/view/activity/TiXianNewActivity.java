/*
 * Drives a withdrawal screen: it fetches the balances and the withdraw options from the server,
 * builds two three-column grids of amount tiles (coin and red packet), lets the user pick one tile
 * per grid, and submits the chosen amount, then answers server error codes with dialogs that lead
 * to sign-in, tasks or a reduced withdrawal. It also runs an ad-and-install trial task. A start
 * request returns a ticket, a package-added receiver records which app was installed and a
 * baseline time, and the elapsed use (wall clock for task 31, UsageStats foreground time
 * otherwise) is reported until the server stops answering with a remaining "time". The task state
 * lives in static fields, so the trial can span leaving and returning: onPause raises
 * isStartShiwan and the next onResume consumes it in checkVideoTaskResult. Every onResume also
 * re-runs refreshPage, which rebuilds both grids and replays a click on the saved selection, so
 * selection indexes and select_count must stay in step with the tile tags.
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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.rewardvideo.RewardVideoManager;
import app.rewardvideo.ScreenUtil;

import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.custom.CustomApplication;
import cn.norlelia.wz.view.dialog.QianDaoDialog;
import cn.norlelia.wz.view.dialog.RewardDialog;
import cn.norlelia.wz.view.activity.LingQuanActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import config.AppConfig;

import http.HttpCallback;
import http.HttpRequest;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import util.AppUtils;

import tips.DialogCallback;

import top.torlemex.ydcy.R;

public class TiXianNewActivity extends BaseActivity {
    /**
     * Ticket issued by the start request of the trial task and sent with every report. It is
     * cleared whenever the task finishes or its dialog is closed.
     */
    static String ticket = "";
    /**
     * Package name taken from the first ACTION_PACKAGE_ADDED broadcast after the task starts.
     * Empty means no install has been seen; it is compared with the package_name the ad reports.
     */
    static String installPackage = "";
    /**
     * Baseline for measuring use. For task 31 it is a wall-clock time in milliseconds; for other
     * tasks it is the package's total foreground milliseconds from getForegroundMillis at install
     * time, so that current reading minus baseline gives the use since install.
     */
    static long installTime;
    /**
     * Last reported duration. For task 31, checkVideoTaskResult adds each new interval to it, so
     * the value grows across several visits to the trial app.
     */
    static long usedTime;
    /**
     * Raised when the app goes to the background with a trial in progress, or when the trial
     * button launches the installed app. checkVideoTaskResult clears it and reports at most once
     * per raise.
     */
    private static boolean isStartShiwan;

    /**
     * The trial task dialog; while it is non-null a trial counts as in progress for onPause, and
     * showInstallTipsDialog rewrites its window instead of opening a new one.
     */
    AlertDialog shiwanDialog;
    /**
     * Registered only between a successful start request and either the first install broadcast or
     * the ad result, and unregistered in each of those places and in onDestroy.
     */
    PackageAddedReceiver receiver;
    /**
     * Polls the payout state after an instant withdrawal; it is cancelled by the result dialog's
     * button, by the polling callback itself and in onDestroy.
     */
    Timer timer;
    /**
     * Set just before the WeChat authorization request so the loading indicator shown then is
     * hidden on the next onResume.
     */
    boolean bindOnresume = false;

    /**
     * Taken from the "act" extra. "jinbi" puts the red packet grid in the lower section and
     * preselects the coin grid; any other value uses the top section and preselects the red packet
     * grid.
     */
    private String type = "jinbi";
    /**
     * Index into hongbao and equal to the Integer tag of the selected tile; -1 means nothing is
     * selected.
     */
    private int hongbao_selected = -1;
    private List<ArrayMap<String, Object>> hongbao = new ArrayList<>();
    private int jinbi_selected = -1;
    private List<ArrayMap<String, Object>> jinbi = new ArrayList<>();
    /**
     * Counts tile clicks across both grids; tapping the already selected tile clears it only once
     * this is at least 3. refreshPage sets it to 2 on the first load so the first programmatic
     * click brings it to 3 and a later tap can deselect; on later loads it starts at 0, so after
     * replaying two selections it is 2 and the next tap on a selected tile keeps it selected and
     * raises the count to 3.
     */
    private int select_count = 0;
    /**
     * This and the next flag ask refreshPage to select the first tile of that grid on its next
     * response; each is consumed there and raised again after a successful withdrawal of that
     * kind.
     */
    private boolean is_hongbao_auto_onclick = false;
    private boolean is_jinbi_auto_onclick = false;
    /**
     * Consecutive sign-in days from the last page response, shown in the progress panel of sign-in
     * tiles.
     */
    private int qiandao_days = 0;
    private boolean is_first_load = true;

    /**
     * Number of finished payout polls for the current result dialog; the second poll forces the
     * paid view and stops the timer.
     */
    int pulltime = 0;
    /**
     * Trial task id chosen by the entry tap (30 or 31). Task 31 measures use with the wall clock
     * and requests ad slot 30; other ids need usage access, measure foreground time and request ad
     * slot 29.
     */
    int taskId = 0;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_tixian_new);
        // The status bar is made transparent, so the spacer view is stretched to the status bar
        // height to keep the content below it.
        setStatusBarFullTransparent(false);
        TextView topheight = findViewById(R.id.topheight);
        RelativeLayout.LayoutParams topheight_params = (RelativeLayout.LayoutParams) topheight.getLayoutParams();
        topheight_params.height = getStatusBarHeight();
        topheight.setLayoutParams(topheight_params);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Wires every button; the bindwx listener set here is replaced by a no-op once refreshPage
        // sees a bound WeChat account.
        findViewById(R.id.back).setOnClickListener(this::onBackClick);

        type =getIntent().getStringExtra("act");
        // Only one grid gets the initial automatic selection, chosen by the screen the user came
        // from.
        if(type.equals("jinbi")){
            is_jinbi_auto_onclick = true;
        }else{
            is_hongbao_auto_onclick = true;
        }

        findViewById(R.id.tixian_jilu).setOnClickListener(this::onRecordClick);

        findViewById(R.id.tx_hongbao_btn).setOnClickListener(this::onHongbaoBtnClick);
        findViewById(R.id.tx_hongbao_btn_top).setOnClickListener(this::onHongbaoTopBtnClick);
        findViewById(R.id.tx_jinbi_btn).setOnClickListener(this::onJinbiBtnClick);

        findViewById(R.id.bindwx).setOnClickListener(this::onBindWechatClick);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A switch to the background counts as leaving for the trial only when the task dialog is
        // open and an install has already been recorded.
        if(shiwanDialog != null && !AppUtils.isEmpty(installPackage)){
            //应用切换到后台
            isStartShiwan = true;
            // For task 31 the wall-clock baseline is reset when leaving, so the interval measured
            // on return covers only the time spent away; checkVideoTaskResult adds it to usedTime.
            if(taskId == 31){
                installTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from the WeChat authorization screen; the spinner shown before the request is
        // removed here.
        if (bindOnresume) {
            bindOnresume = false;
            AppUtils.hideLoading();
        }

        // Shows the cached user data at once, before updateuser and refreshPage answer.
        ArrayMap<String, Object> userInfo = AppConfig.userInfo;
        if(userInfo != null){
            setProfile(userInfo);
        }
        updateuser();

        // Three requests start here on each resume: page data, trial entry and, if a trial was
        // left for, the trial report. Several dialogs call onResume directly to redraw the page.
        refreshPage();

        loadVideoEntry();

        checkVideoTaskResult();
    }

    @Override
    protected void setProfile(ArrayMap<String, Object> userdata) {
        // Money fields get a yuan suffix; qiandao_money always shows the same fixed amount.
        if (userdata != null) {
            setText(R.id.hongbao, userdata.get("cash_balance") + "元");
            setText(R.id.hongbao_top, userdata.get("cash_balance") + "元");
            setText(R.id.jinbi, userdata.get("point"));
            setText(R.id.jinbi_to_money, "≈" + userdata.get("balance") + "元");
            setText(R.id.qiandao_money, "1000元");
        }
    }

    private void loadVideoEntry() {
        // With trials disabled no request is made and the entry view keeps its layout state.
        if(!AppConfig.shiwanEnabled){
            return;
        }

        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // vdown_id 0 hides the entry and swaps in an empty listener so a tap cannot start
                // a task left over from an earlier response; ids other than 30 and 31 show the
                // entry but a tap does nothing.
                int vdown_id = parseint(data.get("vdown_id"));
                if (vdown_id == 0) {
                    findViewById(R.id.tixianshiwan).setOnClickListener((view)->{
                    });
                    findViewById(R.id.tixianshiwan).setVisibility(View.GONE);
                }else{
                    // The entry is an animated GIF; RESOURCE caching keeps the decoded resource on
                    // disk between loads.
                    Glide.with(mContext).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.tixianshiwan).into((ImageView)findViewById(R.id.tixianshiwan));
                    findViewById(R.id.tixianshiwan).setOnClickListener((view)->{
                        if(vdown_id==30) {
                            startVideoTask(30);
                        }else if(vdown_id==31){
                            startVideoTask(31);
                        }
                    });
                    findViewById(R.id.tixianshiwan).setVisibility(View.VISIBLE);
                }
            }
        }, "GET").request("https://api.cashtask.example/api/v3/videodown/dialog_for_tixian", null);
    }

    /**
     * Fetches the page data, then rebuilds both grids and replays a click on the remembered tiles
     * so the highlight and task panel reappear after each reload.
     */
    final void refreshPage() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // A bound account turns the bind button into a no-op, hides the bind hint and
                // shows nickname and avatar.
                if (parseint(data.get("has_wechat")) == 1) {
                    findViewById(R.id.bindwx).setOnClickListener((view)->{
                    });
                    findViewById(R.id.go_wx).setVisibility(View.GONE);
                    setText(R.id.wx_username, data.get("nickname"));

                    RequestOptions options = new RequestOptions();
                    options.transform(new CircleCrop());
                    // The avatar is requested only when the server sent a non-empty URL; the
                    // CircleCrop transform makes it round.
                    if(!strempty(tostring(data.get("avatar")))){
                        Glide.with(mContext).load(tostring(data.get("avatar"))).apply(options).into((ImageView)findViewById(R.id.avatar));
                    }
                    findViewById(R.id.userinfo).setVisibility(View.VISIBLE);
                }
                setText(R.id.caref_tip,data.get("caref_tip"));
                // The tip box is hidden when caref_tip is empty.
                findViewById(R.id.tixian_tip_view).setVisibility(strempty(data.get("caref_tip"))?View.GONE:View.VISIBLE);
                //签到天数
                qiandao_days = parseint(data.get("sign_in_days"));
                //金币提现项目列表
                jinbi.clear();
                // Each list item is a map read by the fill methods for jine, badge, num, tip,
                // cond_type and cond.
                jinbi.addAll((List<ArrayMap<String, Object>>) data.get("items_1"));
                // The user's coin count is passed in because coin tiles with a condition compare
                // it with the tile's cond.
                fillJinbiList(parseint(data.get("point")));
                //红包提现项目列表
                hongbao.clear();
                hongbao.addAll((List<ArrayMap<String, Object>>) data.get("items_2"));
                // cash_balance is parsed as a float because red packet tiles with a coin condition
                // compare it with the tile amount in hundredths.
                fillHongbaoList(qiandao_days,parseint(data.get("sign_in_status")),parseint(data.get("eliminate_c")),Float.parseFloat(tostring(data.get("cash_balance"))));
                //第一次自动点击项目
                if (is_jinbi_auto_onclick) {
                    is_jinbi_auto_onclick = false;
                    jinbi_selected = 0;
                }
                if (is_hongbao_auto_onclick) {
                    is_hongbao_auto_onclick = false;
                    hongbao_selected = 0;
                }
                // Sets the click counter before the replayed clicks; see select_count for how the
                // two starting values change deselection.
                select_count = is_first_load ? 2 : 0;
                is_first_load = false;
                if (hongbao_selected>-1) {
                    // The red packet tiles sit in the top or lower section depending on type,
                    // matching the choice made in fillHongbaoList. Tiles carry Integer tags and
                    // rows carry String tags, so findViewWithTag(2) finds the third tile and never
                    // a row; performClick runs the tile listener as a user tap would.
                    findViewById(type.equals("jinbi") ? R.id.tx_hongbao : R.id.tx_hongbao_top).findViewWithTag(hongbao_selected).performClick();
                }
                if (jinbi_selected>-1) {
                    // The coin tiles are searched under tx_jinbi by the same Integer tag.
                    findViewById(R.id.tx_jinbi).findViewWithTag(jinbi_selected).performClick();
                }
            }
        }, "GET").request("https://api.cashtask.example/api/v3/cash/union", null);
    }

    /**
     * Lays out the coin options as rows of three tiles, each row followed by a hidden task panel
     * that shows the coin condition of the tile selected in that row.
     */
    private void fillJinbiList(int point) {
        LinearLayout jinbi_layout = findViewById(R.id.tx_jinbi_list);
        jinbi_layout.removeAllViews();

        // Tile width is one third of the screen width minus 74dp of margins; a 1080px screen at
        // density 3 gives (1080 - 222) / 3 = 286px.
        int item_width = (getWindowManager().getDefaultDisplay().getWidth() - diptopx(74)) / 3;
        for (int i = 0; i < jinbi.size(); i++) {
            View view = View.inflate(mContext, R.layout.item_tixian_new, null);
            // The Integer tag is the list index; selection state, the replayed clicks and the row
            // and panel lookups all derive from it.
            view.setTag(i);

            RelativeLayout jine = view.findViewById(R.id.layout_jine);
            RelativeLayout.LayoutParams jine_params = (RelativeLayout.LayoutParams) jine.getLayoutParams();
            jine_params.width = item_width;
            jine.setLayoutParams(jine_params);

            ArrayMap<String, Object> item = jinbi.get(i);
            setText(view, R.id.money, item.get("jine") + "元");
            int badge = parseint(item.get("badge"));
            // Badge codes: 3 shows the remaining count from num, 4 shows the tip text, 5 shows an
            // image only, 1 shows the xinren image and any other positive value the miao image.
            // Zero or negative leaves the badge as the layout has it.
            if (badge > 0) {
                if(badge==3){
                    setText(view, R.id.badge_txt, "今日剩"+item.get("num")+"次");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_shengyu);
                }else if(badge==4){
                    setText(view, R.id.badge_txt, item.get("tip"));
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_zuigao);
                }else if(badge==5){
                    setText(view, R.id.badge_txt, "");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_fuli);
                }else{
                    setText(view, R.id.badge_txt, "");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(badge == 1 ? R.drawable.tixian_new_xinren : R.drawable.tixian_new_miao);
                }
                view.findViewById(R.id.badge).setVisibility(View.VISIBLE);
            }


            //添加行容器
            LinearLayout h_layout;
            // Each index divisible by 3 opens a new row and adds that row's task panel right after
            // it, giving children row0, task0, row1, task1 and so on. Index 4 gives 4 / 3 = 1, so
            // it joins "layout_h_1" and uses "layout_task_1".
            if (i % 3 == 0) {
                h_layout = new LinearLayout(mContext);
                h_layout.setTag("layout_h_" + i / 3);
                h_layout.setOrientation(LinearLayout.HORIZONTAL);
                jinbi_layout.addView(h_layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                //添加任务
                View view_task = View.inflate(mContext, R.layout.item_tixian_new_task, null);
                view_task.setVisibility(View.GONE);
                view_task.setTag("layout_task_" + i / 3);
                jinbi_layout.addView(view_task);
            } else {
                // The second and third tiles of a row find the row created two or one steps
                // earlier by its tag.
                h_layout = jinbi_layout.findViewWithTag("layout_h_" + i / 3);
            }
            if(h_layout!=null)
                h_layout.addView(view);


            // Tile tap: clear the old highlight and panel, optionally deselect, then highlight
            // this tile and show its condition panel.
            view.setOnClickListener((v)->{
                // The panel of the previous selection is found through its row number, index / 3,
                // so moving to a tile in another row hides the old row's panel.
                if (jinbi_selected > -1) {
                    jinbi_layout.findViewWithTag("layout_task_" + jinbi_selected / 3).setVisibility(View.GONE);
                    jinbi_layout.findViewWithTag(jinbi_selected).findViewById(R.id.item_sel).setVisibility(View.GONE);
                    jinbi_layout.findViewWithTag(jinbi_selected).findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_border);
                }
                // A repeated tap on the selected tile deselects it only when the counter has
                // reached 3; otherwise the tile is highlighted again below and the counter grows.
                if (jinbi_selected == parseint(v.getTag()) && select_count >= 3) {
                    jinbi_selected = -1;
                    return;
                }


                select_count++;
                jinbi_selected = parseint(v.getTag());
                v.findViewById(R.id.item_sel).setVisibility(View.VISIBLE);
                v.findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_sel_border);


                // In the coin grid only a "jinbi" condition shows a panel; any other non-empty
                // cond_type leaves the panel hidden.
                if (!strempty(item.get("cond_type"))) {
                    if ("jinbi".equals(item.get("cond_type"))) {
                        View view_task = jinbi_layout.findViewWithTag("layout_task_" + parseint(v.getTag()) / 3);

                        // measure(0, 0) measures with an UNSPECIFIED spec so getMeasuredWidth has
                        // a value; getLeft comes from the row's last layout.
                        v.measure(0,0);

                        //箭头移动位置
                        ImageView jiantou = view_task.findViewById(R.id.tixian_jiantou);
                        LinearLayout.LayoutParams jiantou_lp = ((LinearLayout.LayoutParams) jiantou.getLayoutParams());
                        // Centers the arrow under the tapped tile: left + half width - 17dp. With
                        // left 286px and width 286px at density 3 that is 286 + 143 - 51 = 378px.
                        jiantou_lp.leftMargin = v.getLeft() + v.getMeasuredWidth() / 2 - diptopx(17);
                        jiantou.setLayoutParams(jiantou_lp);
                        //进度
                        ProgressBar progressBar = view_task.findViewById(R.id.jindu);
                        // ProgressBar clamps the progress to the max, so a user with more coins
                        // than cond sees a full bar while the text still shows the real count,
                        // such as 1500/1000.
                        progressBar.setMax(parseint(item.get("cond")));
                        progressBar.setProgress(point);
                        setText(view_task, R.id.jindu_text, point + "/" + item.get("cond"));
                        //描述
                        setText(view_task, R.id.showdesc, "需<font color='#FC0C0C'>" + item.get("cond") + "</font>金币，当前有<font color='#FC0C0C'>" + point + "</font>金币");
                        view_task.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Builds the red packet grid the same way as the coin grid, adding a tip line and a tag when
     * the tip is "最高". Its panels cover three condition kinds: a coin condition compares the cash
     * balance with the tile amount, "eliminate" counts completed game levels, and any other kind
     * counts sign-in days and offers a sign-in button.
     */
    private void fillHongbaoList(int qiandao_days, int sign_in_status, int eliminate_c, float cash_balance) {
        LinearLayout hongbao_layout;
        // The container and the section made visible depend on type; refreshPage uses the same
        // test to find tiles for the replayed click.
        if(type.equals("jinbi")){
            hongbao_layout = findViewById(R.id.tx_hongbao_list);
            findViewById(R.id.tx_hongbao).setVisibility(View.VISIBLE);
        }else{
            hongbao_layout = findViewById(R.id.tx_hongbao_list_top);
            findViewById(R.id.tx_hongbao_top).setVisibility(View.VISIBLE);
        }
        hongbao_layout.removeAllViews();

        int item_width = (getWindowManager().getDefaultDisplay().getWidth() - diptopx(74)) / 3;
        for (int i = 0; i < hongbao.size(); i++) {
            View view = View.inflate(mContext, R.layout.item_tixian_new, null);
            view.setTag(i);

            RelativeLayout jine = view.findViewById(R.id.layout_jine);
            RelativeLayout.LayoutParams jine_params = (RelativeLayout.LayoutParams) jine.getLayoutParams();
            jine_params.width = item_width;
            jine.setLayoutParams(jine_params);

            ArrayMap<String, Object> item = hongbao.get(i);
            setText(view, R.id.money, item.get("jine") + "元");
            int badge = parseint(item.get("badge"));
            if (badge > 0) {
                if(badge==3){
                    setText(view, R.id.badge_txt, "今日剩"+item.get("num")+"次");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_shengyu);
                }else if(badge==4){
                    setText(view, R.id.badge_txt, item.get("tip"));
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_zuigao);
                }else if(badge==5){
                    setText(view, R.id.badge_txt, "");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(R.drawable.tixian_new_fuli);
                }else{
                    setText(view, R.id.badge_txt, "");
                    ((ImageView) view.findViewById(R.id.badge_img)).setImageResource(badge == 1 ? R.drawable.tixian_new_xinren : R.drawable.tixian_new_miao);
                }
                view.findViewById(R.id.badge).setVisibility(View.VISIBLE);
            }
            setText(view, R.id.tip, item.get("tip"));
            // The extra tag is shown only when the tip text equals "最高".
            view.findViewById(R.id.zg_tag).setVisibility(tostring(item.get("tip")).equals("最高")?View.VISIBLE:View.GONE);

            //添加行容器
            LinearLayout h_layout;
            if (i % 3 == 0) {
                h_layout = new LinearLayout(mContext);
                h_layout.setTag("layout_h_" + i / 3);
                h_layout.setOrientation(LinearLayout.HORIZONTAL);
                hongbao_layout.addView(h_layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                //添加任务
                View view_task = View.inflate(mContext, R.layout.item_tixian_new_task, null);
                view_task.setVisibility(View.GONE);
                view_task.setTag("layout_task_" + i / 3);
                hongbao_layout.addView(view_task);
            } else {
                h_layout = hongbao_layout.findViewWithTag("layout_h_" + i / 3);
            }
            if(h_layout!=null)
                h_layout.addView(view);


            // Same selection rules as the coin grid, sharing select_count with it.
            view.setOnClickListener((v)->{
                if (hongbao_selected > -1) {
                    hongbao_layout.findViewWithTag("layout_task_" + hongbao_selected / 3).setVisibility(View.GONE);
                    hongbao_layout.findViewWithTag(hongbao_selected).findViewById(R.id.item_sel).setVisibility(View.GONE);
                    hongbao_layout.findViewWithTag(hongbao_selected).findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_border);
                }
                if (hongbao_selected == parseint(v.getTag()) && select_count >= 3) {
                    hongbao_selected = -1;
                    return;
                }


                select_count++;
                hongbao_selected = parseint(v.getTag());
                v.findViewById(R.id.item_sel).setVisibility(View.VISIBLE);
                v.findViewById(R.id.layout_jine).setBackgroundResource(R.drawable.tixian_item_sel_border);


                // Unlike the coin grid, any non-empty cond_type opens a panel here; the kind then
                // picks how the bar and text are filled.
                if (!strempty(item.get("cond_type" ))) {
                    View view_task = hongbao_layout.findViewWithTag("layout_task_" + parseint(v.getTag()) / 3);

                    v.measure(0,0);

                    //箭头移动位置
                    ImageView jiantou = view_task.findViewById(R.id.tixian_jiantou);
                    // The arrow is placed under the tapped tile with the same formula as in the
                    // coin grid.
                    LinearLayout.LayoutParams jiantou_lp = ((LinearLayout.LayoutParams) jiantou.getLayoutParams());
                    jiantou_lp.leftMargin = v.getLeft() + v.getMeasuredWidth() / 2 - diptopx(17);
                    jiantou.setLayoutParams(jiantou_lp);

                    //进度
                    ProgressBar progressBar = view_task.findViewById(R.id.jindu);

                    //任务类型
                    if ("jinbi".equals(item.get("cond_type"))) {
                        // Both amounts are scaled by 100 because ProgressBar takes ints; a tile of
                        // "0.5" with a balance of 0.25 gives max 50 and progress 25, a half-full
                        // bar.
                        progressBar.setMax((int) (Float.parseFloat(tostring(item.get("jine"))) * 100));
                        progressBar.setProgress((int) (100 * cash_balance));
                        setText(view_task, R.id.jindu_text, cash_balance+ "/" + item.get("jine"));
                        //描述
                        setText(view_task, R.id.showdesc, "需<font color='#FC0C0C'>" + item.get("jine") + "</font>元红包，当前有<font color='#FC0C0C'>" + cash_balance + "</font>元红包");
                        //按钮状态
                        view_task.findViewById(R.id.btn).setVisibility(View.GONE);
                    } else if ("eliminate".equals(item.get("cond_type"))) {
                        progressBar.setMax(parseint(item.get("cond")));
                        progressBar.setProgress (eliminate_c);
                        setText(view_task, R.id.jindu_text, eliminate_c+ "/" + item.get("cond"));
                        //描述
                        setText(view_task, R.id.showdesc, "需过<font color='#FC0C0C'>" + item.get("cond") + "</font>关游戏并领取过关红包，还差<font color='#FC0C0C'>" + Math.max(parseint(item.get("cond"))-eliminate_c,0) + "</font>关");
                    } else {
                        // Any cond_type other than "jinbi" and "eliminate" is treated as a sign-in
                        // streak condition.
                        progressBar.setMax(parseint(item.get("cond")));
                        progressBar.setProgress(qiandao_days);
                        setText(view_task, R.id.jindu_text, qiandao_days + "/" + item.get("cond"));
                        //描述
                        setText(view_task, R.id.showdesc, "需连续签到<font color='#FC0C0C'>" + item.get("cond") + "天</font>，当前已连续签到<font color='#FC0C0C'>" + qiandao_days + "天</font>");
                        //按钮状态
                        setText(view_task, R.id.btn, sign_in_status == 0 ? "去签到" : "今日已签");
                        // sign_in_status 0 means not signed today: the button is active and
                        // labelled for signing in; any other value greys it out and its tap does
                        // nothing.
                        view_task.findViewById(R.id.btn).setBackgroundResource(sign_in_status == 0 ? R.drawable.tixian_task_btn : R.drawable.tixian_task_btn_hui);
                        view_task.findViewById(R.id.btn).setOnClickListener((btnview)->{
                            if (sign_in_status == 0) {
                                // When CustomApplication reports the sign-in screen already open,
                                // this screen finishes to return to it instead of opening a second
                                // copy.
                                if(((CustomApplication)getApplicationContext()).hasActivity(QianDaoDialog.class)){
                                    finish();
                                }else{
                                    startActivity(QianDaoDialog.class);
                                }
                            }
                        });
                        view_task.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                    }
                    view_task.setVisibility(View.VISIBLE);

                }
            });
        }
    }

    /**
     * Fetches the trial offer for the given id and shows it in shiwanDialog. The start button gets
     * a ticket, watches for an install and plays an ad; when the ad result arrives the installed
     * package is checked against the ad's package and the time used is reported.
     */
    private void startVideoTask(int vdown_id) {
        // The running flag is raised here and is not lowered anywhere in this class.
        AppConfig.videoTaskRunning = true;
        taskId = vdown_id;
        // Both finish and error refresh the page through onResume, so the entry and grids redraw
        // even when no offer is shown.
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onFinish() {
                onResume();
            }

            @Override
            public void onError(ArrayMap<String, Object> data, Context context) {
                super.onError(data, context);
                onResume();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // AlertDialog installs its own layout on its first show, so the custom content is
                // set after show() or it would be replaced.
                shiwanDialog = new AlertDialog.Builder(mActivity).create();
                Window window = shiwanDialog.getWindow();
                shiwanDialog.show();
                window.setContentView(R.layout.dialog_tixian_shiwan);
                // Not cancelable: the task can end only through the close button, a completed
                // report or the close button of the install tips.
                shiwanDialog.setCancelable(false);
                setText(window,R.id.jine,data.get("amount"));
                setText(window,com.kwad.sdk.R.id.content,"点击下方按钮<font color='#ff3333'>观看完整广告视频</font>，再<b>下载视频内推荐的APP并注册体验60秒</b>以上，最后回到本页<font color='#ff3333'>领取奖励</font>。");
                setText(window,R.id.tip,"<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");
                ((TextView)window.findViewById(R.id.name)).setText(String.valueOf(AppConfig.userInfo.get("nickname")));
                RequestOptions options = new RequestOptions();
                options.transform(new CircleCrop());
                if(!AppUtils.isEmpty(String.valueOf(AppConfig.userInfo.get("avatar")))){
                    Glide.with(mActivity).load(String.valueOf(AppConfig.userInfo.get("avatar"))).apply(options).into((ImageView)window.findViewById(R.id.avatar));
                }
                // Tasks other than 31 measure foreground time through UsageStats, so usage access
                // is required before they start; task 31 uses the wall clock and skips the check.
                window.findViewById(R.id.btn).setOnClickListener((btn) -> {
                    if (taskId != 31) {
                        if (!hasUsageAccess()) {
                            showPermissionDialog();
                            return;
                        }
                    }
                    // Each start (including every "restart" below) fetches a new ticket; the
                    // receiver is registered only if none is active.
                    new HttpRequest(mActivity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> ajaxData) {
                            TiXianNewActivity.ticket = tostring(ajaxData.get("ticket"));
                            if (receiver == null) {
                                receiver = new PackageAddedReceiver();
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                                // PACKAGE_ADDED intents carry a package: URI, so the filter needs
                                // the "package" data scheme or it never matches.
                                intentFilter.addDataScheme("package");
                                mActivity.registerReceiver(receiver, intentFilter);
                            }

                            //加载广告
                            RewardVideoManager.getInstance().requestRewardAd(mActivity, taskId == 31 ? 30 : 29, "", new RewardVideoManager.RewardCallback() {
                                @Override
                                public void onGatherResult(Map map) {
                                    if(receiver!=null){
                                        mActivity.unregisterReceiver(receiver);
                                        receiver = null;
                                    }
                                    // With a result map: no package in the ad, no install seen and
                                    // a different package each lead to a restart prompt; a
                                    // matching install is reported.
                                    if (map != null) {
                                        String package_name;
                                        // A missing key is treated as an empty package name.
                                        if(map.containsKey("package_name"))
                                            package_name = String.valueOf(map.get("package_name"));
                                        else
                                            package_name = "";

                                        if (strempty(package_name)) {
                                            showTipsDialog("提示", "检测到上条广告视频无APP可下载，请重新开始任务", "重新开始",true,new DialogCallback(){
                                                @Override
                                                public void onConfirm() {
                                                    // The restart button replays the start button, which
                                                    // fetches a new ticket and a new ad.
                                                    window.findViewById(R.id.btn).performClick();
                                                }
                                            });
                                        } else if (strempty(installPackage)) {
                                            showTipsDialog("提示", "检测到您未安装广告视频内推荐APP，请重新开始任务", "重新开始",true,new DialogCallback(){
                                                @Override
                                                public void onConfirm() {
                                                    window.findViewById(R.id.btn).performClick();
                                                }
                                            });
                                        } else if (!installPackage.equals(package_name)) {
                                            // A mismatched install is discarded so the next
                                            // attempt must record the advertised app.
                                            installPackage = "";
                                            showTipsDialog("提示", "包名不一致，请务必下载广告视频内推荐APP", "重新开始",true,new DialogCallback(){
                                                @Override
                                                public void onConfirm() {
                                                    window.findViewById(R.id.btn).performClick();
                                                }
                                            });
                                        } else {
                                            long currentTime;
                                            // Task 31 compares wall-clock times; other tasks
                                            // compare foreground totals of the installed package.
                                            if(taskId == 31){
                                                currentTime = System.currentTimeMillis();
                                            }else{
                                                currentTime = getForegroundMillis(installPackage);
                                            }
                                            // Task 31 installed at 10:00:00.000 and checked at
                                            // 10:01:05.000 gives 65000 ms; for other tasks a
                                            // foreground total of 0 at install and 65000 now gives
                                            // the same.
                                            long duration = currentTime - installTime;
                                            usedTime = duration;
                                            // The t value is the duration followed by a two-digit
                                            // random number from 00 to 98 (%02d) and then the
                                            // user's uuid; a duration of 65000 and a random 7 give
                                            // 6500007 followed by the uuid.
                                            new HttpRequest(mActivity, new HttpCallback() {
                                                @Override
                                                public void onSuccess(ArrayMap<String, Object> data) {
                                                    // A "time" key means the trial is not yet long
                                                    // enough and the dialog switches to the install
                                                    // tips; otherwise the task state is cleared and the
                                                    // reward is shown.
                                                    if (data.containsKey("time")) {
                                                        showInstallTipsDialog(parseint(data.get("time")));
                                                    } else {
                                                        if (shiwanDialog != null) {
                                                            shiwanDialog.dismiss();
                                                            shiwanDialog = null;
                                                        }
                                                        installTime = 0;
                                                        TiXianNewActivity.ticket = "";
                                                        installPackage = "";
                                                        String amount = String.valueOf(data.get("amount"));
                                                        // An amount of "0" means the reward is paid as coins
                                                        // and red packet; any other amount is shown as a
                                                        // cash payout with type 7 and the returned status.
                                                        if (amount.equals("0")) {
                                                            showRewardDialog(String.valueOf(data.get("coin")), String.valueOf(data.get("redbag")));
                                                        } else {
                                                            showWithdrawResult(7, String.valueOf(data.get("amount")), Integer.parseInt(String.valueOf(data.get("status"))));
                                                        }
                                                    }
                                                }
                                            }).request("https://api.cashtask.example/api/v3/videodown3/index?type=3&id=" + taskId + "&ticket=" + TiXianNewActivity.ticket + "&t=" + duration + String.format("%02d",new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
                                        }
                                    }else if(strempty(installPackage)){
                                        // No result map and no install: only a toast, and the
                                        // dialog stays open for another try.
                                        AppUtils.showToast(mActivity, "请按要求完成任务");
                                    }else{
                                        // No result map but an install was recorded: the use is
                                        // reported the same way as for a matching package.
                                        long currentTime;
                                        if(taskId == 31){
                                            currentTime = System.currentTimeMillis();
                                        }else{
                                            currentTime = getForegroundMillis(installPackage);
                                        }
                                        long duration = currentTime - installTime;
                                        usedTime = duration;
                                        new HttpRequest(mActivity, new HttpCallback() {
                                            @Override
                                            public void onSuccess(ArrayMap<String, Object> data) {
                                                if (data.containsKey("time")) {
                                                    showInstallTipsDialog(parseint(data.get("time")));
                                                } else {
                                                    if (shiwanDialog != null) {
                                                        shiwanDialog.dismiss();
                                                        shiwanDialog = null;
                                                    }
                                                    installTime = 0;
                                                    TiXianNewActivity.ticket = "";
                                                    installPackage = "";
                                                    String amount = String.valueOf(data.get("amount"));
                                                    if (amount.equals("0")) {
                                                        showRewardDialog(String.valueOf(data.get("coin")), String.valueOf(data.get("redbag")));
                                                    } else {
                                                        showWithdrawResult(7, String.valueOf(data.get("amount")), Integer.parseInt(String.valueOf(data.get("status"))));
                                                    }
                                                }
                                            }
                                        }).request("https://api.cashtask.example/api/v3/videodown3/index?type=3&id=" + taskId + "&ticket=" + TiXianNewActivity.ticket + "&t=" + duration + String.format("%02d",new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
                                    }
                                }
                            });
                        }
                    }, "GET").request("https://api.cashtask.example/api/v3/videodown3/start?id=" + taskId, null);
                });
                // Closing abandons the task: the dialog and receiver go away, the static task
                // state is cleared and the page reloads.
                window.findViewById(R.id.close).setOnClickListener((close) -> {
                    shiwanDialog.dismiss();
                    shiwanDialog = null;
                    if(receiver!=null){
                        mActivity.unregisterReceiver(receiver);
                        receiver = null;
                    }
                    installTime = 0;
                    TiXianNewActivity.ticket = "";
                    installPackage = "";
                    onResume();
                });
            }
        }, "GET").request("https://api.cashtask.example/api/v3/videodown3/index?id=" + taskId, null);
    }

    /**
     * Records the first app installed after a task starts, then removes itself so later installs
     * cannot replace it.
     */
    class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form "package:name", so the part after the colon is the
            // package name; "package:com.a.b" gives "com.a.b".
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                installPackage = packageName;
                // Task 31 takes the wall clock as its baseline; other tasks take the package's
                // current foreground total, normally 0 right after install.
                installTime = taskId == 31?System.currentTimeMillis():getForegroundMillis(installPackage);

                if(receiver!=null){
                    mActivity.unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        }
    }

    /**
     * Sums the usage statistics of the last month up to now and returns the total foreground
     * milliseconds of the given package, or 0 when the package has no entry.
     */
    final long getForegroundMillis(String packageName) {
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long startTime = calendar.getTimeInMillis();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) mActivity.getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, UsageStats> stats = mUsageStatsManager.queryAndAggregateUsageStats(startTime, endTime);
        long usedTime = 0;
        // The map is keyed by package name; only the entry for the given package sets the result.
        for (String str : stats.keySet()) {
            if(str.equals(packageName)){
                UsageStats usageStats = stats.get(str);
                if (usageStats != null) {
                    usedTime = usageStats.getTotalTimeInForeground();
                }
            }
        }
        return usedTime;
    }

    /**
     * Checks the usage-stats app op for this app's uid. MODE_ALLOWED is 0, so on KitKat and below,
     * where the check is skipped, mode stays 0 and the method returns true.
     */
    final boolean hasUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) mActivity.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), mActivity.getPackageName());
        }
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Explains how to grant usage access and opens the system usage access settings; nothing is
     * shown while the activity is finishing.
     */
    final void showPermissionDialog() {
        if (mActivity.isFinishing()) {
            return;
        }
        AlertDialog shiwandialog = new AlertDialog.Builder(mActivity).create();
        Window window = shiwandialog.getWindow();
        shiwandialog.show();
        window.setContentView(R.layout.dialog_shiwan);
        shiwandialog.setCancelable(false);

        setText(window, com.kwad.sdk.R.id.title, "开启系统权限");
        setText(window, R.id.btn, "立即开启");
        // The steps name the app by its app_name string so the user can find it in the settings
        // list.
        setText(window, R.id.open_quanxian, "1、在列表中找到<b>“" + getString(com.qq.e.R.string.app_name) + "”</b><br/>2、开启<b>允许查看使用情况</b>访问权限<br/>3、返回本APP完成任务");
        window.findViewById(R.id.open_quanxian).setVisibility(View.VISIBLE);
        // The button opens the settings screen and closes the dialog; the task must be started
        // again after returning.
        window.findViewById(R.id.btn).setOnClickListener((btn) -> {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivity(intent);
            shiwandialog.dismiss();
        });
        window.findViewById(R.id.channel).setOnClickListener((view) -> {
            shiwandialog.dismiss();
        });
        window.findViewById(R.id.channel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.close).setOnClickListener((close) -> {
            shiwandialog.dismiss();
        });
    }

    /**
     * Starts WeChat authorization for binding an account; the result is handled outside this class
     * and onResume then removes the spinner.
     */
    private void onBindWechatClick(View view) {
        if (!AppUtils.checkWeChatInstalled(mContext, false, "绑定失败，请先安装微信")) {
            return;
        }
        bindOnresume = true;
        AppUtils.showLoading(mContext);
        // send oauth request
        AppConfig.wxState = "qmxx251030_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = AppConfig.wxState;
        AppUtils.getWxApi(mContext).sendReq(req);
    }


    /**
     * Top-section red packet withdrawal: without a bound WeChat account it offers to bind one,
     * otherwise it withdraws the selected tile's amount with pos 2.
     */
    private void onHongbaoTopBtnClick(View view) {
        if (parseint(AppConfig.userInfo.get("has_wechat")) != 1) {
            showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定",false,new DialogCallback(){
                @Override
                public void onCancel(AlertDialog d) {
                    d.dismiss();
                }

                @Override
                public void onConfirm(AlertDialog d) {
                    if (!AppUtils.checkWeChatInstalled(mContext, false, "绑定失败，请先安装微信")) {
                        return;
                    }
                    bindOnresume = true;
                    AppUtils.showLoading(mContext);
                    // send oauth request
                    AppConfig.wxState = "qmxx251030_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = AppConfig.wxState;
                    AppUtils.getWxApi(mContext).sendReq(req);
                    d.dismiss();
                }
            });
        } else {
            if (hongbao_selected == -1) {
                showToast("请先选择提现金额");
            } else {
                // hongbao_selected is a valid index here because it is -1 or a tile tag from the
                // current list.
                ArrayMap<String, Object> item = hongbao.get(hongbao_selected);
                tixian(2, tostring(item.get("jine")));
            }
        }
    }

    /**
     * Lower-section red packet withdrawal, with the same rules as the top-section button.
     */
    private void onHongbaoBtnClick(View view) {
        if (parseint(AppConfig.userInfo.get("has_wechat")) != 1) {
            showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定",false,new DialogCallback(){
                @Override
                public void onCancel(AlertDialog d) {
                    d.dismiss();
                }

                @Override
                public void onConfirm(AlertDialog d) {
                    if (!AppUtils.checkWeChatInstalled(mContext, false, "绑定失败，请先安装微信")) {
                        return;
                    }
                    bindOnresume = true;
                    AppUtils.showLoading(mContext);
                    // send oauth request
                    AppConfig.wxState = "qmxx251030_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = AppConfig.wxState;
                    AppUtils.getWxApi(mContext).sendReq(req);
                    d.dismiss();
                }
            });
        } else {
            if (hongbao_selected == -1) {
                showToast("请先选择提现金额");
            } else {
                ArrayMap<String, Object> item = hongbao.get(hongbao_selected);
                tixian(2, tostring(item.get("jine")));
            }
        }
    }

    /**
     * Coin withdrawal: the same binding check, then the selected coin tile's amount is withdrawn
     * with pos 1.
     */
    private void onJinbiBtnClick(View view) {
        if (parseint(AppConfig.userInfo.get("has_wechat")) != 1) {
            showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定",false,new DialogCallback(){
                @Override
                public void onCancel(AlertDialog d) {
                    d.dismiss();
                }

                @Override
                public void onConfirm(AlertDialog d) {
                    if (!AppUtils.checkWeChatInstalled(mContext, false, "绑定失败，请先安装微信")) {
                        return;
                    }
                    bindOnresume = true;
                    AppUtils.showLoading(mContext);
                    // send oauth request
                    AppConfig.wxState = "qmxx251030_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = AppConfig.wxState;
                    AppUtils.getWxApi(mContext).sendReq(req);
                    d.dismiss();
                }
            });
        } else {
            if (jinbi_selected == -1) {
                showToast("请先选择提现金额");
            } else {
                ArrayMap<String, Object> item = jinbi.get(jinbi_selected);
                tixian(1, tostring(item.get("jine")));
            }
        }
    }

    /**
     * A normal withdrawal, sent without the ban parameter.
     */
    private void tixian(int pos, String amount) {
        doTixian(pos, amount, false);
    }

    /**
     * Sends the withdrawal with pos (1 coin, 2 red packet) and amount; ban adds "&ban=1" and is
     * set only from the reduced-withdrawal dialog. Known error codes open dialogs that lead
     * elsewhere; success resets the selection and reloads.
     */
    private void doTixian(int pos, String amount, boolean ban) {
        AppUtils.showLoading(mContext);
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onFinish() {
                AppUtils.hideLoading();
            }

            @Override
            public void onError(ArrayMap<String, Object> data, Context context) {
                // The whole error handling sits in a try, so a malformed error body is only
                // printed and the loading indicator is still hidden.
                try {
                    int code;
                    if (data.containsKey("code")) {
                        code = parseint(data.get("code"));
                    } else {
                        code = -1;
                    }
                    String title = "温馨提示";
                    // Code 40354: a count of 0 gives a dialog that just closes; any other count
                    // makes its button start an ad that grants a reward.
                    if (code == 40354) {
                        int count;
                        if (data.containsKey("details")) {
                            ArrayMap details = (ArrayMap) data.get("details");
                            count = details.containsKey("count") ? parseint(details.get("count")) : 0;
                            if (details.containsKey("title")) {
                                title = tostring(details.get("title"));
                            }
                        } else {
                            count = 0;
                        }
                        showTipDialog(title, tostring(data.get("message")), count == 0);
                    } else if (code == 40305) {
                        if (data.containsKey("details")) {
                            ArrayMap details = (ArrayMap) data.get("details");
                            if (details.containsKey("title")) {
                                title = tostring(details.get("title"));
                            }
                        }
                        showTipsDialog(title, tostring(data.get("message")), "去签到", true, new DialogCallback() {
                            @Override
                            public void onConfirm() {
                                if (((CustomApplication) getApplicationContext()).hasActivity(QianDaoDialog.class)) {
                                    finish();
                                } else {
                                    startActivity(QianDaoDialog.class);
                                }
                            }
                        });
                    } else if (code == 40360) {
                        if (data.containsKey("details")) {
                            ArrayMap details = (ArrayMap) data.get("details");
                            String detailTitle = details.containsKey("title") ? tostring(details.get("title")) : title;
                            if (details.containsKey("vdown_id")) {
                                int vdownId = parseint(details.get("vdown_id"));
                                showTipsDialog(detailTitle, tostring(data.get("message")), "去完成", true, new DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        if (((CustomApplication) getApplicationContext()).hasActivity(LingQuanActivity.class)) {
                                            Intent intent = new Intent();
                                            intent.putExtra("taskid", vdownId);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(mActivity, LingQuanActivity.class);
                                            intent.putExtra("taskid", vdownId);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    } else if (code == 40361) {
                        if (data.containsKey("details")) {
                            ArrayMap details = (ArrayMap) data.get("details");
                            if (details.containsKey("title")) {
                                title = tostring(details.get("title"));
                            }
                        }
                        // Code 40361 hands off to the application's task screen through
                        // jumpToTask.
                        showTipsDialog(title, tostring(data.get("message")), "去完成", true, new DialogCallback() {
                            @Override
                            public void onConfirm() {
                                ((CustomApplication) getApplicationContext()).jumpToTask();
                            }
                        });
                    } else if (code == 40306) {
                        if (data.containsKey("details")) {
                            ArrayMap details = (ArrayMap) data.get("details");
                            if (details.containsKey("title")) {
                                title = tostring(details.get("title"));
                            }
                        }
                        // Code 40306 only shows the message.
                        showTipsDialog(title, tostring(data.get("message")), "好的", true, null);
                    } else if (code == 40362) {
                        ArrayMap details = (ArrayMap) data.get("details");
                        // Code 40362 offers a task with a money amount, or a reduced withdrawal
                        // through the task dialog.
                        showTixianTaskDialog(pos, parseint(details.get("vdown_id")), tostring(details.get("money")), amount);
                    } else {
                        // Any other code falls back to the default error handling.
                        super.onError(data, context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.hideLoading();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // After success the finished grid is deselected and flagged, so the reload selects
                // its first tile again.
                if (pos == 1) {
                    is_jinbi_auto_onclick = true;
                    jinbi_selected = -1;
                }
                if (pos == 2) {
                    is_hongbao_auto_onclick = true;
                    hongbao_selected = -1;
                }
                showWithdrawResult(pos, tostring(data.get("amount")), parseint(data.get("status")));
                updateuser();
                refreshPage();
                AppUtils.hideLoading();
            }
        }).request("https://api.cashtask.example/api/v3/cash/union", "pos=" + pos + "&amount=" + amount + (ban ? "&ban=1" : "") + "&" + AppUtils.getCommonParams(mContext));
    }

    /**
     * Offers a task in place of the withdrawal: the button opens or returns to LingQuanActivity
     * with vdownId, close moves on to the reduced-withdrawal dialog, and channel just dismisses.
     */
    private void showTixianTaskDialog(int pos, int vdownId, String money, String amount) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_tixian_renwu);
        dialog.setCancelable(false);
        window.findViewById(R.id.channel).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        window.findViewById(R.id.close).setOnClickListener((v) -> {
            dialog.dismiss();
            showTixianOkDialog(pos, vdownId, money, amount);
        });
        window.findViewById(R.id.btn).setOnClickListener((v) -> {
            dialog.dismiss();
            if (((CustomApplication) getApplicationContext()).hasActivity(LingQuanActivity.class)) {
                Intent intent = new Intent();
                intent.putExtra("taskid", vdownId);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(mActivity, LingQuanActivity.class);
                intent.putExtra("taskid", vdownId);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Confirms a reduced withdrawal: btn resends the same amount with ban set, btn_rw goes back to
     * the task dialog, so the two dialogs can alternate until one is chosen.
     */
    private void showTixianOkDialog(int pos, int vdownId, String money, String amount) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_tixian_ok);
        dialog.setCancelable(false);
        window.findViewById(R.id.channel).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        window.findViewById(R.id.btn).setOnClickListener((v) -> {
            dialog.dismiss();
            doTixian(pos, amount, true);
        });
        window.findViewById(R.id.btn_rw).setOnClickListener((v) -> {
            dialog.dismiss();
            showTixianTaskDialog(pos, vdownId, money, amount);
        });
        setText(window, R.id.money, money);
        setText(window, R.id.txje, amount + "元");
        // The ratio text is fixed at 50%.
        setText(window, R.id.bl, "50%");
        setText(window, R.id.name, AppConfig.userInfo.get("nickname"));
        RequestOptions options = new RequestOptions();
        options.transform(new CircleCrop());
        if (!strempty(tostring(AppConfig.userInfo.get("avatar")))) {
            Glide.with(mContext).load(tostring(AppConfig.userInfo.get("avatar"))).apply(options).into((ImageView) window.findViewById(R.id.avatar));
        }
    }

    private void onRecordClick(View view) {
        Intent intent = new Intent(mActivity, DetailActivity.class);
        intent.putExtra("act", "tixian");
        startActivity(intent);
    }

    /**
     * When LingQuanActivity is open, RESULT_CANCELED tells it that no task was chosen here.
     */
    private void onBackClick(View view) {
        if (((CustomApplication) getApplicationContext()).hasActivity(LingQuanActivity.class)) {
            setResult(RESULT_CANCELED,new Intent());
        }
        finish();
    }

    /**
     * can_cancel true shows one button image and only dismisses; false makes the button fetch a
     * ticket, play ad slot 34 with it and, on the server response, reload the page and show the
     * granted reward and red packet.
     */
    private void showTipDialog(String title,String msg,boolean can_cancel) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_tips_tx_ye);
        dialog.setCancelable(false);
        setText(window, com.kwad.sdk.R.id.title, title);
        setText(window, com.kwad.sdk.R.id.message, msg);
        ((ImageView)window.findViewById(R.id.ok)).setImageResource(can_cancel?R.drawable.tixian_yebuzu:R.drawable.dialog_tips_ye_btn);
        window.findViewById(R.id.ok).setOnClickListener((v) -> {
            if (can_cancel) {
                dialog.dismiss();
            } else {
                new HttpRequest(mActivity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> ajaxData) {
                        dialog.dismiss();
                        RewardVideoManager.getInstance().requestRewardAd(mActivity, 34, tostring(ajaxData.get("ticket")), new RewardVideoManager.RewardCallback() {
                            @Override
                            public void onServerResponse(ArrayMap<String, Object> updatedata) {
                                updateuser();
                                refreshPage();
                                RewardDialog.getInstance().requestAndShow(mActivity, 0, parseint(updatedata.get("reward")), 0, Float.parseFloat(tostring(updatedata.get("redbag"))), "", "", new RewardDialog.RewardListener() {
                                    @Override
                                    public void onComplete() {
                                        // The reward dialog's completion refreshes the whole page
                                        // again.
                                        onResume();
                                    }
                                });
                            }
                        });
                    }
                }, "GET").request("https://api.cashtask.example/api/v3/speed/index", null);
            }
        });
        window.findViewById(R.id.channel).setOnClickListener((v) -> {
            dialog.dismiss();
        });
    }

    /**
     * Shows a withdrawal or reward result. type picks the title (3 sign-in red packet, 7 reward,
     * others withdrawal request); status 3 is paid, 1 is instant and starts polling, and any other
     * value shows the review path with its longer wait text.
     */
    final void showWithdrawResult(int type, String amount, int status) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_xianjin);
        dialog.setCancelable(false);
        setText(window, R.id.money, amount);
        setText(window, com.kwad.sdk.R.id.title, type == 3 ? "恭喜获得签到红包" : type == 7 ? "恭喜获得" : "提现申请成功");
        // An empty amount shows the icon instead of the money line.
        window.findViewById(R.id.ico).setVisibility(strempty(amount) ? View.VISIBLE : View.GONE);
        window.findViewById(R.id.show_money).setVisibility(strempty(amount) ? View.GONE : View.VISIBLE);
        RelativeLayout root = (RelativeLayout) window.findViewById(com.kwad.sdk.R.id.root);
        ViewGroup.LayoutParams root_params = root.getLayoutParams();
        // The root view is stretched to the full screen so the dialog covers the page.
        root_params.height = ScreenUtil.getScreenHeight(mContext);
        root_params.width = ScreenUtil.dp2px(mContext, ScreenUtil.getScreenWidthDp(mContext));
        root.setLayoutParams(root_params);
        if (status == 3) {
            Glide.with(mActivity).load(R.drawable.dialog_xianjin_finish).into((ImageView) window.findViewById(R.id.step));
            setText(window, R.id.showmsg, "<font color='#FC0C0C'>" + amount + "元</font>已打款到微信，请查收");
            window.findViewById(R.id.showwx).setVisibility(View.VISIBLE);
            // The paid hint stays visible for three seconds, then becomes INVISIBLE so the layout
            // keeps its space.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onFinish() {
                    window.findViewById(R.id.showwx).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        } else if (status == 1) {
            Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.dialog_xianjin_step_gif).into((ImageView) window.findViewById(R.id.step));
        } else {
            Glide.with(mActivity).load(R.drawable.dialog_xianjin_step_sh).into((ImageView) window.findViewById(R.id.step));
        }
        setText(window, com.kwad.sdk.R.id.time, status == 1 ? "预计需10秒" : "预计需1-3个工作日");
        TextView time = (TextView) window.findViewById(com.kwad.sdk.R.id.time);
        LinearLayout.LayoutParams time_params = (LinearLayout.LayoutParams) time.getLayoutParams();
        // The time label moves with the step image: 137dp for the instant path and 125dp for the
        // review path.
        time_params.leftMargin = diptopx(status == 1 ? 137 : 125);
        time.setLayoutParams(time_params);
        window.findViewById(com.kwad.sdk.R.id.time).setVisibility(status == 3 ? View.GONE : View.VISIBLE);
        setText(window, R.id.tip, status == 1 ? "预计10秒内到账，请留意您的微信钱包" : status == 2 ? "我们将在1-3个工作日内审核并打款，请留意您的微信钱包" : "已打款到您的微信钱包，请查看微信零钱明细");
        // Closing the dialog reloads the page and stops any payout polling.
        window.findViewById(R.id.channel).setOnClickListener((v) -> {
            dialog.dismiss();
            onResume();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        });
        // Only the instant path polls; any earlier timer is cancelled and the counter reset so one
        // dialog has one poller.
        if (status == 1) {
            pulltime = 0;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // poll the payout state until it is paid or two polls have answered
            timer = new Timer();
            // The first poll runs 6 s after the dialog opens and then every 6 s; the TimerTask
            // runs on the Timer thread, so the request is posted to the UI thread. Poll 1 shows
            // the paid view only if state is 3 and sets pulltime to 1; poll 2 shows the paid view
            // whatever the state, sets pulltime to 2 and stops the timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> new HttpRequest(mContext, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> data) {
                            // The paid view is a new dialog with status 3, which starts no timer;
                            // this dialog is then dismissed.
                            if (parseint(data.get("state")) == 3 || pulltime >= 1) {
                                showWithdrawResult(type, amount, 3);
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onFinish() {
                            pulltime++;
                            // Polling also stops as soon as this dialog is no longer showing.
                            if ((pulltime >= 2 || !dialog.isShowing()) && timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                    }, "GET").request("https://api.cashtask.example/api/v2/cash/exchange/state", null));
                }
            }, 6000, 6000);
        }
    }

    /**
     * Turns the open task dialog into a prompt to keep using the installed app: the label comes
     * from the package manager, with a generic name when the package cannot be found, and the
     * seconds left are 60 minus the reported time, so a time of 25 shows 35.
     */
    final void showInstallTipsDialog(int time) {
        String installName = "刚才下载的APP";
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(installPackage, PackageManager.GET_META_DATA);
            installName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (shiwanDialog != null) {
            Window windows = shiwanDialog.getWindow();
            windows.findViewById(R.id.tip).setVisibility(View.GONE);
            setText(windows, R.id.titile, "还差一步，微信打款");
            setText(windows, com.kwad.sdk.R.id.content, "打开<font color='#ff3333'>" + installName + "，注册并体验" + (60 - time) + "秒</font>，完成任务后奖励到账微信");
            setText(windows, R.id.btn, "点击试玩");
            // Launching the app marks the trial as left for, so the next onResume reports again;
            // task 31 also restarts its wall-clock baseline here.
            windows.findViewById(R.id.btn).setOnClickListener((view) -> {
                isStartShiwan = true;
                if(taskId == 31){
                    installTime = System.currentTimeMillis();
                }
                startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(installPackage));
            });
            // Closing here abandons the task and clears the same static state as the main close
            // button.
            windows.findViewById(R.id.close).setOnClickListener((view) -> {
                shiwanDialog.dismiss();
                shiwanDialog = null;
                installTime = 0;
                ticket = "";
                installPackage = "";
                onResume();
            });
            windows.findViewById(R.id.lottie).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a coin and red packet reward; either button closes it and reloads the page.
     */
    final void showRewardDialog(String jine,String tixianquan) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.view_video_shiwan_ok);
        dialog.setCancelable(false);

        ((TextView) window.findViewById(R.id.jine)).setText(jine);
        ((TextView) window.findViewById(R.id.tixianquan)).setText(tixianquan);


        window.findViewById(R.id.channel).setOnClickListener((view) -> {
            dialog.dismiss();
            onResume();
        });
        window.findViewById(R.id.close).setOnClickListener((view) -> {
            dialog.dismiss();
            onResume();
        });
    }


    @Override
    public void onBackPressed() {
        // Back has the same effect as the back arrow: RESULT_CANCELED when LingQuanActivity is
        // open, then finish.
        if (((CustomApplication) getApplicationContext()).hasActivity(LingQuanActivity.class)) {
            setResult(RESULT_CANCELED,new Intent());
        }
        finish();
    }

    @Override
    public void onDestroy() {
        // Stops polling and removes a still-registered receiver; the static task fields are left
        // as they are.
        super.onDestroy();
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        if(receiver!=null){
            mActivity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Runs once after each return from the trial app and reports the use so far; the response is
     * handled as for the ad result, either asking for more time or paying the reward.
     */
    private void checkVideoTaskResult() {
        if(!isStartShiwan){
            return;
        }
        // Cleared before the request so a second resume during the request does not report twice.
        isStartShiwan = false;

        long currentTime;
        if(taskId == 31){
            currentTime = System.currentTimeMillis();
        }else{
            currentTime = getForegroundMillis(installPackage);
        }
        long duration = currentTime - installTime;
        // Task 31 adds this interval to the earlier total. After an earlier 5000 ms and 40000 ms
        // away the report says 45000; another 20000 ms away gives 65000.
        if(taskId == 31){
            duration += usedTime;
            usedTime = duration;
        }
        // The request carries taskId, ticket and the padded duration like the other reports.
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (data.containsKey("time")) {
                    showInstallTipsDialog(parseint(data.get("time")));
                } else {
                    if (shiwanDialog != null) {
                        shiwanDialog.dismiss();
                        shiwanDialog = null;
                    }
                    installTime = 0;
                    ticket = "";
                    installPackage = "";

                    String amount = String.valueOf(data.get("amount"));
                    if (amount.equals("0")) {
                        showRewardDialog(String.valueOf(data.get("coin")), String.valueOf(data.get("redbag")));
                    } else {
                        showWithdrawResult(7, String.valueOf(data.get("amount")), Integer.parseInt(String.valueOf(data.get("status"))));
                    }
                }
            }
        }).request("https://api.cashtask.example/api/v3/videodown3/index?type=3&id=" + taskId + "&ticket="+ticket+"&t=" + duration + String.format("%02d",new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
    }

}
