/*
 * Shows a news feed screen and times article reading for a reward count. It fetches a channel list
 * and builds a horizontal tab strip plus a four-per-row grid of the same channels. For the
 * selected channel it places a Baidu content feed view in a container. The first ad or content
 * click, or the first landing-page "jump", starts a Timer whose RewardPollTask hands the count
 * request to RewardCountCallback, which overlays a progress ring and calls startProgress. The
 * flags below are shared by those callbacks and are reset in onExitLp when the landing page
 * closes.
 */
package cn.norlelia.wz.view.activity.bdnews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.custom.CircularProgressView;
import cn.norlelia.wz.view.custom.CustomApplication;

import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuLpFontSize;

import http.HttpCallback;
import http.HttpRequest;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

import util.AppUtils;
import util.PrefsHelper;

import top.torlemex.ydcy.R;

public class BdNewsListActivity extends BaseActivity {
    /**
     * Set only by loadChannels' success callback; each entry is read for its "title" and "channel"
     * keys.
     */
    private List<ArrayMap<String,Object>> newsList;
    /**
     * Stays -1 until RewardCountCallback stores the server "interval"; startProgress does nothing
     * while it is -1.
     */
    int readInterval = -1;
    private int progressState = 0;
    /**
     * Starts from the launching intent and turns true once the count reaches max; while true,
     * landing-page jumps are ignored.
     */
    boolean finished = false;
    /**
     * True while a count request started at 100% is in flight, so repeated 100% callbacks send
     * only one request.
     */
    private boolean requesting = false;
    /**
     * Non-null only while polling; it is cancelled by the poll task itself once it runs, by
     * onExitLp, or by onDestroy.
     */
    Timer pollTimer;
    /**
     * The first "jump" starts polling; later jumps restart the progress ring instead.
     */
    private boolean firstOpen = true;
    /**
     * Index into newsList and also the tag shared by the matching tab and grid cell.
     */
    private int selectedIndex = 0;
    private boolean adClicked = false;
    /**
     * Set by RewardPollTask once it has found the target activity; it blocks startPolling until
     * onExitLp clears it.
     */
    boolean pollStarted = false;

    /**
     * Fills the bottom tip texts from the count endpoint and reveals bottom_tip only on success;
     * errors go to the default HttpCallback handling.
     */
    private void loadRewardStatus(){
        HttpRequest request = new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> object) {
                setText(R.id.pro_tip_text,"(小提示：每篇文章至少阅读"+object.get("interval")+"秒)");
                setText(R.id.pro_rw_text,"看"+object.get("max")+"篇可完成任务，已看"+object.get("count")+"篇，加油！");
                findViewById(R.id.bottom_tip).setVisibility(View.VISIBLE);
            }
        },"GET");
        request.request("https://news.example/api/v2/news/sdk/zhuan/count?isfirstopen=1",null);
    }

    /**
     * Builds two views per channel, both tagged with the index i, so a click on either can find
     * its counterpart through findViewWithTag.
     */
    private void loadChannels(){
        HttpRequest request = new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> object) {
                // Takes the list under "result" when that key is present, otherwise the one under
                // "list".
                newsList = (List<ArrayMap<String, Object>>) (object.containsKey("result")?object.get("result"):object.get("list"));
                // Shows the current selection and loads its feed before the tabs are built; on the
                // first load selectedIndex is 0.
                setText(R.id.name,newsList.get(selectedIndex).get("title"));
                loadAdView(parseint(newsList.get(selectedIndex).get("channel")));
                LinearLayout cates = findViewById(R.id.cates);
                // Both containers are cleared so that a reload does not append duplicate tabs.
                cates.removeAllViews();
                LinearLayout all_cates = findViewById(R.id.allcates);
                all_cates.removeAllViews();
                int itemHeight = AppUtils.dp2px(mActivity,43);
                int itemPadding = AppUtils.dp2px(mActivity,6);
                // One quarter of the screen width minus 60dp; e.g. 1080px at density 3:
                // (1080-180)/4 = 225px. With 6dp margins on each side, four cells take the width
                // minus 12dp.
                int itemWidth = (mActivity.getWindowManager().getDefaultDisplay().getWidth()-AppUtils.dp2px(mActivity,60))/4;

                for(int i=0;i<newsList.size();i++){
                    View v = View.inflate(mActivity,R.layout.item_video_cate,null);
                    ((TextView) v.findViewById(R.id.name)).setText(tostring(newsList.get(i).get("title")));
                    ((TextView) v.findViewById(R.id.name)).setTextSize(i==selectedIndex?20:16);
                    ((TextView) v.findViewById(R.id.name)).setTextColor(Color.parseColor(i==selectedIndex?"#1AB2FC":"#999999"));
                    v.findViewById(R.id.tag).setVisibility(i==selectedIndex?View.VISIBLE:View.INVISIBLE);
                    // The tag is a boxed Integer, so findViewWithTag(selectedIndex) matches it by
                    // equals.
                    v.setTag(i);
                    // The old selection is restyled in both the strip and the grid before
                    // selectedIndex is overwritten; reversing this order would leave two items
                    // highlighted.
                    v.setOnClickListener(vv->{
                        cates.findViewWithTag(selectedIndex).findViewById(R.id.tag).setVisibility(View.INVISIBLE);
                        ((TextView) cates.findViewWithTag(selectedIndex).findViewById(R.id.name)).setTextSize(16);
                        ((TextView) cates.findViewWithTag(selectedIndex).findViewById(R.id.name)).setTextColor(Color.parseColor("#999999"));

                        all_cates.findViewWithTag(selectedIndex).setBackgroundResource(R.drawable.home_open_cates_item);
                        ((TextView) all_cates.findViewWithTag(selectedIndex)).setTextColor(Color.parseColor("#313538"));
                        selectedIndex = parseint(vv.getTag());
                        vv.findViewById(R.id.tag).setVisibility(View.VISIBLE);
                        ((TextView) vv.findViewById(R.id.name)).setTextSize(20);
                        ((TextView) vv.findViewById(R.id.name)).setTextColor(Color.parseColor("#1AB2FC"));

                        all_cates.findViewWithTag(selectedIndex).setBackgroundResource(R.drawable.home_open_cates_item_sel);
                        ((TextView) all_cates.findViewWithTag(selectedIndex)).setTextColor(Color.parseColor("#ffffff"));
                        setText(R.id.name,newsList.get(selectedIndex).get("title"));
                        // Every tab click, even on the tab already selected, builds a new feed
                        // view.
                        loadAdView(parseint(newsList.get(selectedIndex).get("channel")));
                    });
                    cates.addView(v);
                    LinearLayout layout;
                    // Every fourth item starts a new row tagged "layout"+row; the rest look up
                    // that row, e.g. i=6 finds "layout1", which was created at i=4.
                    if(i%4==0){
                        layout = new LinearLayout(mActivity);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setTag("layout"+(i/4));
                        all_cates.addView(layout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    }else{
                        layout = all_cates.findViewWithTag("layout"+(i/4));
                    }

                    TextView tv = new TextView(mActivity);
                    tv.setText(tostring(newsList.get(i).get("title")));
                    tv.setTextSize(14);
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tv.setTextColor(Color.parseColor(i==selectedIndex?"#ffffff":"#313538"));
                    tv.setBackgroundResource(i==selectedIndex?R.drawable.home_open_cates_item_sel:R.drawable.home_open_cates_item);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTag(i);
                    // Scrolls the strip so the matching tab is visible, then reuses the tab's own
                    // click path for styling and feed loading, then closes the grid panel.
                    tv.setOnClickListener(vv->{
                        View tab = cates.findViewWithTag(vv.getTag());
                        HorizontalScrollView sv = findViewById(R.id.classtype);
                        // If the tab's right edge lies past the visible area, scroll right by the
                        // overflow plus one tab width; e.g. width 1000, scrollX 200, right 1300
                        // scrolls 100 plus the tab width.
                        if((sv.getWidth()+sv.getScrollX())<tab.getRight())
                            sv.smoothScrollBy(tab.getRight()-(sv.getWidth()+sv.getScrollX())+tab.getWidth(),0);

                        // If the tab starts left of the visible area, scroll left by that gap plus
                        // one tab width.
                        if(sv.getScrollX()>tab.getLeft())
                            sv.smoothScrollBy(tab.getLeft()-sv.getScrollX()-tab.getWidth(),0);
                        cates.findViewWithTag(vv.getTag()).performClick();
                        findViewById(R.id.showallcates).setVisibility(View.GONE);
                    });
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    itemParams.leftMargin=itemPadding;
                    itemParams.rightMargin=itemPadding;
                    itemParams.topMargin=itemPadding;
                    itemParams.bottomMargin=itemPadding;
                    layout.addView(tv,itemParams);
                }
            }

            @Override
            public void onError(ArrayMap<String, Object> object, Context context) {
                super.onError(object, context);
                // On success the loading overlay shown in onLoad is hidden by loadAdView instead.
                AppUtils.hideLoading();
            }
        },"GET");
        request.request("https://news.example/api/v2/news/channels/android?catid=1",null);
    }


    /**
     * 返回按钮点击事件
     */
    private void onBackClicked(View v){
        finish();
    }

    /**
     * The "all" button and the mask both toggle the same panel, so tapping the mask closes an open
     * grid.
     */
    private void onAllCatesClicked(View v){
        findViewById(R.id.showallcates).setVisibility(findViewById(R.id.showallcates).getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
    }

    private void onCatesMaskClicked(View v){
        findViewById(R.id.showallcates).setVisibility(findViewById(R.id.showallcates).getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
    }

    /**
     * Replaces whatever is in the baidu_content container with a new CpuAdView for channelId, so
     * only one feed view is ever attached.
     */
    private void loadAdView(int channelId){
        final PrefsHelper prefs = PrefsHelper.getInstance();
        String outerUserId = prefs.getString("outerId");
        // When no id is stored, takes the first 16 of the 32 hex characters of a random UUID and
        // saves it under "outerId", so later calls reuse it.
        if(TextUtils.isEmpty(outerUserId)){
            outerUserId = UUID.randomUUID().toString().replace("-","").substring(0,16);
            prefs.putString("outerId",outerUserId);
        }
        CPUWebAdRequestParam adRequestParam = new CPUWebAdRequestParam.Builder()
                // 设置落地页字体大小
                .setLpFontSize(CpuLpFontSize.REGULAR)
                // 关闭落地页夜间模式
                .setLpDarkMode(false)
                .setCustomUserId(outerUserId)
                .setSubChannelId("")
                .build();

        // Each channel switch replaces the feed view in the container.
        CpuAdView cpuAdView = new CpuAdView(mActivity, "", channelId, adRequestParam, new CpuAdView.CpuAdViewInternalStatusListener() {
            @Override
            public void onAdImpression(String url) {

            }

            @Override
            public void onAdClick() {
                // Only the first click starts polling; adClicked stays true until onExitLp.
                if(!adClicked){
                    adClicked = true;
                    startPolling();
                }
            }

            @Override
            public void onContentImpression(String url) {

            }

            @Override
            public void onContentClick() {
                if(!adClicked){
                    adClicked = true;
                    startPolling();
                }
            }

            @Override
            public void loadDataError(String s) {

            }

            @Override
            public void onExitLp() {//退出落地页
                // Resets every flag and stops pending polling, so the next landing page starts
                // again as a first open.
                requesting = false;
                adClicked = false;
                firstOpen = true;
                progressState = 0;
                pollStarted = false;
                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer = null;
                }
            }

            @Override
            public void onLpContentStatus(Map<String, Object> map) {
                // Marks the click as seen so the click callbacks cannot start a second poll.
                adClicked=true;
                if(!finished&&tostring(map.get("act")).equals("jump")){
                    // A first jump starts polling. A later jump, with the ring at 2 and no request
                    // pending, resets to 0 and restarts the ring in the foreground activity when
                    // its class name contains "AppActivity".
                    if (firstOpen) {
                        firstOpen = false;
                        startPolling();
                    }else if(progressState == 2){
                        if(!requesting){
                            progressState = 0;
                            Activity a = CustomApplication.getActivity();
                            if (a.getLocalClassName().contains("AppActivity")) {
                                startProgress(a,a.findViewById(R.id.pro_cpv),a.findViewById(R.id.pro_text), a.findViewById(R.id.pro_rw_text));
                            }
                        }
                    }
                }
            }
        });
        // The feed is requested before the view is added to the container below.
        cpuAdView.requestData();

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout)findViewById(R.id.baidu_content)).removeAllViews();
        ((RelativeLayout)findViewById(R.id.baidu_content)).addView(cpuAdView,params);
        AppUtils.hideLoading();
    }

    /**
     * Runs RewardPollTask every 500 ms after a 500 ms delay; it is skipped while a timer exists or
     * once the task has already run.
     */
    private void startPolling() {
        if (pollTimer == null && !pollStarted){
            pollTimer = new Timer();
            RewardPollTask task = new RewardPollTask(this);
            pollTimer.schedule(task, 500L, 500L);
        }
    }
    /***
     * progressState:
     * 0 => idle
     * 1 => counting
     * 2 => finished
     */
    public void startProgress(Activity activity,CircularProgressView cpv,TextView tv, TextView rw){
        // Returns unless the ring is idle and the interval is known.
        if (progressState != 0 || readInterval == -1) return;
        progressState = 1;
        cpv.setProgress(0);
        tv.setText("0%");
        // Animates to 100 over readInterval seconds; e.g. an interval of 30 gives 30000 ms.
        cpv.animateProgress(100,readInterval*1000,new CircularProgressView.ProgressListener(){
            @Override
            public void onProgress(int progress){
                // Updates stop once the host activity is finishing.
                if (activity.isFinishing())
                    return;
                if(progress == 100){
                    if(!requesting){
                        requesting = true;
                        HttpRequest request = new HttpRequest(activity, new HttpCallback() {
                            @Override
                            public void onSuccess(ArrayMap<String, Object> object) {
                                requesting = false;
                                rw.setText("看"+object.get("max")+"篇可完成任务，已看"+object.get("count")+"篇，加油！");
                                setText(R.id.pro_rw_text,"看"+object.get("max")+"篇可完成任务，已看"+object.get("count")+"篇，加油！");
                                // When count reaches max, the news_pro panel in the host activity
                                // is hidden and later jumps are ignored.
                                if(parseint(object.get("count")) >= parseint(object.get("max"))){
                                    BdNewsListActivity.this.finished = true;
                                    activity.findViewById(R.id.news_pro).setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(ArrayMap<String, Object> object, Context context) {
                                super.onError(object, context);
                                requesting = false;
                            }
                        },"GET");
                        request.request("https://news.example/api/v2/news/sdk/zhuan/count?isfirstopen=0",null);
                    }
                    // Set to 2 whether or not a request was sent, so onLpContentStatus can restart
                    // the ring.
                    progressState = 2;
                }
                tv.setText(progress+"%");
            }
        });
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.bd_new_list);
        setStatusBarFullTransparent(false);
        TextView tvTopHeight = findViewById(R.id.topheight);
        RelativeLayout.LayoutParams mTopHeightParams = (RelativeLayout.LayoutParams)tvTopHeight.getLayoutParams();
        // Makes the topheight spacer as tall as the status bar, so the content sits below the
        // transparent bar.
        mTopHeightParams.height = getStatusBarHeight();
        tvTopHeight.setLayoutParams(mTopHeightParams);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.all).setOnClickListener(this::onAllCatesClicked);
        findViewById(R.id.showallcates).setOnClickListener(this::onCatesMaskClicked);
        AppUtils.showLoading(mContext);
        // The "isfinsh" extra lets a caller open the screen with the task already done.
        finished = getIntent().getBooleanExtra("isfinsh",false);
        // Both requests are sent at once, and either response may arrive first.
        loadChannels();
        loadRewardStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the poll task from running after the activity is destroyed.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }
}
