/*
 * Exercises TiXianNewActivity's coin and red-envelope withdrawals, the records page and the
 * browse-task pages. The signed-in user has an openid set, so the backend reports WeChat as bound.
 * Each test sets the user's coins or cash, opens the page with an act extra, and drives tiles,
 * buttons and dialogs, checking both the shown text and the user's balance. Time-dependent paths
 * are moved forward by shifting Backend's clock or the page's static install time. close undoes
 * the clock shift and tears the page down.
 */
package cn.norlelia.wz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import cn.norlelia.wz.view.dialog.QianDaoDialog;
import config.AppConfig;
import testing.AppTest;
import top.torlemex.ydcy.R;

/** The withdrawal page, the records and the browse tasks. */
public class WithdrawTest extends AppTest {
    private Backend.User user;
    private TiXianNewActivity page;
    /**
     * Kept so close can take the page opened by open through pause, stop and destroy.
     */
    private ActivityController<TiXianNewActivity> controller;

    @Before
    public void signIn() {
        signInByPhone("13300000000");
        user = backend.find(u -> true);
        // An openid makes the backend report has_wechat as 1, which open waits for.
        user.openid = "wx-openid-7";
    }

    @After
    public void close() {
        Backend.clockOffsetMillis = 0;
        // Only pages built through open are torn down here; activities that tests build directly
        // are left as they are.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open(String act) {
        controller = Robolectric.buildActivity(TiXianNewActivity.class, new Intent(app, TiXianNewActivity.class).putExtra("act", act)).setup();
        page = controller.get();
        // The coin page and the red-envelope page keep their tiles in different lists, so the wait
        // watches the one that act selects.
        int list = "jinbi".equals(act) ? R.id.tx_jinbi_list : R.id.tx_hongbao_list_top;
        // Integer.valueOf(1).equals stays false while has_wechat is missing or not an Integer 1,
        // and it throws no NullPointerException.
        await(() -> ((ViewGroup) page.findViewById(list)).getChildCount() > 0 && AppConfig.userInfo != null
                && Integer.valueOf(1).equals(AppConfig.userInfo.get("has_wechat")));
    }

    /** Picks the amount tile of the red-envelope list at this place and withdraws it. */
    private void withdrawCash(int tile) {
        // findViewWithTag compares with equals, so the boxed int matches a tile tagged with the
        // same Integer.
        page.findViewById(R.id.tx_hongbao_top).findViewWithTag(tile).performClick();
        page.findViewById(R.id.tx_hongbao_btn_top).performClick();
    }

    private String awaitDialogText(int id) {
        // The dialog can exist before its layout holds the wanted view, so both are awaited before
        // the text is read.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialog().findViewById(id) != null);
        return text(dialog(), id);
    }

    @Test
    public void aCoinWithdrawalTakesTheBalanceDownOnceAndIsPaidOut() {
        user.coins = 5000;
        open("jinbi");
        assertEquals("≈0.5元", text(page, R.id.jinbi_to_money));
        page.findViewById(R.id.tx_jinbi_btn).performClick();
        assertEquals("提现申请成功", awaitDialogText(R.id.title));
        // 5000 coins show as about 0.5, and paying 0.3 takes 5000 − 2000 = 3000 coins, the same
        // rate; the balance drops only once.
        assertEquals("0.3", text(dialog(), R.id.money));
        assertEquals(2000, user.coins);
        await(() -> text(dialog(), R.id.showmsg).endsWith("已打款到微信，请查收"), 20);

        // A second request is refused with a one-time message, and the balance stays at 2000.
        page.findViewById(R.id.tx_jinbi_btn).performClick();
        await(() -> "新人专享仅可提现一次".equals(awaitDialogText(R.id.message)));
        assertEquals(2000, user.coins);
    }

    @Test
    public void tooFewCoinsOfferTheSpeedUpVideo() {
        open("jinbi");
        page.findViewById(R.id.tx_jinbi_btn).performClick();
        await(() -> awaitDialogText(R.id.message).startsWith("金币不足"));
        // Taking the offer plays the speed-up video, which pays 1200 coins.
        dialog().findViewById(R.id.ok).performClick();
        await(() -> dialog().findViewById(R.id.jinbi) != null && "+1200".equals(text(dialog(), R.id.jinbi)));
        assertEquals(1200, user.coins);
    }

    @Test
    public void aCoinTileNeedingATaskLeadsToIt() {
        user.coins = 20000;
        open("jinbi");
        // Coin tile 1 needs a task first; its dialog leads to LingQuanActivity with taskid 13.
        page.findViewById(R.id.tx_jinbi).findViewWithTag(1).performClick();
        page.findViewById(R.id.tx_jinbi_btn).performClick();
        await(() -> "还差一步".equals(awaitDialogText(R.id.title)));
        dialog().findViewById(R.id.ok).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LingQuanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(13, next.getIntExtra("taskid", 0));
    }

    @Test
    public void aSignTileLeadsToSigningAndALevelTileToTheTasks() {
        user.cash = 10;
        open("hongbao");
        // Red-envelope tile 1 needs a sign-in streak and leads to the sign popup; tile 2 needs
        // game levels and leads to the task list.
        withdrawCash(1);
        await(() -> "连续签到3天可提现".equals(awaitDialogText(R.id.message)));
        dialog().findViewById(R.id.ok).performClick();
        assertEquals(QianDaoDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        withdrawCash(2);
        await(() -> "需过20关游戏并领取过关红包".equals(awaitDialogText(R.id.message)));
        dialog().findViewById(R.id.ok).performClick();
        assertEquals(LingQuanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTopTileOffersATaskOrHalfNow() {
        user.cash = 10;
        open("hongbao");
        withdrawCash(3);
        // The first dialog for tile 3 has its button and close but no amount view; closing it
        // brings up a second dialog showing the full 10.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialog().findViewById(R.id.btn) != null
                && dialog().findViewById(R.id.txje) == null && dialog().findViewById(R.id.close) != null);
        dialog().findViewById(R.id.close).performClick();
        assertEquals("10元", text(dialog(), R.id.txje));
        dialog().findViewById(R.id.btn).performClick();
        // Taking half pays 5.0 and leaves 10 − 5 = 5 in cash.
        await(() -> "5.0".equals(awaitDialogText(R.id.money)));
        assertEquals(5, user.cash, 0.001);
    }

    @Test
    public void aSmallBalanceIsRefused() {
        open("hongbao");
        // No cash is set and no tile is chosen, so the button is refused for a low balance.
        page.findViewById(R.id.tx_hongbao_btn_top).performClick();
        await(() -> "红包余额不足".equals(awaitDialogText(R.id.message)));
    }

    @Test
    public void theTrialVideoPaysToWeChatAfterAMinuteInTheApp() {
        open("jinbi");
        // The trial-video entry becomes visible only after the page has loaded.
        await(() -> page.findViewById(R.id.tixianshiwan).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.tixianshiwan).performClick();
        await(() -> "0.3".equals(awaitDialogText(R.id.jine)));
        View start = dialog().findViewById(R.id.btn);
        start.performClick();
        await(() -> {
            // The install waits until a trial key is in state, meaning the trial was started; the
            // dialog must then move to the WeChat payout step.
            if (!user.state.keySet().stream().anyMatch(k -> k.startsWith("trial"))) return false;
            install("com.example.trial");
            return "还差一步，微信打款".equals(text(dialog(), R.id.titile));
        });
        dialog().findViewById(R.id.btn).performClick();
        page.onPause();
        // installTime is static, and moving it back 61 seconds between pause and resume makes the
        // resume check see a minute in the app.
        TiXianNewActivity.installTime -= 61000;
        page.onResume();
        await(() -> "恭喜获得".equals(awaitDialogText(R.id.title)));
        assertEquals(1, user.cashouts.size());
    }


    @Test
    public void recordsListTheWithdrawals() {
        user.coins = 5000;
        open("jinbi");
        page.findViewById(R.id.tx_jinbi_btn).performClick();
        // Waiting for the money view makes sure the withdrawal is recorded before the records page
        // loads.
        awaitDialogText(R.id.money);
        page.findViewById(R.id.tixian_jilu).performClick();
        Activity records = startNext();
        ViewGroup rows = records.findViewById(R.id.content);
        // One withdrawal gives one row, showing its 0.3.
        await(() -> rows.getChildCount() == 1);
        assertEquals("0.3元", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.money)).getText().toString());
    }


    @Test
    public void aBrowseTaskCountsTapsAndPaysOnceItsTimeIsReached() {
        Activity list = Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class).putExtra("act", "kankan")).setup().get();
        ViewGroup rows = list.findViewById(R.id.content);
        await(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        // The row starts the detail page for result; that intent builds the task page so its
        // result can be handed back.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        KanKanDetailActivity task = Robolectric.buildActivity(KanKanDetailActivity.class, open).setup().get();
        await(() -> "浏览满30秒可领50金币".equals(text(task.getWindow(), R.id.tip)));
        // Closing before the time is up shows this confirmation, whose ok button is pressed before
        // the browsing steps below.
        task.findViewById(R.id.close).performClick();
        assertEquals("您的任务即将完成，确定要返回吗？", text(dialog(), R.id.msg));
        dialog().findViewById(R.id.ok).performClick();

        advance(10_000);
        // The backend clock moves 31 seconds ahead, past the 30 seconds in the tip, and four taps
        // five seconds apart give the page activity to count.
        Backend.clockOffsetMillis = 31_000;
        for (int i = 0; i < 4; i++) {
            tap(task.findViewById(R.id.webview));
            advance(5_000);
        }
        await(() -> "今日已完成，明天可再领".equals(text(task.getWindow(), R.id.tip)));
        assertEquals(50, user.coins);
        task.findViewById(R.id.close).performClick();
        // The task's result intent is fed back to the list, which shows the 50-coin reward with
        // its doubling button visible.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(task).getResultIntent());
        await(() -> dialog().findViewById(R.id.jinbi) != null && "+50".equals(text(dialog(), R.id.jinbi)));
        assertTrue(dialog().findViewById(R.id.fanbei).getVisibility() == View.VISIBLE);
    }
}
