/*
 * Covers LingQuanActivity's task rows and the flows each row starts, plus the red-packet group,
 * takeaway, follow-page and promoted-app screens. Tests open the list, find a row by its title,
 * click it, and wait for the reward dialog or a toast. Results are read back from the shared user
 * object that the backend changes. Flows that depend on time or on installed packages shift the
 * backend clock or the activity's static timestamps, and install or remove packages from inside
 * await conditions. Static switches changed here are put back in reset after each test.
 */
package cn.norlelia.wz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alliance.ssp.ad.api.SAAllianceAdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import cn.norlelia.wz.view.dialog.QianDaoDialog;
import testing.AppTest;
import top.torlemex.ydcy.R;

/** The task list and the task screens it opens. */
public class TaskListTest extends AppTest {
    private Backend.User user;
    /**
     * Set by open and read by row, so row must only be called after open.
     */
    private LingQuanActivity list;

    @Before
    public void signIn() {
        signInByPhone("13400000000");
        // find takes a user the predicate accepts, and this one accepts any; the tests rely on it
        // being the account just signed in.
        user = backend.find(u -> true);
    }

    @After
    public void reset() {
        // Both are static, so values set by one test would carry into the next if not reset here.
        SAAllianceAdSdk.viewerClicks = false;
        Backend.clockOffsetMillis = 0;
    }

    private LingQuanActivity open(Intent intent) {
        list = Robolectric.buildActivity(LingQuanActivity.class, intent).setup().get();
        await(() -> ((ViewGroup) list.findViewById(R.id.content)).getChildCount() > 0);
        return list;
    }

    /** The row of the task with this title. */
    private View row(String title) {
        // Task rows and the sign row keep their caption in different views, so both views are
        // checked. Every row must have both views, or getText fails on null.
        ViewGroup content = list.findViewById(R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView t = content.getChildAt(i).findViewById(R.id.title);
            TextView s = content.getChildAt(i).findViewById(R.id.qiandao_title);
            if (title.equals(t.getText().toString()) || title.equals(s.getText().toString())) return content.getChildAt(i);
        }
        // Failing here keeps a renamed or missing task from surfacing later as a null click.
        throw new AssertionError("no task " + title);
    }

    private void awaitReward(String coins) {
        // The reward dialog is recognized by its show_jinbi view before the coin text is compared;
        // every part is re-read on each poll because a newer dialog can replace the latest one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialog().findViewById(R.id.show_jinbi) != null
                && coins.equals(text(dialog(), R.id.jinbi)));
    }


    @Test
    public void theSignRowOpensThePopup() {
        open(new Intent(app, LingQuanActivity.class));
        row("每日签到").performClick();
        // The sign row does not sign in place; it starts the QianDaoDialog activity.
        assertEquals(QianDaoDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRewardedVideoTaskPays() {
        open(new Intent(app, LingQuanActivity.class));
        row("看激励视频").performClick();
        awaitReward("+120");
        // The delta absorbs floating-point error in the expected cash sum.
        assertEquals(0.05 + 0.01, user.cash, 0.001);
    }

    @Test
    public void aVideoAndTryTaskPaysForItsVideoTicket() {
        open(new Intent(app, LingQuanActivity.class));
        row("看视频并试玩").performClick();
        // The task first shows an offer dialog with its amount; its button starts the video and
        // try flow.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "+300".equals(text(dialog(), R.id.jine)));
        dialog().findViewById(R.id.btn).performClick();
        awaitReward("+360");
        // TaskRoutesView.done looks for the key "task13@" plus today's day in user.state, so this
        // proves the backend marked task 13 finished today.
        assertTrue(TaskRoutesView.done(user, 13));
    }

    @Test
    public void withoutAVideoTicketTheTaskIsRefused() {
        // The taskid extra opens task 13's offer directly, without a row click.
        open(new Intent(app, LingQuanActivity.class).putExtra("taskid", 13));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "+300".equals(text(dialog(), R.id.jine)));
        // Changing the token after the offer is shown makes the next backend call fail, which the
        // screen reports as a toast.
        user.token = "expired";
        dialog().findViewById(R.id.btn).performClick();
        await(() -> "请按要求完成任务".equals(lastToast()));
    }

    @Test
    public void aFinishedReadingTaskIsClaimedOnce() {
        // Today's reading counter is seeded before the list loads, so the row is already claimable
        // when it appears.
        user.state.put("news" + Backend.today(), 5);
        open(new Intent(app, LingQuanActivity.class));
        row("新闻浏览").performClick();
        awaitReward("+200");
        // The row is looked up again after the claim and must read as done, so a second claim is
        // not offered.
        await(() -> "已完成".equals(((TextView) row("新闻浏览").findViewById(R.id.btn)).getText().toString()));
    }

    @Test
    public void theVideoDownloadTrialPaysItsBudgetAfterAMinuteInTheApp() {
        SAAllianceAdSdk.viewerClicks = true;
        open(new Intent(app, LingQuanActivity.class).putExtra("taskid", 27));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "+500".equals(text(dialog(), R.id.jine)));
        dialog().findViewById(R.id.btn).performClick();
        await(() -> {
            // The install happens inside the poll, only once a click key is in state and before
            // any down27 key exists, so the package arrives after the click was recorded.
            if (user.state.keySet().stream().anyMatch(k -> k.startsWith("click")) && !user.state.containsKey("down27")) install("com.example.game");
            return ShadowAlertDialog.getLatestAlertDialog() != null && dialog().findViewById(R.id.jinbi_tag) != null
                    && "金币:500".equals(text(dialog(), R.id.jinbi_tag));
        });
        dialog().findViewById(R.id.btn).performClick();
        assertEquals("com.example.game", shadowOf(app).getNextStartedActivity().getPackage());
        await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The backend clock jumps 61 seconds, past the one-minute trial, and the pause and resume
        // make the list check the trial again.
        Backend.clockOffsetMillis = 61000;
        list.onPause();
        list.onResume();
        awaitReward("+600");
        assertEquals(100 + 500 + 100, user.coins);
    }

    @Test
    public void theOneMinuteTrialAsksForTheRestThenPays() {
        open(new Intent(app, LingQuanActivity.class));
        row("试玩APP").performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "+600".equals(text(dialog(), R.id.jine)));
        dialog().findViewById(R.id.btn).performClick();
        await(() -> {
            // Installing waits until packageReceiver is non-null, so the install broadcast reaches
            // a registered receiver.
            if (list.packageReceiver != null) install("com.example.trial");
            return ShadowAlertDialog.getLatestAlertDialog() != null && "还差一步◎即可领奖".equals(text(dialog(), R.id.title));
        });
        // Removing both the package and its launcher entry makes the launch lookup fail, which the
        // dialog reports with a toast.
        shadowOf(app.getPackageManager()).removePackage("com.example.trial");
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.trial"), "com.example.trial");
        dialog().findViewById(R.id.btn).performClick();
        assertEquals("找不到该APP，请勿卸载", lastToast());
        install("com.example.trial");
        dialog().findViewById(R.id.btn).performClick();
        // startTime is static, so moving it back 61 seconds makes the trial look a minute old on
        // the next onResume.
        LingQuanActivity.startTime -= 61000;
        list.onResume();
        awaitReward("+720");
    }

    @Test
    public void theRegisterTrialAsksForUsageAccessFirst() {
        open(new Intent(app, LingQuanActivity.class).putExtra("taskid", 30));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "+600".equals(text(dialog(), R.id.jine)));
        // Usage-stats access is set to ignored, so the start click shows a permission dialog
        // instead of the trial.
        shadowOf((android.app.AppOpsManager) app.getSystemService("appops")).setMode("android:get_usage_stats", android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);
        dialog().findViewById(R.id.btn).performClick();
        assertEquals("开启系统权限", text(dialog(), R.id.title));
        dialog().findViewById(R.id.btn).performClick();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void theAlipayTaskOpensItsLinkOrAsksForTheApp() {
        open(new Intent(app, LingQuanActivity.class));
        row("支付宝领红包").performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so the second attempt starts
        // from an empty queue.
        assertEquals("alipays", shadowOf(app).getNextStartedActivity().getData().getScheme());
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent
        // nothing resolves, which the row turns into its install-the-app toast.
        shadowOf(app).checkActivities(true);
        row("支付宝领红包").performClick();
        await(() -> "请先安装支付宝App".equals(lastToast()));
    }

    @Test
    public void theRedPacketGroupClaimsAPacketOnce() {
        Activity group = Robolectric.buildActivity(HongBaoActivity.class).setup().get();
        ViewGroup content = group.findViewById(R.id.content);
        await(() -> content.getChildCount() == 6);
        content.findViewWithTag("hongbao_1").performClick();
        awaitReward("+40");
        // Waits until the packet has lost its listener or its 40 coins have landed, so the second
        // click does not race the first claim.
        await(() -> !content.findViewWithTag("hongbao_1").hasOnClickListeners() || user.coins == 40);
        content.findViewWithTag("hongbao_2").performClick();
        awaitReward("+60");
        assertEquals(40 + 50 + 10, user.coins);
    }

    @Test
    public void theTakeawayCodeIsSaved() {
        Activity takeaway = Robolectric.buildActivity(WaiMaiActivity.class).setup().get();
        await(() -> takeaway.findViewById(R.id.save_ewm).hasOnClickListeners() && ((ImageView) takeaway.findViewById(R.id.ewm)).getDrawable() != null);
        takeaway.findViewById(R.id.save_ewm).performClick();
        assertEquals("保存成功", lastToast());
        // Saving writes exactly one image into the app's external pictures folder.
        assertEquals(1, app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles().length);
    }

    @Test
    public void theFollowPageOpensLinksAndDownloadsFiles() {
        Activity page = Robolectric.buildActivity(WebDouYinActivity.class).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webview);
        await(() -> "https://www.douyin.example/follow?u=10001".equals(shadowOf(web).getLastLoadedUrl()));
        // The JavaScript bridge is fetched by the name the page registered and called by
        // reflection, as its class is not referenced here.
        Object bridge = shadowOf(web).getJavascriptInterface("flssdk");
        try {
            bridge.getClass().getMethod("openBrowser", String.class).invoke(bridge, "snssdk1128://user/profile/1");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // advance runs before the started intent is read, so a launch that openBrowser posts for
        // later is also seen.
        advance(10);
        assertEquals("snssdk1128", shadowOf(app).getNextStartedActivity().getData().getScheme());
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/app.apk", "", "", "application/vnd.android.package-archive", 10);
        assertEquals(1, shadowOf((android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void thePromotedAppDownloadsInstallsAndShowsInstalledOnReturn() {
        Intent intent = new Intent(app, DaoliuActivity.class).putExtra("name", "好玩游戏")
                .putExtra("downloadUrl", backend.picture("app")).putExtra("uninstallPkg", "com.example.promoted");
        org.robolectric.android.controller.ActivityController<DaoliuActivity> page = Robolectric.buildActivity(DaoliuActivity.class, intent).setup();
        page.get().findViewById(R.id.iv_xiazai).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // After the download, the page starts an installer intent with the APK MIME type, and the
        // button changes to its install prompt.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        assertEquals("点击安装", ((TextView) page.get().findViewById(R.id.iv_xiazai)).getText().toString());
        install("com.example.promoted");
        // The package is installed while the page is paused; on resume the button must read as
        // installed.
        page.pause().resume();
        assertEquals("安装完成", ((TextView) page.get().findViewById(R.id.iv_xiazai)).getText().toString());
    }
}
