/*
 * Shows content-feed ad channels. Loading fetches the channel list, builds a scrolling tab strip
 * and a grid of the same channels four to a row, and puts a CpuAdView for the selected channel
 * into baidu_content. The first ad or content click, or a jump event on a landing page, starts a
 * half-second Timer running AppCheckTask. That task waits for AppActivity to come to the front and
 * then shows task progress there. The fields timer, timerFired and isFinishExtra are shared with
 * AppCheckTask and TaskPopupCallback; onExitLp resets the per-visit flags and onDestroy stops the
 * timer.
 */
package cn.norlelia.wz.view.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.custom.CustomApplication;

import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuChannelListManager;
import com.baidu.mobads.sdk.api.CpuChannelResponse;
import com.baidu.mobads.sdk.api.CpuLpFontSize;

import http.HttpCallback;
import http.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

import util.AppUtils;
import util.PrefsHelper;

import top.torlemex.ydcy.R;

public class VideoActivity extends BaseActivity {

    /**
     * Polling timer for AppCheckTask, null while none is running. startTimer creates it;
     * AppCheckTask, onExitLp and onDestroy cancel it and set it back to null.
     */
    Timer timer;
    /**
     * Starts from the launching intent and is set to true by TaskPopupCallback once count reaches
     * max. While true, onLpContentStatus only sets adClicked.
     */
    boolean isFinishExtra = false;
    /**
     * Cleared by the first jump event, so each landing-page visit starts at most one timer through
     * that path; onExitLp sets it again.
     */
    private boolean canJump = true;

    /**
     * Index of the selected channel in the channel list. Views in the tab strip and the grid carry
     * this same Integer index as their tag.
     */
    private int selectedIndex = 0;
    /**
     * Set by the first ad or content click, so later clicks do not try to start the timer again
     * until onExitLp resets it.
     */
    private boolean adClicked = false;
    /**
     * Set by AppCheckTask once it has found AppActivity in front; while true, startTimer does
     * nothing.
     */
    boolean timerFired = false;
    List<View> views = new ArrayList<View>();

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_video);
        setStatusBarFullTransparent(false);
        TextView header = findViewById(R.id.topheight);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
        // The topheight spacer is resized to the status bar height, so content starts below the
        // transparent status bar.
        lp.height = getStatusBarHeight();
        header.setLayoutParams(lp);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        findViewById(R.id.all).setOnClickListener(this::toggleAllCates);
        findViewById(R.id.showallcates).setOnClickListener(this::onShowAllCatesClick);
        AppUtils.showLoading(this.mContext);
        // Without the extra this is false, so the task is treated as unfinished.
        isFinishExtra = getIntent().getBooleanExtra("isfinsh", false);
        // The channel list and the task count load independently. The loading dialog is hidden
        // only along the channel and ad path.
        loadChannels();
        loadTaskCount();
    }

    private void loadTaskCount() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                setText(R.id.pro_rw_text, "看" + data.get("max") + "个可完成任务，已看" + data.get("count") + "个，加油！");
                // bottom_tip is made visible only after a successful count response.
                findViewById(R.id.bottom_tip).setVisibility(View.VISIBLE);
            }
        }, "GET").request("https://api.example/api/v2/video/sdk/zhuan/count?isfirstopen=1", null);
    }

    private void loadChannels() {
        CpuChannelListManager cpuChannelListManager = new CpuChannelListManager(mActivity, new CpuChannelListManager.CpuChannelListListener() {
            @Override
            public void onChannelListLoaded(List<CpuChannelResponse> channelList) {
                // A null or empty list only hides the loading dialog, and no tabs or ad view are
                // created.
                if (channelList == null || channelList.size() == 0) {
                    AppUtils.hideLoading();
                    return;
                }
                // The channel name header and the type switcher are shown only when there is more
                // than one channel to pick from.
                if (channelList.size() > 1) {
                    setText(R.id.name, channelList.get(selectedIndex).getChannelName());
                    findViewById(R.id.type).setVisibility(View.VISIBLE);
                }
                // The ad for the selected channel is requested before the tab strip and grid are
                // rebuilt.
                loadCpuAd(channelList.get(selectedIndex).getChannelId());
                LinearLayout cates = findViewById(R.id.cates);
                // Both containers are emptied first, so a second load does not append duplicate
                // tabs or rows.
                cates.removeAllViews();
                LinearLayout allcates = findViewById(R.id.allcates);
                View layout = null;
                allcates.removeAllViews();
                int n = 0;
                // Grid cell width is the screen width minus 60dp, split four ways. E.g. a 1080px
                // screen with dp2px giving 180px for 60dp yields (1080 - 180) / 4 = 225px.
                int width = (mActivity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp2px(mActivity, 60)) / 4;
                for (int i = 0; i < channelList.size(); i++) {
                    View view = View.inflate(mActivity, R.layout.item_video_cate, null);
                    TextView name = view.findViewById(R.id.name);
                    name.setText(channelList.get(i).getChannelName());
                    name.setTextSize(i == selectedIndex ? 20 : 16);
                    name.setTextColor(Color.parseColor(i == selectedIndex ? "#1A4CCD" : "#999999"));
                    view.findViewById(R.id.tag).setVisibility(i == selectedIndex ? View.VISIBLE : View.INVISIBLE);
                    // selectCategory reads this Integer index back, and both containers look up a
                    // channel's view by it.
                    view.setTag(i);
                    view.setOnClickListener((v) -> {
                        selectCategory(cates, allcates, channelList, v);
                    });
                    cates.addView(view);

                    // Every fourth channel opens a new horizontal row tagged layout0, layout1 and
                    // so on; the rest find the latest row by tag. E.g. i = 5 comes after i = 4
                    // made layout1 and n = 2, so it looks up layout1.
                    if (i % 4 == 0) {
                        layout = new LinearLayout(mActivity);
                        ((LinearLayout) layout).setOrientation(LinearLayout.HORIZONTAL);
                        layout.setTag("layout" + n);
                        allcates.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        n += 1;
                    } else {
                        layout = allcates.findViewWithTag("layout" + (n - 1));
                    }

                    TextView nameTv = new TextView(mActivity);
                    nameTv.setText(channelList.get(i).getChannelName());
                    nameTv.setTextSize(14);
                    nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    nameTv.setTextColor(Color.parseColor(i == selectedIndex ? "#ffffff" : "#313538"));
                    nameTv.setBackgroundResource(i == selectedIndex ? R.drawable.home_open_cates_item_sel : R.drawable.home_open_cates_item);
                    nameTv.setGravity(Gravity.CENTER);
                    // The rows carry String tags, so Integer lookups in allcates only match these
                    // cells.
                    nameTv.setTag(i);
                    nameTv.setOnClickListener((v) -> {
                        scrollToCategory(cates, v);
                    });

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, AppUtils.dp2px(mActivity, 43));
                    params.leftMargin = AppUtils.dp2px(mActivity, 6);
                    params.rightMargin = AppUtils.dp2px(mActivity, 6);
                    params.topMargin = AppUtils.dp2px(mActivity, 6);
                    params.bottomMargin = AppUtils.dp2px(mActivity, 6);
                    ((LinearLayout) layout).addView(nameTv, params);
                }
                // Reached only after every channel has a tab and a grid cell.
                AppUtils.hideLoading();
            }

            @Override
            public void onChannelListError(String message, int errorCode) {
                AppUtils.hideLoading();
            }
        });
        cpuChannelListManager.loadChannelList("", "");
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Both the all button and the panel itself flip the panel's visibility, so tapping the shown
     * panel hides it.
     */
    private void toggleAllCates(View v) {
        findViewById(R.id.showallcates).setVisibility(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void onShowAllCatesClick(View v) {
        findViewById(R.id.showallcates).setVisibility(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * The previous selection is found through selectedIndex in both containers, so it must be
     * restyled to the unselected look before selectedIndex is overwritten.
     */
    private void selectCategory(LinearLayout cates, LinearLayout allcates, List<CpuChannelResponse> channelList, View v) {
        cates.findViewWithTag(selectedIndex).findViewById(R.id.tag).setVisibility(View.INVISIBLE);
        ((TextView) cates.findViewWithTag(selectedIndex).findViewById(R.id.name)).setTextSize(16);
        ((TextView) cates.findViewWithTag(selectedIndex).findViewById(R.id.name)).setTextColor(Color.parseColor("#999999"));
        allcates.findViewWithTag(selectedIndex).setBackgroundResource(R.drawable.home_open_cates_item);
        ((TextView) allcates.findViewWithTag(selectedIndex)).setTextColor(Color.parseColor("#313538"));
        // v is the tapped tab; its Integer tag becomes the new index. The new tab and grid cell
        // then get the selected styling and the ad view is reloaded.
        selectedIndex = parseint(v.getTag());
        v.findViewById(R.id.tag).setVisibility(View.VISIBLE);
        ((TextView) v.findViewById(R.id.name)).setTextSize(20);
        ((TextView) v.findViewById(R.id.name)).setTextColor(Color.parseColor("#1A4CCD"));
        allcates.findViewWithTag(selectedIndex).setBackgroundResource(R.drawable.home_open_cates_item_sel);
        ((TextView) allcates.findViewWithTag(selectedIndex)).setTextColor(Color.parseColor("#ffffff"));
        setText(R.id.name, channelList.get(selectedIndex).getChannelName());
        loadCpuAd(channelList.get(selectedIndex).getChannelId());
    }

    /**
     * Called from a grid cell. It finds the tab with the same index, scrolls the strip so that tab
     * is in view with one tab width to spare, then clicks it to run selectCategory and hides the
     * grid.
     */
    private void scrollToCategory(LinearLayout cates, View v) {
        View current = cates.findViewWithTag(v.getTag());
        HorizontalScrollView scrollView = findViewById(R.id.classtype);
        // The tab ends past the right edge. E.g. width 1000, scrollX 0, tab right 1150 and tab
        // width 200 gives 150 + 200 = 350 to the right.
        if ((scrollView.getWidth() + scrollView.getScrollX()) < current.getRight()) {
            int distance = current.getRight() - (scrollView.getWidth() + scrollView.getScrollX());
            distance += current.getWidth();
            scrollView.smoothScrollBy(distance, 0);
        }
        // The tab starts left of the visible area. E.g. scrollX 500, tab left 300 and width 200
        // gives -200 - 200 = -400.
        if (scrollView.getScrollX() > current.getLeft()) {
            int distance = current.getLeft() - scrollView.getScrollX();
            distance -= current.getWidth();
            scrollView.smoothScrollBy(distance, 0);
        }
        cates.findViewWithTag(v.getTag()).performClick();
        findViewById(R.id.showallcates).setVisibility(View.GONE);
    }

    private void loadCpuAd(int channelId) {
        PrefsHelper prefs = PrefsHelper.getInstance();
        // outerId is created once and persisted: a random UUID without dashes, cut to its first 16
        // characters. It is then reused as the custom user id for every later ad view.
        String outerId = prefs.getString("outerId");
        if (TextUtils.isEmpty(outerId)) {
            outerId = UUID.randomUUID().toString();
            outerId = outerId.replace("-", "");
            outerId = outerId.substring(0, 16);
            prefs.putString("outerId", outerId);
        }
        CPUWebAdRequestParam param = new CPUWebAdRequestParam.Builder()
                .setLpFontSize(CpuLpFontSize.REGULAR) // 详情页字体大小
                .setLpDarkMode(false) // 详情页是否支持夜间模式
                .setCustomUserId(outerId) // 传入外部设置的userid
                .setSubChannelId("")
                .build();
        CpuAdView cpuAdView = new CpuAdView(mActivity, "", channelId, param, new CpuAdView.CpuAdViewInternalStatusListener() {

            @Override
            public void onAdClick() {
                // Ad and content clicks share adClicked, so only the first click of a visit calls
                // startTimer.
                if (!adClicked) {
                    adClicked = true;
                    startTimer();
                }
            }

            @Override
            public void onContentClick() {
                if (!adClicked) {
                    adClicked = true;
                    startTimer();
                }
            }

            @Override
            public void onAdImpression(String info) {

            }

            @Override
            public void onContentImpression(String info) {

            }

            @Override
            public void loadDataError(String error) {

            }

            @Override
            public void onLpContentStatus(Map<String, Object> map) {
                // Any landing-page event counts as a click, even without an onAdClick or
                // onContentClick.
                adClicked = true;
                if (!isFinishExtra) {
                    // A jump event starts the timer once per visit. A vcomplete event is reported
                    // with its contentId to the count endpoint, but only while AppActivity is in
                    // front; the progress text is then updated both there and here.
                    if (tostring(map.get("act")).equals("jump")) {
                        if (canJump) {
                            canJump = false;
                            startTimer();
                        }
                    } else if (tostring(map.get("act")).equals("vcomplete")) {
                        Activity activity = CustomApplication.getActivity();
                        if (activity.getLocalClassName().contains("AppActivity")) {
                            new HttpRequest(mContext, new HttpCallback() {
                                @Override
                                public void onSuccess(ArrayMap<String, Object> data) {
                                    setText(activity, R.id.pro_rw_text, "看" + data.get("max") + "个可完成任务，已看" + data.get("count") + "个，加油！");
                                    setText(R.id.pro_rw_text, "看" + data.get("max") + "个可完成任务，已看" + data.get("count") + "个，加油！");
                                }
                            }, "GET").request("https://api.example/api/v2/video/sdk/zhuan/count?vid=" + map.get("contentId"), null);
                        }
                    }
                }
            }

            @Override
            public void onExitLp() {
                // Leaving the landing page clears all per-visit flags and stops polling, so the
                // next click can start a fresh timer.
                timerFired = false;
                adClicked = false;
                canJump = true;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });
        // The previous ad view is removed, so baidu_content only ever holds the current channel's
        // view, centred.
        cpuAdView.requestData();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout) findViewById(R.id.baidu_content)).removeAllViews();
        ((RelativeLayout) findViewById(R.id.baidu_content)).addView(cpuAdView, lp);
        // The loading dialog is hidden right after the request is made, not when the ad data
        // arrives.
        AppUtils.hideLoading();
    }

    private void startTimer() {
        // Skipped while a timer exists or after AppCheckTask has fired. Otherwise AppCheckTask
        // first runs after 500 ms and then every 500 ms.
        if (timer == null && !timerFired) {
            timer = new Timer();
            timer.schedule(new AppCheckTask(this), 500, 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling, so AppCheckTask does not keep running after this activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
