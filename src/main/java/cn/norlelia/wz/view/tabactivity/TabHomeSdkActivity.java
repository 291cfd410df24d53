/*
 * Hosts a channel-tabbed content feed and ties reading inside an opened content page to a timed
 * coin reward. loadChannels fetches the channels, builds the tab strip and the grid, then loads
 * either a native list through NativeCPUManager and the adapter or a CpuAdView, chosen by
 * AppConfig.useNativeCpu. When the user opens content, startActivityWatcher polls for the page
 * activity, stores it in contentActivity and installs the floating progress widget there. Jump and
 * scroll events from the page then call startCountdown, and a completed spin calls
 * requestCoinReward. The shared flags requesting, rewardPending, status, clickCount and clickLimit
 * gate each spin, and both onExitLp handlers reset them when the page closes.
 */
package cn.norlelia.wz.view.tabactivity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.rewardvideo.RewardVideoManager;

import cn.norlelia.wz.fview.FloatingMagnetView;
import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.WxLoginActivity;
import cn.norlelia.wz.view.activity.bdnews.AbstractViewHolder;
import cn.norlelia.wz.view.activity.bdnews.OnePicViewHolder;
import cn.norlelia.wz.view.activity.bdnews.RefreshAndLoadMoreView;
import cn.norlelia.wz.view.activity.bdnews.ThreePicsViewHolder;
import cn.norlelia.wz.view.activity.bdnews.VideoViewHolder;
import cn.norlelia.wz.view.custom.CircularProgressView;
import cn.norlelia.wz.view.custom.CustomApplication;
import cn.norlelia.wz.view.dialog.RewardDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.mobads.sdk.api.CPUAdRequest;
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuLpFontSize;
import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.baidu.mobads.sdk.api.NativeCPUManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import config.AppConfig;

import storage.LocalStorage;

import floating.FloatListener;
import floating.FloatManager;

import app.rewardvideo.ScreenUtil;

import http.HttpCallback;
import http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import util.AppUtils;
import util.PrefsHelper;

import top.torlemex.ydcy.R;

// Home/feed screen with ad-gated reward mechanics.
// Shows SDK content in a feed, tracks scroll/click, and issues coin rewards
// through a countdown system. Also manages the floating reward widget.
@SuppressLint("ValidFragment")
public class TabHomeSdkActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance of this activity. It holds the server's reward
     * status for the open page: -1 until applyRewardState runs and again after each exit. A value
     * of 1 makes startCountdown refuse and greys the coin icon, and 2 hides the count box.
     */
    private static int status = -1;
    private FloatManager floatManager;
    private FloatingMagnetView magnetView;
    private View suspensionView;
    private CPUAdRequest.Builder adRequestBuilder;
    private NativeCPUManager cpuManager;
    private RefreshAndLoadMoreView refreshView;
    /**
     * Filled from the list in the channel response. selectedIndex indexes it, and loadAd and
     * loadCpuView read the entry's channel value, so neither may run before the channel request
     * succeeds.
     */
    private List<ArrayMap<String, Object>> channelList;
    private ListView listView;
    /**
     * Index of the chosen channel. It doubles as the Integer tag on both the tab-strip view and
     * the grid cell, which is how selectCate finds the previous selection to restyle it.
     */
    private int selectedIndex = 0;
    /**
     * Holds only the coin-explanation dialog from showCoinDialog; the other dialogs are locals.
     * While it shows, requestCoinReward and refreshCoinState rewrite its count and reward texts,
     * and the dismiss handlers null it so later updates skip it.
     */
    private AlertDialog dialog;
    /**
     * Non-null once the watcher has started. startActivityWatcher returns early while it is set,
     * so a second polling timer is not created, and only onDestroy cancels and clears it.
     */
    private Timer pollTimer;
    /**
     * Length of one full spin in seconds, taken from the server's time value. startCountdown
     * multiplies it by 1000, so a time of 15 makes the ring take 15000 ms to reach 100.
     */
    private int countdownSeconds = 0;
    /**
     * Server-issued value sent back with each coin request. It is kept when a response lacks the
     * key and cleared on page exit.
     */
    private String ticket = "";
    /**
     * True while a spin is running or while the page's coin state has not loaded yet. It starts
     * true so no spin can begin before refreshCoinState succeeds. It is cleared after the state
     * loads, two seconds after a reward, or when a reward request fails.
     */
    private boolean requesting = true;
    /**
     * Set when a spin completes and cleared when the coin request answers, so the completion
     * callback cannot send a second request for the same spin.
     */
    private boolean rewardPending = false;
    /**
     * The content page found by the watcher, or null when none is tracked. The floating widget's
     * views (cpv, bonus, the tips) are looked up in this activity, which is why its users check it
     * for null and isFinishing first.
     */
    private Activity contentActivity;
    /**
     * A value of 1 shows the coin ring and opens the coin dialog on tap; any other value shows the
     * red-envelope ring and the envelope dialog.
     */
    private int rewardType = 1;
    /**
     * clickCount counts rewards granted on the current page; clickLimit comes from single_num, and
     * 0 means no limit. Once clickCount reaches a positive clickLimit, startCountdown refuses and
     * the tips appear until a jump event resets the count. With a limit of 3, the third reward
     * stops the spins.
     */
    private int clickCount = 0;
    private int clickLimit = 0;
    private String todayCoin = "0";
    private String todayTotal = "0";
    /**
     * Jumps made while logged in on the current page. onExitLp reports it and zeroes it only on
     * success, so a failed report carries the count into the next exit.
     */
    private int newsCount = 0;
    /**
     * Makes the watcher take a matching page only once. onExitLp clears it so the next page opened
     * can be taken.
     */
    private boolean activityFound = false;
    /**
     * Prepared once in loadCoinSound, started on each reward unless it is still playing, and
     * stopped and released in onDestroy.
     */
    private MediaPlayer coinPlayer = new MediaPlayer();
    /**
     * Page number for the native feed. Only the value 1, or an active pull-refresh, makes
     * onAdLoaded replace the list instead of appending to it.
     */
    private int pageNumber = 1;
    private List<IBasicCPUData> items = new ArrayList<>();
    /**
     * Serves items with three recycled row layouts. The view type from getItemViewType decides
     * both which layout is inflated and which holder class the tag is cast to.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        // Fetched lazily on the first getView call and reused after that.
        LayoutInflater inflater;

        @Override
        public int getViewTypeCount() {
            // Must match the three values getItemViewType returns (0, 1, 2). ListView then keeps a
            // separate recycle pool per type, so a recycled row's tag casts to the expected
            // holder.
            return 3;
        }

        @Override
        public IBasicCPUData getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Video items, and ads that carry a video URL, take type 1. Three or more images give type
        // 0. Every other item (one, two or no images) takes the one-picture row, type 2.
        @Override
        public int getItemViewType(int position) {
            IBasicCPUData item = getItem(position);
            String type = item.getType();
            List<String> burl = item.getImageUrls();
            List<String> furl = item.getSmallImageUrls();
            if (type.equals("video") || (type.equals("ad") && !TextUtils.isEmpty(item.getVUrl()))) {
                return 1;
            } else if ((furl != null && furl.size() >= 3) || (burl != null && burl.size() >= 3)) {
                return 0;
            } else {
                return 2;
            }
        }

        // 根据view type创建不同的view holder
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The lookup is done once per adapter.
            if (inflater == null) {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            int viewType = getItemViewType(position);
            IBasicCPUData material = getItem(position);
            final AbstractViewHolder holder;
            // A fresh row inflates the layout for its type and stores the new holder in its tag,
            // so the row can reuse it when recycled.
            if (convertView == null) {
                switch (viewType) {
                    case 0:
                        convertView = inflater.inflate(R.layout.bd_news_item_threepics, parent, false);
                        holder = new ThreePicsViewHolder(convertView);
                        convertView.setTag(holder);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.bd_news_item_onepic, parent, false);
                        holder = new OnePicViewHolder(convertView);
                        convertView.setTag(holder);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.bd_news_item_video2, parent, false);
                        holder = new VideoViewHolder(convertView);
                        convertView.setTag(holder);
                        break;
                    default:
                        throw new IllegalStateException("数据与布局不匹配");
                }
            } else {
                switch (viewType) {
                    case 0:
                        holder = (ThreePicsViewHolder) convertView.getTag();
                        break;
                    case 2:
                        holder = (OnePicViewHolder) convertView.getTag();
                        break;
                    case 1:
                        holder = (VideoViewHolder) convertView.getTag();
                        break;
                    default:
                        throw new IllegalStateException("数据与布局不匹配");
                }
            }
            // Binding runs on every call because a recycled row still shows the previous item's
            // content.
            holder.bind(material, position);
            holder.setPlaceholder(-1, AppConfig.defaultImage);
            // A new listener is set on each call. A tap on a row starts the watcher only while no
            // content page is tracked, and startActivityWatcher itself returns if its timer
            // already exists.
            holder.setListener(new AbstractViewHolder.ViewHolderListener() {
                @Override
                public void onItemClick() {
                    if (contentActivity == null) {
                        startActivityWatcher();
                    }
                }
            });
            return convertView;
        }
    };
    /**
     * Receives native feed pages and the events raised inside an opened content page, and drives
     * the reward state from them.
     */
    private final NativeCPUManager.CPUAdListener adListener = new NativeCPUManager.CPUAdListener() {
        private void scrollToTop() {
            listView.setSelection(0);
        }

        @Override
        public void onAdLoaded(List<IBasicCPUData> adImpressionList) {
            // Page 1 or a pull-refresh replaces the list instead of appending to it. Because
            // onRefresh loads a higher page number, the isRefreshing check is what makes a refresh
            // replace. The scroll to top is posted so it runs after the list has handled the
            // change.
            if (pageNumber == 1 || refreshView.isRefreshing()) {
                items.clear();
                listView.post(() -> {
                    scrollToTop();
                });
            }
            if (adImpressionList != null && adImpressionList.size() > 0) {
                // With hideVideos on, only items of type video are dropped. Ads that carry a video
                // URL still pass and render as video rows.
                if (AppConfig.hideVideos) {
                    for (IBasicCPUData adData : adImpressionList) {
                        if (!adData.getType().equals("video")) {
                            items.add(adData);
                        }
                    }
                } else {
                    items.addAll(adImpressionList);
                }
                // The adapter is notified only when new data arrived, but the loading indicator
                // and refresh spinner end on this path and in onAdError alike.
                adapter.notifyDataSetChanged();
            }
            AppUtils.hideLoading();
            refreshView.finishRefresh();
        }

        @Override
        public void onAdError(String reason, int code) {
            AppUtils.hideLoading();
            refreshView.finishRefresh();
        }

        @Override
        public void onVideoDownloadSuccess() {
        }

        @Override
        public void onVideoDownloadFailed() {
        }

        // The act value says what happened in the content page. A jump with no tracked page only
        // starts the watcher. Otherwise the jump is counted for a logged-in user, a reached click
        // limit is reset and its tips hidden so spins may resume, and a spin is attempted. A
        // scroll only attempts a spin, which startCountdown's own guards may refuse.
        @Override
        public void onLpCustomEventCallBack(HashMap<String, Object> hashMap, NativeCPUManager.DataPostBackListener dataPostBackListener) {
            if (tostring(hashMap.get("act")).equals("jump")) {
                if (contentActivity == null) {
                    startActivityWatcher();
                } else {
                    if (AppConfig.loggedIn) {
                        newsCount++;
                    }
                    if (clickLimit > 0 && clickCount >= clickLimit) {
                        clickCount = 0;
                        contentActivity.findViewById(R.id.news_tip).setVisibility(View.GONE);
                        contentActivity.findViewById(R.id.noclick).setVisibility(View.GONE);
                    }
                    startCountdown();
                }
            } else if (tostring(hashMap.get("act")).equals("scroll")) {
                startCountdown();
            }
        }

        // Resets every per-page field to its starting value when the content page closes.
        // requesting goes back to true, so no spin can start until the next page's
        // refreshCoinState succeeds. The ring is reset before the page reference is dropped.
        @Override
        public void onExitLp() {
            countdownSeconds = 0;
            ticket = "";
            requesting = true;
            rewardPending = false;
            status = -1;
            rewardType = 1;
            clickCount = 0;
            clickLimit = 0;
            todayCoin = "0";
            todayTotal = "0";
            activityFound = false;
            if (contentActivity != null) {
                ((CircularProgressView) contentActivity.findViewById(R.id.cpv)).reset();
            }
            contentActivity = null;
            // The jump count is sent as a query value. If the request fails, newsCount keeps its
            // value and is reported at the next exit.
            if (AppConfig.loggedIn && newsCount > 0) {
                new HttpRequest(mActivity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> data) {
                        newsCount = 0;
                    }
                }, "GET").request("https://news-api.example/api/v2/news/count?v=" + newsCount, null);
            }
        }

        @Override
        public void onDisLikeAdClick(int position, String title) {
            // Removes the disliked item by its list position and redraws the list.
            items.remove(position);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Taps on the intro overlay's background, box or text only try to start a spin; the guards in
     * startCountdown decide whether it runs.
     */
    private void onSuspensionBgClick(View v) {
        startCountdown();
    }

    private void onSuspensionBoxClick(View v) {
        startCountdown();
    }

    private void onSuspensionTextClick(View v) {
        startCountdown();
    }

    /**
     * Dismisses the first-time intro: it tries a spin, hides the overlay and stores
     * weblook_is_first, so refreshCoinState enables the floating widget instead of showing the
     * overlay again.
     */
    private void onKnowClick(Activity activity, View v) {
        startCountdown();
        suspensionView.findViewById(R.id.suspension_box).setVisibility(View.GONE);
        suspensionView.findViewById(R.id.suspension_bg).setVisibility(View.GONE);
        LocalStorage.getInstance(activity).putString("weblook_is_first", "1");
        floatManager.setFloatEnabled(true);
    }

    // 展开或收起全部分类
    private void toggleCatesVisibility(View v) {
        // The icon is chosen from the visibility just set, so it matches the grid's new state.
        findViewById(R.id.showallcates).setVisibility(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        ((ImageView) findViewById(R.id.all)).setImageResource(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? R.drawable.home_cates_all_close : R.drawable.home_cates_all);
    }

    private void toggleCatesVisibilityAlt(View v) {
        findViewById(R.id.showallcates).setVisibility(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        ((ImageView) findViewById(R.id.all)).setImageResource(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? R.drawable.home_cates_all_close : R.drawable.home_cates_all);
    }

    // 关闭页面
    private void onCloseClick(View v) {
        finish();
    }

    // 未登录时跳转登录页
    private void onTixianClick(View v) {
        if (!AppConfig.loggedIn) {
            startActivity(WxLoginActivity.class);
        }
    }

    private void onLoginClick(View v) {
        startActivity(WxLoginActivity.class);
    }

    /**
     * Clearing dialogShowing lets showFudaiDialog and showFudaiTipDialog open again, since both
     * refuse while it is true.
     */
    private static void onOkDialogClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        AppConfig.dialogShowing = false;
    }

    private static void onChannelDialogClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        AppConfig.dialogShowing = false;
    }

    /**
     * Requests a reward ad on the content page. RedEnvelopeCallback then calls fetchRedEnvelope
     * with this dialog, so the dialog stays open until the envelope request succeeds.
     */
    private void onOpenRedEnvelope(AlertDialog dialog, View v) {
        RewardVideoManager.getInstance().requestRewardAd(contentActivity, 6, "", new RedEnvelopeCallback(this, dialog));
    }

    /**
     * Closes the envelope dialog without claiming. It does not touch dialogShowing, which
     * showHongbaoDialog does not set.
     */
    private static void onDismissClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    // 关闭金币说明弹窗
    private void onDismissCoinDialog(View v) {
        // The field is nulled so reward responses stop writing into a dismissed dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void onDismissCoinDialogAlt(View v) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Loads one page of the native feed for the selected channel. initAdList must already have
     * created adRequestBuilder and cpuManager, and the channel list must be loaded. Results arrive
     * in adListener.onAdLoaded or onAdError.
     */
    private void loadAd(int pn) {
        adRequestBuilder.setDownloadAppConfirmPolicy(1);
        PrefsHelper prefs = PrefsHelper.getInstance();
        String customId = prefs.getString("outerId");
        // A user id is generated once and persisted as outerId. A random UUID without dashes is 32
        // hex characters and is cut to the first 16, and later loads and loadCpuView reuse the
        // stored value.
        if (TextUtils.isEmpty(customId)) {
            customId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.putString("outerId", customId);
        }
        adRequestBuilder.setCustomUserId(customId);
        adRequestBuilder.setLpDarkMode(false);
        adRequestBuilder.setSubChannelId("");
        // Each page holds 15 items, and a request times out after 5000 ms.
        cpuManager.setPageSize(15);
        cpuManager.setRequestParameter(adRequestBuilder.build());
        cpuManager.setRequestTimeoutMillis(5000);
        cpuManager.loadAd(pn, parseint(channelList.get(selectedIndex).get("channel")), true);
    }

    /**
     * Creates the list, its refresh listener and the SDK manager. loadChannels calls it before
     * requesting channels, so the builder and the manager exist when the first loadAd runs.
     */
    private void initAdList() {
        refreshView = (RefreshAndLoadMoreView) findViewById(R.id.baidu_content);
        refreshView.setVisibility(View.VISIBLE);
        refreshView.setLoadAndRefreshListener(new RefreshAndLoadMoreView.LoadListener() {
            @Override
            public void onRefresh() {
                // Both gestures advance to the next page; onAdLoaded then decides whether to
                // replace the list or append to it.
                loadAd(++pageNumber);
            }

            @Override
            public void onLoadMore() {
                loadAd(++pageNumber);
            }
        });
        listView = refreshView.getListView();
        listView.setCacheColorHint(Color.WHITE);
        listView.setFadingEdgeLength(0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        // This later call replaces the white cache color hint set above.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.tipcolor)));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        adRequestBuilder = new CPUAdRequest.Builder();
        cpuManager = new NativeCPUManager(mActivity, "", adListener);
    }

    // 满足条件时开始转动进度条
    private void startCountdown() {
        // A spin starts only for a logged-in user, when no spin is running and the state has
        // loaded (requesting is false), and when the status is not 1.
        if (!AppConfig.loggedIn || requesting || status == 1) {
            return;
        }
        // A reached positive click limit blocks spins until a jump resets clickCount. With a limit
        // of 0 this check never blocks.
        if (clickLimit > 0 && clickCount >= clickLimit) {
            return;
        }
        // The content page must still be open and must carry the progress ring.
        if (contentActivity == null || contentActivity.isFinishing() || contentActivity.findViewById(R.id.cpv) == null) {
            return;
        }
        // Set before the animation starts, so repeated scroll events cannot restart a running
        // spin.
        requesting = true;
        CircularProgressView cpv = contentActivity.findViewById(R.id.cpv);
        cpv.setProgress(0);
        // The ring goes from 0 to 100 over countdownSeconds * 1000 ms; with a time of 10 that
        // takes 10000 ms.
        cpv.animateProgress(100, countdownSeconds * 1000, new CircularProgressView.ProgressListener() {
            @Override
            public void onFinish() {
                // rewardPending stops a second finish callback from sending another request. If
                // this activity is finishing, the flag stays set and no request is made.
                if (!rewardPending) {
                    // 转一圈之后调用领取金币
                    rewardPending = true;
                    if (!mActivity.isFinishing()) {
                        requestCoinReward();
                    }
                }
            }
        });
    }

    // 领取福袋
    private void claimPocketReward() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // showFudaiDialog left dialogShowing true. The success path and both error paths
                // clear it, so pocket dialogs can open again.
                AppConfig.dialogShowing = false;
                // The coin value is read as an int and coupon is parsed as a float. Closing the
                // reward dialog calls onResume, which reloads the pocket state and the user.
                RewardDialog.getInstance().requestAndShow(mActivity, 0, parseint(data.get("coin")), 0, Float.parseFloat(tostring(data.get("coupon"))), "", "开启福袋", new RewardDialog.RewardListener() {
                    @Override
                    public void onComplete() {
                        onResume();
                    }
                });
            }

            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onError(ArrayMap<String, Object> data, Context context) {
                super.onError(data, context);
                AppConfig.dialogShowing = false;
            }
        }).request("https://news-api.example/api/v2/reward/pocket", null);
    }

    /**
     * Package-private so RedEnvelopeCallback can call it. On success it dismisses the envelope
     * dialog, applies the returned state, shows the reward and stores point_tip_first, so later
     * applyRewardState calls keep the point tip hidden.
     */
    final void fetchRedEnvelope(AlertDialog redDialog) {
        if (contentActivity == null || contentActivity.isFinishing()) {
            return;
        }
        new HttpRequest(contentActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (redDialog != null) {
                    redDialog.dismiss();
                }
                applyRewardState(data);
                RewardDialog.getInstance().requestAndShow(contentActivity, 0, parseint(data.get("reward")), 0, Float.parseFloat(tostring(data.get("coupon"))), "", "", new RewardDialog.RewardListener() {
                    @Override
                    public void onComplete() {
                        onResume();
                    }
                });
                LocalStorage.getInstance(contentActivity).putString("point_tip_first", "1");
            }
        }, "GET").request("https://news-api.example/api/v2/news/redenv", null);
    }

    /**
     * Used instead of the native list when useNativeCpu is off. It builds a content view for
     * channel cid with the same persisted outerId, requests its data and places it in the template
     * container.
     */
    private void loadCpuView(int cid) {
        PrefsHelper prefs = PrefsHelper.getInstance();
        String customId = prefs.getString("outerId");
        if (TextUtils.isEmpty(customId)) {
            customId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.putString("outerId", customId);
        }
        CPUWebAdRequestParam param = new CPUWebAdRequestParam.Builder()
                .setLpFontSize(CpuLpFontSize.REGULAR).setLpDarkMode(false).setCustomUserId(customId).build();
        CpuAdView cpuAdView = new CpuAdView(mActivity, "", cid, param, new CpuAdView.CpuAdViewInternalStatusListener() {
            @Override
            public void onContentImpression(String s) {
            }

            @Override
            public void onAdImpression(String s) {
            }

            @Override
            public void onAdClick() {
            }

            // Handles jump and scroll like adListener's onLpCustomEventCallBack, except that a
            // jump with no tracked page does nothing here instead of starting the watcher.
            @Override
            public void onLpContentStatus(Map<String, Object> map) {
                if (tostring(map.get("act")).equals("jump")) {
                    if (contentActivity != null) {
                        if (AppConfig.loggedIn) {
                            newsCount++;
                        }
                        if (clickLimit > 0 && clickCount >= clickLimit) {
                            clickCount = 0;
                            contentActivity.findViewById(R.id.news_tip).setVisibility(View.GONE);
                            contentActivity.findViewById(R.id.noclick).setVisibility(View.GONE);
                        }
                        startCountdown();
                    }
                } else if (tostring(map.get("act")).equals("scroll")) {
                    startCountdown();
                }
            }

            @Override
            public void onContentClick() {
            }

            // Performs the same per-page reset and jump-count report as adListener's onExitLp.
            @Override
            public void onExitLp() {
                countdownSeconds = 0;
                ticket = "";
                requesting = true;
                rewardPending = false;
                status = -1;
                rewardType = 1;
                clickCount = 0;
                clickLimit = 0;
                todayCoin = "0";
                todayTotal = "0";
                activityFound = false;
                if (contentActivity != null) {
                    ((CircularProgressView) contentActivity.findViewById(R.id.cpv)).reset();
                }
                contentActivity = null;
                if (AppConfig.loggedIn && newsCount > 0) {
                    new HttpRequest(mActivity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> data) {
                            newsCount = 0;
                        }
                    }, "GET").request("https://news-api.example/api/v2/news/count?v=" + newsCount, null);
                }
            }

            @Override
            public void loadDataError(String s) {
            }
        });
        cpuAdView.requestData();
        // The view is centred in the container. The container is cleared first, so switching
        // channels replaces the previous view.
        RelativeLayout.LayoutParams cpuParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cpuParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout) findViewById(R.id.baidu_content_template)).removeAllViews();
        ((RelativeLayout) findViewById(R.id.baidu_content_template)).addView(cpuAdView, cpuParams);
        findViewById(R.id.baidu_content_template).setVisibility(View.VISIBLE);
        AppUtils.hideLoading();
    }

    // 显示开福袋动画
    private void showFudaiDialog() {
        try {
            if (mActivity.isFinishing()) {
                return;
            }
            // dialogShowing is a shared flag that keeps a second pocket dialog from opening. It
            // stays true until claimPocketReward answers or a tip button is pressed.
            if (AppConfig.dialogShowing) {
                return;
            }
            AppConfig.dialogShowing = true;
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            // The layout is set on the window after show(), replacing the dialog's default
            // content.
            window.setContentView(R.layout.dialog_fudai);
            // Not cancelable, so only the end of the animation closes it.
            dialog.setCancelable(false);
            LottieAnimationView view = window.findViewById(R.id.lottie);
            view.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the animation ends, the pocket is claimed and the dialog closed.
                    // dialogShowing stays true until the claim answers.
                    claimPocketReward();
                    dialog.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示福袋倒计时提示
    private void showFudaiTipDialog(String status) {
        try {
            if (mActivity.isFinishing()) {
                return;
            }
            if (AppConfig.dialogShowing) {
                return;
            }
            AppConfig.dialogShowing = true;
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_fudai_tip);
            dialog.setCancelable(false);
            // Here status is the parameter, the formatted wait time, not the static field of the
            // same name.
            setText(window, com.kwad.sdk.R.id.time, status);
            // Both buttons close the dialog and clear dialogShowing.
            window.findViewById(R.id.ok).setOnClickListener(v -> onOkDialogClick(dialog, v));
            window.findViewById(R.id.channel).setOnClickListener(v -> onChannelDialogClick(dialog, v));
            Animation rotate = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotate.setInterpolator(interpolator);
            // The glow view spins with a linear interpolator, so its speed stays constant.
            window.findViewById(R.id.guanghuan).startAnimation(rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示红包
    private void showHongbaoDialog() {
        try {
            // Built on the content page so it appears over it. It does not use the dialogShowing
            // flag.
            if (contentActivity == null || contentActivity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(contentActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_hongbao);
            dialog.setCancelable(false);
            ((ImageView) window.findViewById(R.id.hb_bg)).setImageResource(R.drawable.dialog_hongbao_zx);
            // The open button requests a reward ad before anything is claimed; the close button
            // dismisses without claiming.
            window.findViewById(R.id.open).setOnClickListener(v -> onOpenRedEnvelope(dialog, v));
            window.findViewById(R.id.channel).setOnClickListener(v -> onDismissClick(dialog, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示看资讯领金币说明
    private void showCoinDialog() {
        try {
            if (contentActivity == null || contentActivity.isFinishing()) {
                return;
            }
            // Stored in the field so reward and state responses can refresh the totals while it is
            // showing.
            dialog = new AlertDialog.Builder(contentActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            dialog.setContentView(R.layout.dialog_news_jinbi);
            dialog.setCancelable(false);
            setText(window, com.kwad.sdk.R.id.title, "看资讯领金币");
            // Shows the last values from refreshCoinState or requestCoinReward; both read "0" on a
            // new page until one of those answers.
            setText(window, R.id.count, todayTotal);
            setText(window, R.id.jiangli, "+" + todayCoin);
            setText(window, com.kwad.sdk.R.id.message, "1.点击进入任意资讯或视频，<font color='#323232'>进度条即可转动</font>；<br/>2.当进度条转满一圈时，可自动领取奖励；<br/>3.当进度条停止转动时，<font color='#323232'>向上滑动页面或换一篇可继续转动。</font>");
            window.findViewById(R.id.channel).setOnClickListener(v -> onDismissCoinDialog(v));
            window.findViewById(R.id.ok).setOnClickListener(v -> onDismissCoinDialogAlt(v));
            Animation rotate = AnimationUtils.loadAnimation(contentActivity, R.anim.rotate);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotate.setInterpolator(interpolator);
            window.findViewById(R.id.guanghuan).startAnimation(rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 后台监测页面跳转
    private void startActivityWatcher() {
        // While pollTimer is set no second timer is created. The timer keeps running until
        // onDestroy, and activityFound decides whether a tick acts.
        if (pollTimer != null) {
            return;
        }
        pollTimer = new Timer();
        // Polls every 500 ms after an initial 500 ms delay, on the timer's background thread.
        pollTimer.schedule(new TimerTask() {
            // The order matters: initFloatManager creates the manager that attachSuspensionView
            // adds views to, and refreshCoinState(true) then loads the state and tries to start a
            // spin.
            private void onActivityReady(Activity activity) {
                initFloatManager(activity);
                attachSuspensionView(activity);
                refreshCoinState(true);
            }

            @Override
            public void run() {
                // Reads the activity that CustomApplication.getActivity returns and acts only when
                // its local class name contains AppActivity.
                Activity activity = CustomApplication.getActivity();
                if (activity.getLocalClassName().contains("AppActivity")) {
                    if (activityFound) {
                        return;
                    }
                    // activityFound is set on the timer thread so later ticks return at once. The
                    // view work is posted with runOnUiThread because views may only be touched on
                    // the UI thread.
                    activityFound = true;
                    contentActivity = activity;
                    activity.runOnUiThread(() -> {
                        onActivityReady(activity);
                    });
                }
            }
        }, 500, 500);
    }

    /**
     * Applies a coin-state response to the floating widget. The type value picks the ring, and
     * status picks between the look for status 1 and the active look. In the active look, time and
     * ticket are replaced only when the response contains them.
     */
    private void applyRewardState(ArrayMap<String, Object> data) {
        if (contentActivity != null && !contentActivity.isFinishing()) {
            rewardType = parseint(data.get("type"));
            if (parseint(data.get("type")) == 1) {
                contentActivity.findViewById(R.id.cpv_hongbao).setVisibility(View.GONE);
                contentActivity.findViewById(R.id.cpv_jinbi).setVisibility(View.VISIBLE);
                contentActivity.findViewById(R.id.point_tip).setVisibility(View.INVISIBLE);
            } else {
                contentActivity.findViewById(R.id.cpv_hongbao).setVisibility(View.VISIBLE);
                contentActivity.findViewById(R.id.cpv_jinbi).setVisibility(View.GONE);
                // The point tip shows only until fetchRedEnvelope has stored point_tip_first.
                contentActivity.findViewById(R.id.point_tip).setVisibility(AppUtils.isEmpty(LocalStorage.getInstance(contentActivity).getString("point_tip_first")) ? View.VISIBLE : View.INVISIBLE);
            }
            status = parseint(data.get("status"));
            // Status 1 hides the count, shows the fixed label on a boxed background and greys the
            // coin icon; startCountdown also refuses while status is 1.
            if (status == 1) {
                contentActivity.findViewById(R.id.hb_count).setVisibility(View.INVISIBLE);
                ((TextView) contentActivity.findViewById(R.id.tomorrow_get)).setText("明天再领");
                contentActivity.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.parseColor("#00000000"));
                contentActivity.findViewById(R.id.tomorrow_get).setBackgroundResource(R.drawable.video_news_box);
                ((ImageView) contentActivity.findViewById(R.id.cpv_jinbi)).setImageResource(R.drawable.show_jinbi_hui);
            } else {
                if (data.containsKey("time")) {
                    countdownSeconds = parseint(data.get("time"));
                }
                if (data.containsKey("ticket")) {
                    ticket = tostring(data.get("ticket"));
                }
                if (status == 2) {
                    contentActivity.findViewById(R.id.hb_count).setVisibility(View.INVISIBLE);
                } else {
                    // Any status other than 1 or 2 shows progress as count/target, for example
                    // 2/5.
                    setText(contentActivity, R.id.hb_target, data.get("count") + "/" + data.get("target"));
                    contentActivity.findViewById(R.id.hb_count).setVisibility(View.VISIBLE);
                }
                ((TextView) contentActivity.findViewById(R.id.tomorrow_get)).setText("");
                // The label and its background are cleared, so the active look has no box.
                contentActivity.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.parseColor("#00000000"));
                contentActivity.findViewById(R.id.tomorrow_get).setBackgroundResource(0);
                ((ImageView) contentActivity.findViewById(R.id.cpv_jinbi)).setImageResource(R.drawable.show_jinbi);
            }
        }
    }

    /**
     * Clearing the old animation first makes each new reward replay the entrance from the start.
     */
    private void playBonusAnimation() {
        if (contentActivity != null && !contentActivity.isFinishing()) {
            View view = contentActivity.findViewById(R.id.bonus);
            Animation anim = AnimationUtils.loadAnimation(contentActivity, R.anim.bonus_in);
            view.clearAnimation();
            view.startAnimation(anim);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server for the coin earned by the spin that just completed, sending the current
     * ticket. On success the bonus shows for two seconds before the new state is applied; both
     * error paths release the flags at once.
     */
    private void requestCoinReward() {
        if (contentActivity != null && !contentActivity.isFinishing()) {
            new HttpRequest(contentActivity, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> data) {
                    // The page may have closed while the request was in flight.
                    if (contentActivity == null || contentActivity.isFinishing()) {
                        return;
                    }
                    // rewardPending is cleared now, but requesting stays true until the timer
                    // below ends, so no spin starts while the bonus is on screen.
                    clickCount++;
                    rewardPending = false;
                    todayCoin = tostring(data.get("today_news_coin"));
                    todayTotal = tostring(data.get("today_news_total"));
                    if (dialog != null && dialog.isShowing()) {
                        setText(dialog.getWindow(), R.id.count, todayTotal);
                        setText(dialog.getWindow(), R.id.jiangli, "+" + todayCoin);
                    }
                    // The bonus text uses the reward value from this response.
                    setText(contentActivity, R.id.bonus, "金币+" + data.get("reward"));
                    if (!coinPlayer.isPlaying()) {
                        coinPlayer.start();
                    }
                    playBonusAnimation();
                    // A 2000 ms timer whose ticks do nothing; only onFinish has an effect.
                    CountDownTimer timer = new CountDownTimer(2000, 1000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            if (contentActivity != null && !contentActivity.isFinishing()) {
                                contentActivity.findViewById(R.id.bonus).setVisibility(View.INVISIBLE);
                                // The reward response itself is applied as the new state, then the
                                // ring is reset and spins are allowed again. No spin starts here:
                                // the next jump, scroll or overlay tap starts it.
                                applyRewardState(data);
                                requesting = false;
                                ((CircularProgressView) contentActivity.findViewById(R.id.cpv)).setProgress(0);
                                // The tips appear when status is not 1 and a positive limit has
                                // been reached. With a limit of 3 and clickCount 3 they appear,
                                // and startCountdown refuses.
                                if (!(status == 1 || clickLimit <= 0 || clickCount < clickLimit)) {
                                    contentActivity.findViewById(R.id.news_tip).setVisibility(View.VISIBLE);
                                    contentActivity.findViewById(R.id.noclick).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    };
                    timer.start();
                }

                // On a refusal or a network error both flags are cleared and the state is reloaded without
                // starting a countdown, so the next event can start one.
                @Override
                public void onError(ArrayMap<String, Object> data, Context context) {
                    super.onError(data, context);
                    rewardPending = false;
                    requesting = false;
                    refreshCoinState(false);
                }

                @Override
                public void onError() {
                    rewardPending = false;
                    requesting = false;
                    refreshCoinState(false);
                }
            }, "GET").request("https://news-api.example/api/v2/news/coin?ticket=" + ticket, null, "10000");
        }
    }

    /**
     * Sets the home-screen pocket entry to one of three states. Status 0 shows the next-day label
     * and a toast on tap. A positive interval shows a countdown, and a tap opens the tip dialog.
     * Otherwise a tap opens the pocket animation. It is called from onResume, so the click
     * listener is replaced on each resume.
     */
    private void loadPocketStatus() {
        new HttpRequest(mActivity, new HttpCallback() {
            private void showIntervalDialog(ArrayMap data, View v) {
                // The interval is multiplied by 1000 before formatting, so 90 is passed as 90000.
                showFudaiTipDialog(AppUtils.formatCountdown(parseint(data.get("interval")) * 1000));
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (parseint(data.get("status")) == 0) {
                    setText(R.id.fudai_state, "明天再领");
                    findViewById(R.id.fudai).setOnClickListener((View v) -> openNextDay(v));
                } else if (parseint(data.get("interval")) > 0) {
                    setText(R.id.fudai_state, "看资讯 " + AppUtils.formatCountdown(parseint(data.get("interval")) * 1000));
                    findViewById(R.id.fudai).setOnClickListener(v -> showIntervalDialog(data, v));
                } else {
                    findViewById(R.id.fudai).setOnClickListener((View v) -> openFudai(v));
                    setText(R.id.fudai_state, "点击开启福袋");
                }
            }

            private void openNextDay(View v) {
                AppUtils.showToast(mActivity, "明天再领");
            }

            private void openFudai(View v) {
                showFudaiDialog();
            }
        }, "GET").request("https://news-api.example/api/v2/reward/pocket", null);
    }

    // 向服务器发布获取频道列表请求，更新列表加载
    private void loadChannels() {
        // initAdList must run before the request, so the first loadAd in onSuccess finds its
        // builder and manager.
        if (AppConfig.useNativeCpu) {
            initAdList();
        }
        new HttpRequest(mActivity, new HttpCallback() {
            // Moves the selection. The old tab and grid cell are found by the selectedIndex tag
            // and restyled, then selectedIndex takes the tapped view's tag and the new ones are
            // highlighted. pageNumber goes back to 1, so the new channel's first page replaces the
            // list.
            private void selectCate(LinearLayout cateLayout, LinearLayout allCateLayout, View v) {
                cateLayout.findViewWithTag(selectedIndex).findViewById(R.id.tag).setVisibility(View.INVISIBLE);
                ((TextView) cateLayout.findViewWithTag(selectedIndex).findViewById(R.id.name)).setTextSize(16);
                ((TextView) cateLayout.findViewWithTag(selectedIndex).findViewById(R.id.name)).setTextColor(Color.parseColor("#848484"));
                allCateLayout.findViewWithTag(selectedIndex).setBackgroundResource(R.drawable.home_open_cates_item);
                ((TextView) allCateLayout.findViewWithTag(selectedIndex)).setTextColor(Color.parseColor("#313538"));
                selectedIndex = parseint(v.getTag());
                v.findViewById(R.id.tag).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.name)).setTextSize(20);
                ((TextView) v.findViewById(R.id.name)).setTextColor(Color.parseColor("#323232"));
                allCateLayout.findViewWithTag(selectedIndex).setBackgroundResource(R.drawable.home_open_cates_item_sel);
                ((TextView) allCateLayout.findViewWithTag(selectedIndex)).setTextColor(Color.parseColor("#ffffff"));
                pageNumber = 1;
                if (AppConfig.useNativeCpu) {
                    loadAd(pageNumber);
                } else {
                    int channelId = parseint(channelList.get(selectedIndex).get("channel"));
                    loadCpuView(channelId);
                }
            }

            // Brings the tapped cell's tab into view, then clicks that tab so selectCate makes the
            // selection, and hides the grid.
            private void scrollToCate(LinearLayout cateLayout, View v) {
                View child = cateLayout.findViewWithTag(v.getTag());
                HorizontalScrollView scroll = (HorizontalScrollView) findViewById(R.id.classtype);
                // If the tab's right edge is past the visible area, the strip scrolls right by the
                // overflow plus one tab width. With a width of 1080, scrollX 0, right edge 1200
                // and tab width 200, that is 320 px.
                if (scroll.getWidth() + scroll.getScrollX() < child.getRight()) {
                    scroll.smoothScrollBy(child.getRight() - (scroll.getWidth() + scroll.getScrollX()) + child.getWidth(), 0);
                }
                // If the tab's left edge is before the visible area, the strip scrolls left by the
                // gap plus one tab width.
                if (scroll.getScrollX() > child.getLeft()) {
                    scroll.smoothScrollBy(child.getLeft() - scroll.getScrollX() - child.getWidth(), 0);
                }
                cateLayout.findViewWithTag(v.getTag()).performClick();
                findViewById(R.id.showallcates).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                List<ArrayMap<String, Object>> channels = (List<ArrayMap<String, Object>>) data.get("list");
                channelList = channels;
                if (AppConfig.useNativeCpu) {
                    loadAd(pageNumber);
                } else {
                    int channelId = parseint(channelList.get(selectedIndex).get("channel"));
                    loadCpuView(channelId);
                }
                LinearLayout cateLayout = (LinearLayout) findViewById(R.id.cates);
                cateLayout.removeAllViews();
                LinearLayout allCateLayout = (LinearLayout) findViewById(R.id.allcates);
                allCateLayout.removeAllViews();
                int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
                // Four grid cells fit in a row: screen width minus 60 dp, divided by 4. On a 1080
                // px screen at density 3 that is (1080 - 180) / 4 = 225 px per cell.
                int cellWidth = (width - AppUtils.dp2px(mActivity, 60)) / 4;
                int rows = 0;
                for (int i = 0; i < channels.size(); i++) {
                    View view = View.inflate(mActivity, R.layout.item_news_cate, null);
                    ((TextView) view.findViewById(R.id.name)).setText(tostring(channels.get(i).get("title")));
                    ((TextView) view.findViewById(R.id.name)).setTextSize(i == selectedIndex ? 20 : 16);
                    ((TextView) view.findViewById(R.id.name)).setTextColor(Color.parseColor(i == selectedIndex ? "#323232" : "#848484"));
                    view.findViewById(R.id.tag).setVisibility(i == selectedIndex ? View.VISIBLE : View.INVISIBLE);
                    view.setTag(i);
                    view.setOnClickListener(v -> selectCate(cateLayout, allCateLayout, v));
                    cateLayout.addView(view);
                    LinearLayout myLinearLayout;
                    // Every fourth channel opens a new row tagged layout0, layout1 and so on, and
                    // the others go into the last row. With 6 channels, indices 0 to 3 go into
                    // layout0 and 4 and 5 into layout1.
                    if (i % 4 == 0) {
                        myLinearLayout = new LinearLayout(mActivity);
                        myLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        myLinearLayout.setTag("layout" + rows);
                        allCateLayout.addView(myLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        rows++;
                    } else {
                        myLinearLayout = (LinearLayout) allCateLayout.findViewWithTag("layout" + (rows - 1));
                    }
                    TextView textView = new TextView(mActivity);
                    textView.setText(tostring(channels.get(i).get("title")));
                    textView.setTextSize(14);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setTextColor(Color.parseColor(i == selectedIndex ? "#ffffff" : "#313538"));
                    textView.setBackgroundResource(i == selectedIndex ? R.drawable.home_open_cates_item_sel : R.drawable.home_open_cates_item);
                    textView.setGravity(Gravity.CENTER);
                    // Tagged with the same index as its strip tab, so scrollToCate can find that
                    // tab.
                    textView.setTag(i);
                    textView.setOnClickListener(v -> scrollToCate(cateLayout, v));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, AppUtils.dp2px(mActivity, 43));
                    params.leftMargin = AppUtils.dp2px(mActivity, 6);
                    params.rightMargin = AppUtils.dp2px(mActivity, 6);
                    params.topMargin = AppUtils.dp2px(mActivity, 6);
                    params.bottomMargin = AppUtils.dp2px(mActivity, 6);
                    myLinearLayout.addView(textView, params);
                }
            }
        }, "GET").request("https://news-api.example/api/v2/news/channels/android?catid=2", null);
    }

    /**
     * Loads the coin sound from assets into coinPlayer once. The descriptor is closed after
     * setDataSource, and prepare runs synchronously. On failure the error is printed and the
     * player stays unprepared.
     */
    private void loadCoinSound() {
        try {
            AssetFileDescriptor afd = getAssets().openFd("jinbi.wav");
            coinPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            coinPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTomorrowGetClick(View v) {
        if (!AppConfig.loggedIn) {
            startActivity(WxLoginActivity.class);
        }
    }

    /**
     * Loads the current coin state for the open content page and applies it. The watcher passes
     * true to start a spin right after, and the coin-request error paths pass false.
     */
    public void refreshCoinState(boolean startCountdown) {
        if (!AppConfig.loggedIn || contentActivity == null || contentActivity.isFinishing()) {
            return;
        }
        new HttpRequest(contentActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (contentActivity == null || contentActivity.isFinishing()) {
                    return;
                }
                // A missing single_num means no click limit.
                clickLimit = data.containsKey("single_num") ? parseint(data.get("single_num")) : 0;
                todayCoin = tostring(data.get("today_news_coin"));
                todayTotal = tostring(data.get("today_news_total"));
                if (dialog != null && dialog.isShowing()) {
                    setText(dialog.getWindow(), R.id.count, todayTotal);
                    setText(dialog.getWindow(), R.id.jiangli, "+" + todayCoin);
                }
                applyRewardState(data);
                // Clearing requesting here is what first allows startCountdown on a new page.
                requesting = false;
                if (contentActivity.findViewById(R.id.cpv) != null) {
                    ((CircularProgressView) contentActivity.findViewById(R.id.cpv)).setProgress(0);
                }
                if (suspensionView != null) {
                    setText(suspensionView, R.id.suspension_box_text, data.get("tip"));
                }
                // Until onKnowClick stores weblook_is_first, the intro overlay shows and the
                // floating widget stays disabled; after that the widget is enabled.
                if (AppUtils.isEmpty(LocalStorage.getInstance(contentActivity).getString("weblook_is_first"))) {
                    if (suspensionView != null) {
                        suspensionView.findViewById(R.id.suspension_box).setVisibility(View.VISIBLE);
                        suspensionView.findViewById(R.id.suspension_bg).setVisibility(View.VISIBLE);
                    }
                    if (floatManager != null) {
                        floatManager.setFloatEnabled(false);
                    }
                } else if (floatManager != null) {
                    floatManager.setFloatEnabled(true);
                }
                if (startCountdown) {
                    startCountdown();
                }
            }
        }, "GET").request("https://news-api.example/api/v2/news/coin", null);
    }

    /**
     * Stops the watcher and frees the sound player. Errors during this cleanup are only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            if (coinPlayer != null) {
                coinPlayer.stop();
                coinPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the home-screen buttons, loads the channels and the sound, and starts the watcher at
     * once, so a content page opened from either feed type is picked up.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onLoad(Bundle bundle) {
        findViewById(R.id.all).setOnClickListener(v -> toggleCatesVisibility(v));
        findViewById(R.id.showallcates).setOnClickListener(v -> toggleCatesVisibilityAlt(v));
        findViewById(R.id.close).setOnClickListener(v -> onCloseClick(v));
        findViewById(R.id.go_tixian).setOnClickListener(v -> onTixianClick(v));
        loadChannels();
        loadCoinSound();
        startActivityWatcher();
    }

    /**
     * The status bar is fully transparent, so the topheight spacer is sized to the status bar
     * height to keep content below it.
     */
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.fragment_home);
        setStatusBarFullTransparent(true);
        TextView view = (TextView) findViewById(R.id.topheight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = getStatusBarHeight();
        view.setLayoutParams(params);
    }

    /**
     * Refreshes the profile on every resume, and for a logged-in user the pocket state and user
     * data too. Reward dialogs call it directly on completion to reload the same data.
     */
    @Override
    public void onResume() {
        super.onResume();
        setProfile(AppConfig.userInfo);
        if (AppConfig.loggedIn) {
            loadPocketStatus();
            updateuser();
        }
    }

    /**
     * Adds the intro overlay to the floating container in the content page and wires the floating
     * widget. floatManager must already exist, which is why the watcher runs initFloatManager
     * first; otherwise the exception is caught and printed.
     */
    public void attachSuspensionView(Activity activity) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            suspensionView = inflater.inflate(R.layout.bd_suspension, null, false);
            floatManager.getContainer(activity).addView(suspensionView);
            LinearLayout layout = (LinearLayout) suspensionView.findViewById(R.id.suspension_box);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            // The box is centred vertically: at a height of 2000 px and density 3, (2000 - 345) /
            // 2 = 827 px of top margin.
            int top = (ScreenUtil.getScreenHeight(activity) - AppUtils.dp2px(activity, 115)) / 2;
            params.topMargin = top;
            layout.setLayoutParams(params);
            suspensionView.findViewById(R.id.suspension_bg).setOnClickListener(v -> onSuspensionBgClick(v));
            suspensionView.findViewById(R.id.suspension_box).setOnClickListener(v -> onSuspensionBoxClick(v));
            suspensionView.findViewById(R.id.suspension_box_text).setOnClickListener(v -> onSuspensionTextClick(v));
            suspensionView.findViewById(R.id.suspension_box_know).setOnClickListener(v -> onKnowClick(activity, v));
            floatManager.attach();
            floatManager.setFloatListener(new FloatListener() {
                @Override
                public void onPositionChanged(int x, int y) {
                    // The dragged y position is saved so initFloatManager restores it on the next
                    // page.
                    LocalStorage.getInstance(activity).putString("news_fview_top", tostring(y));
                }

                // A tap sends a logged-out user to login; otherwise it opens the envelope or the
                // coin dialog depending on rewardType.
                @Override
                public void onClick(FloatingMagnetView magnet) {
                    if (!AppConfig.loggedIn) {
                        startActivity(WxLoginActivity.class);
                    } else if (rewardType != 1) {
                        showHongbaoDialog();
                    } else {
                        showCoinDialog();
                    }
                }
            });
            magnetView = floatManager.getFloatView();
            magnetView.findViewById(R.id.news_tip).setOnClickListener(v -> onNewsTipClick(v));
            magnetView.findViewById(R.id.noclick).setOnClickListener(v -> onNoClickClick(v));
            magnetView.findViewById(R.id.tomorrow_get).setOnClickListener(v -> onTomorrowGetClick(v));
            // Logged-out users see the label as a login prompt on the boxed background, since
            // refreshCoinState returns early for them.
            if (!AppConfig.loggedIn) {
                ((TextView) magnetView.findViewById(R.id.tomorrow_get)).setText("登录领金币");
                magnetView.findViewById(R.id.tomorrow_get).setVisibility(View.VISIBLE);
                magnetView.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.parseColor("#00000000"));
                magnetView.findViewById(R.id.tomorrow_get).setBackgroundResource(R.drawable.video_news_box);
            }
            // The animated ring and the two tips are loaded as GIFs, with the decoded resource
            // cached on disk.
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.jindu_hongbao_gif).into((ImageView) magnetView.findViewById(R.id.cpv_hongbao));
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.news_tip).into((ImageView) magnetView.findViewById(R.id.news_tip));
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.point_tip).into((ImageView) magnetView.findViewById(R.id.point_tip));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null profile means logged out: the points show a dash, and the pocket entry leads to
     * login, replacing any listener set by loadPocketStatus.
     */
    @Override
    protected void setProfile(ArrayMap<String, Object> data) {
        try {
            if (data == null) {
                setText(R.id.jinbi, "-");
                setText(R.id.fudai_state, "看资讯 开福袋");
                findViewById(R.id.fudai).setOnClickListener(v -> onLoginClick(v));
            } else {
                setText(R.id.jinbi, data.get("point"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until the watcher has found a content page.
     */
    public FloatManager getFloatManager() {
        return floatManager;
    }

    /**
     * Creates a new floating manager for each content page, pinned to the right edge and disabled
     * until refreshCoinState decides. The top margin comes from the saved y; the first time, it is
     * centred minus 27 dp and saved at once.
     */
    public void initFloatManager(Activity activity) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            floatManager = new FloatManager();
            floatManager.setLayoutRes(R.layout.pull_zixun_jindu);
            floatManager.setEdgeMargin(AppUtils.dp2px(mActivity, 48));
            floatManager.setDraggable(true);
            floatManager.setFloatEnabled(false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            String top = LocalStorage.getInstance(activity).getString("news_fview_top");
            if (AppUtils.isEmpty(top)) {
                // At a height of 2000 px and density 3: (2000 - 378) / 2 - 81 = 730 px.
                int t = (ScreenUtil.getScreenHeight(activity) - AppUtils.dp2px(mActivity, 126)) / 2 - AppUtils.dp2px(mActivity, 27);
                layoutParams.topMargin = t;
                LocalStorage.getInstance(activity).putString("news_fview_top", tostring(t));
            } else {
                layoutParams.topMargin = parseint(top);
            }
            floatManager.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onNewsTipClick(View v) {
    }

    private static void onNoClickClick(View v) {
    }
}
