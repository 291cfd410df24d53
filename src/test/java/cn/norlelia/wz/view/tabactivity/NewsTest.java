package cn.norlelia.wz.view.tabactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.Backend;
import backend.NewsRoutes;
import cn.norlelia.wz.view.activity.VideoActivity;
import cn.norlelia.wz.view.activity.bdnews.BdNewsListActivity;
import cn.norlelia.wz.view.activity.bdnews.RefreshAndLoadMoreView;
import testing.AppTest;
import top.torlemex.ydcy.R;

/** The home news feed with its reading ring, the news task screen and the video task screen. */
public class NewsTest extends AppTest {
    private Backend.User user;

    @Before
    public void signIn() {
        // Every media source reports a 500 ms duration with no preparation delay, so a video
        // played in a test reaches its end almost at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        signInByPhone("13000000000");
        // The predicate accepts any user, so this relies on the user just signed in being the one
        // find returns.
        user = backend.find(u -> true);
    }

    /**
     * Controllers in the order they were opened; close() walks this list after each test.
     */
    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Opens a screen; it is closed after the test, which stops its watchers. */
    private <T extends Activity> T open(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        opened.add(c);
        return c.get();
    }

    @After
    public void close() {
        // These are statics, so they outlive the test instance and must be put back here, or the
        // next test would start with this test's clock offset and ring length.
        Backend.clockOffsetMillis = 0;
        NewsRoutes.ringSeconds = 10;
        // Pause, stop and destroy follow the real lifecycle order, and destroying is what stops
        // the screens' watchers.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }


    /** Opens the landing page the app asked for, as the system would. */
    private ActivityController<AppActivity> landing() {
        // The app starts the landing page asynchronously, so wait until an intent is queued;
        // getNextStartedActivity then takes it off the queue.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    private TabHomeSdkActivity home() {
        TabHomeSdkActivity home = open(TabHomeSdkActivity.class);
        // The home feed is a RefreshAndLoadMoreView, and its rows live in the inner ListView.
        ListView list = ((RefreshAndLoadMoreView) home.findViewById(R.id.baidu_content)).getListView();
        await(() -> list.getCount() > 0);
        // Builds the first row's view and clicks it, which opens the article and makes the app
        // start the landing page.
        list.getAdapter().getView(0, null, list).performClick();
        return home;
    }


    @Test
    public void aRingTurnedOnAnArticlePaysCoinsUntilTheDailyLimit() {
        // With a zero-second ring, the ring on the article finishes at once and pays its 10 coins
        // without waiting.
        NewsRoutes.ringSeconds = 0;
        TabHomeSdkActivity home = home();
        ActivityController<AppActivity> page = landing();
        await(() -> user.coins == 10 && "金币+10".equals(text(page.get(), R.id.bonus)));

        // Puts today's ring count at 10, which is the daily limit. refreshCoinState makes the home
        // screen fetch the state again, so the landing page switches to its come-back-tomorrow
        // label.
        user.state.put("ring" + Backend.today(), 10);
        home.refreshCoinState(false);
        await(() -> "明天再领".equals(text(page.get(), R.id.tomorrow_get)));
    }

    @Test
    public void theFloatingWidgetShowsTheRulesOrOpensTheRedEnvelope() {
        TabHomeSdkActivity home = home();
        ActivityController<AppActivity> page = landing();
        // The watcher's first state answer lands before the state changes, so it can't undo the change.
        await(() -> home.getFloatManager() != null && "0/3".equals(text(page.get(), R.id.hb_target)));
        // At 0 of 3 rings, the floating widget opens the rules dialog, which shows the count 0.
        tap(home.getFloatManager().getFloatView());
        assertEquals("0", text(dialog(), R.id.count));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Three rings meet the 0/3 target. After a refresh, the red envelope shows on the page,
        // and the widget then opens the envelope dialog instead of the rules.
        user.state.put("ring" + Backend.today(), 3);
        home.refreshCoinState(false);
        await(() -> page.get().findViewById(R.id.cpv_hongbao).getVisibility() == View.VISIBLE);
        tap(home.getFloatManager().getFloatView());
        dialog().findViewById(R.id.open).performClick();
        await(() -> "+60".equals(text(dialog(), R.id.jinbi)));
        // Opening the envelope pays 60 coins and adds 0.1 + 0.02 to the user's cash, checked to
        // within 0.001.
        assertEquals(0.1 + 0.02, user.cash, 0.001);
    }

    @Test
    public void theLuckyBagOpensOnceAndThenCountsDown() {
        TabHomeSdkActivity home = open(TabHomeSdkActivity.class);
        await(() -> "点击开启福袋".equals(text(home, R.id.fudai_state)));
        home.findViewById(R.id.fudai).performClick();
        // Two simulated seconds let the bag finish opening before the reward dialog is checked.
        advance(2000);
        await(() -> "+100".equals(text(dialog(), R.id.jinbi)));
        // Calling onResume directly makes the screen query the bag state again, so its label turns
        // into the countdown.
        home.onResume();
        await(() -> text(home, R.id.fudai_state).startsWith("看资讯 "));
        home.findViewById(R.id.fudai).performClick();
        // The remaining time is accepted with either prefix, because it may have just ticked below
        // the full amount.
        assertTrue(text(dialog(), R.id.time).startsWith("29:") || text(dialog(), R.id.time).startsWith("30:"));
    }

    @Test
    public void leavingAnArticleReportsTheArticlesRead() {
        home();
        ActivityController<AppActivity> page = landing();
        advance(1000);
        await(() -> page.get().findViewById(R.id.cpv) != null);
        ((ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0)).getClass();
        // Pressing the next-article button and then destroying the page should record one article
        // read under today's news key.
        clickText(page.get().getWindow().getDecorView(), "下一篇");
        page.pause().stop().destroy();
        await(() -> Integer.valueOf(1).equals(user.state.get("news" + Backend.today())));
    }

    /**
     * Depth-first search for a TextView whose text equals the given text, returning whether the
     * click was handled. A matching view without a click handler returns false, and the parent's
     * loop goes on to its next child.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void theNewsTaskCountsAnArticleReadForItsTime() {
        BdNewsListActivity news = open(BdNewsListActivity.class);
        await(() -> text(news, R.id.pro_rw_text).contains("已看0篇"));
        ViewGroup feed = news.findViewById(R.id.baidu_content);
        // The feed is nested two levels deep. Wait until the inner container holds item views
        // before clicking the first one.
        await(() -> feed.getChildCount() > 0 && ((ViewGroup) ((ViewGroup) feed.getChildAt(0)).getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) ((ViewGroup) feed.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        ActivityController<AppActivity> page = landing();
        await(() -> page.get().findViewById(R.id.pro_cpv) != null);
        // Advances simulated time past the reading time the task counts, then waits for the task
        // screen's label to show one article read.
        advance(11_000);
        await(() -> text(news, R.id.pro_rw_text).contains("已看1篇"));
    }

    @Test
    public void theVideoTaskCountsAVideoWatchedToTheEnd() {
        VideoActivity videos = open(VideoActivity.class);
        ViewGroup feed = videos.findViewById(R.id.baidu_content);
        await(() -> feed.getChildCount() > 0 && ((ViewGroup) ((ViewGroup) feed.getChildAt(0)).getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) ((ViewGroup) feed.getChildAt(0)).getChildAt(0)).getChildAt(2).performClick();
        ActivityController<AppActivity> page = landing();
        await(() -> text(page.get(), R.id.pro_rw_text).contains("已看0个"));
        // Pressing play lets the 500 ms video set up in signIn run to its end, so the task screen
        // counts one video watched.
        clickText(page.get().getWindow().getDecorView(), "▶ 播放");
        await(() -> text(videos, R.id.pro_rw_text).contains("已看1个"));
    }

    @Test
    public void aChannelTabReloadsTheFeedAndADislikedItemGoes() {
        TabHomeSdkActivity home = open(TabHomeSdkActivity.class);
        ListView list = ((RefreshAndLoadMoreView) home.findViewById(R.id.baidu_content)).getListView();
        await(() -> list.getCount() > 0);
        ViewGroup cates = home.findViewById(R.id.cates);
        // The third tab selects a channel whose items have titles starting with that channel's
        // prefix.
        cates.getChildAt(2).performClick();
        await(() -> ((com.baidu.mobads.sdk.api.IBasicCPUData) list.getAdapter().getItem(0)).getTitle().startsWith("频道1002"));
        // Builds every row's view once before the count is taken.
        for (int i = 0; i < list.getCount(); i++) list.getAdapter().getView(i, null, list);
        int before = list.getCount();
        list.getAdapter().getView(0, null, list).findViewById(R.id.dislike).performClick();
        // A dislike on the first row removes exactly one item from the list.
        assertEquals(before - 1, list.getCount());
    }

    @Test
    public void aChannelSwitchReplacesTheFeedView() {
        // On both screens, switching channel must leave exactly one child in the feed container,
        // meaning the old view was replaced rather than added to.
        for (Activity a : new Activity[]{open(VideoActivity.class), open(BdNewsListActivity.class)}) {
            ViewGroup feed = a.findViewById(R.id.baidu_content);
            await(() -> feed.getChildCount() > 0 && ((ViewGroup) a.findViewById(R.id.cates)).getChildCount() > 1);
            ((ViewGroup) a.findViewById(R.id.cates)).getChildAt(1).performClick();
            assertEquals(1, feed.getChildCount());
        }
        // With use_native_cpu off and a fresh sign-in, the home screen uses the template
        // container, baidu_content_template, instead of the native list.
        backend.switches.put("use_native_cpu", 0);
        signInByPhone("13000000000");
        TabHomeSdkActivity home = open(TabHomeSdkActivity.class);
        ViewGroup web = home.findViewById(R.id.baidu_content_template);
        await(() -> web.getChildCount() > 0 && ((ViewGroup) home.findViewById(R.id.cates)).getChildCount() > 2);
        ((ViewGroup) home.findViewById(R.id.cates)).getChildAt(2).performClick();
        assertEquals(1, web.getChildCount());
    }

    @Test
    public void theGuideOnceDismissedShowsTheFloatingWidget() {
        TabHomeSdkActivity home = home();
        ActivityController<AppActivity> page = landing();
        await(() -> text(page.get(), R.id.suspension_box_text).startsWith("阅读资讯"));
        assertEquals(View.GONE, home.getFloatManager().getFloatView().getVisibility());
        page.get().findViewById(R.id.suspension_box_know).performClick();
        assertEquals(View.VISIBLE, home.getFloatManager().getFloatView().getVisibility());
        // Dismissing the guide stores weblook_is_first as "1" in local storage.
        assertEquals("1", storage.LocalStorage.getInstance(app).getString("weblook_is_first"));
    }
}
