/*
 * Drives QianDaoDialog, QianDaoActivity, RewardDialog and ShareDialog against the backend, whose
 * signAdv and signVideosNeeded fields choose which path a sign click takes. Tests click the sign
 * button, then read the reward dialog's coin text and the user's balance. Streak tests set
 * signDays and set lastSign to yesterday, so today's click continues the run. The seventh-day
 * payout starts a poll held in QianDaoDialog.pollTimer, and the tests check it is cleared on
 * destroy or after failing answers. Calendar reminders land in FakeCalendarProvider, registered
 * under the calendar authority.
 */
package cn.norlelia.wz.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.activity.LingQuanActivity;
import cn.norlelia.wz.view.activity.QianDaoActivity;
import cn.norlelia.wz.view.activity.TiXianNewActivity;
import config.AppConfig;
import storage.LocalStorage;
import testing.AppTest;
import testing.FakeCalendarProvider;
import top.torlemex.ydcy.R;
import top.torlemex.ydcy.wxapi.WXEntryActivity;

/** The sign-in popup and page, the reward dialog, sharing. */
public class SignInTest extends AppTest {
    private Backend.User user;

    @Before
    public void signIn() {
        signInByPhone("13500000000");
        // The poll test later adds a second account and selects by phone, since this predicate
        // accepts any user.
        user = backend.find(u -> true);
    }

    private Activity popup() {
        Activity a = Robolectric.buildActivity(QianDaoDialog.class).setup().get();
        // The sign button gets its listener only after the popup's data arrives, so the listener
        // marks the popup as ready.
        await(() -> a.findViewById(R.id.qiandao).hasOnClickListeners());
        return a;
    }

    /** Waits for the reward dialog and gives its coin row. */
    private String rewardCoins() {
        // An empty coin text means the dialog is still filling in, so the wait also needs
        // non-empty text.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialog().findViewById(R.id.show_jinbi) != null
                && !text(dialog(), R.id.jinbi).isEmpty());
        return text(dialog(), R.id.jinbi);
    }

    @Test
    public void aDayIsSignedOnceAndPaysItsCoins() {
        Activity a = popup();
        a.findViewById(R.id.qiandao).performClick();
        assertEquals("+30", rewardCoins());
        assertEquals(30, user.coins);
        // A second click on the same day is refused with a toast, and the 30 coins stay as they
        // were.
        a.findViewById(R.id.qiandao).performClick();
        await(() -> "今天已经签过到了".equals(lastToast()));
        assertEquals(30, user.coins);
    }

    @Test
    public void aForcedVideoComesBeforeSigning() {
        // With signAdv set, a video runs before signing; the reward then reads +36 and videos(2)
        // counts one.
        backend.signAdv = 1;
        popup().findViewById(R.id.qiandao).performClick();
        assertEquals("+36", rewardCoins());
        assertEquals(1, user.videos(2));
    }

    @Test
    public void remainingTasksAreDoneFromTheTaskList() {
        // One video is needed first, so the click opens a task list showing 0 of 1 done.
        backend.signVideosNeeded = 1;
        popup().findViewById(R.id.qiandao).performClick();
        Window tasks = dialog();
        assertEquals("(0/1)", text(tasks, R.id.tip));
        ((ViewGroup) tasks.findViewById(R.id.content)).getChildAt(0).performClick();
        await(() -> user.videos(5) == 1);
        // A fresh popup shows 1 of 1, and its button then signs.
        popup().findViewById(R.id.qiandao).performClick();
        assertEquals("(1/1)", text(dialog(), R.id.tip));
        dialog().findViewById(R.id.btn).performClick();
        assertEquals("+36", rewardCoins());
    }

    @Test
    public void aSignRefusedForATaskLeadsToTheTaskScreen() {
        backend.signAdv = 1;
        backend.signVideosNeeded = 1;
        // With both a forced video and an unfinished task, signing is refused, and ok leads to
        // LingQuanActivity for task 13.
        popup().findViewById(R.id.qiandao).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "签到任务未完成".equals(text(dialog(), R.id.title)));
        dialog().findViewById(R.id.ok).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LingQuanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(13, next.getIntExtra("taskid", 0));
    }

    @Test
    public void theSeventhDaysEnvelopeAsksForWeChatThenPaysOut() {
        // Six days ending yesterday make today's sign the seventh in a row, which shows a red
        // envelope of 0.3.
        user.signDays = 6;
        user.lastSign = Backend.today() - 1;
        Activity a = popup();
        a.findViewById(R.id.qiandao).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialog().findViewById(R.id.amount) != null);
        Window envelope = dialog();
        assertEquals("0.3", text(envelope, R.id.amount));
        envelope.findViewById(R.id.btn).performClick();
        // No openid is set yet, so withdrawing asks for WeChat binding first.
        assertTrue(text(dialog(), R.id.message).endsWith("请先绑定提现微信号"));

        user.openid = "wx-openid-9";
        ((BaseActivity) a).updateuser();
        await(() -> Integer.valueOf(1).equals(AppConfig.userInfo.get("has_wechat")));
        envelope.findViewById(R.id.btn).performClick();
        await(() -> "提现申请成功".equals(text(dialog(), R.id.title)) && dialog().findViewById(R.id.showmsg) != null
                && text(dialog(), R.id.showmsg).endsWith("已打款到微信，请查收"), 20);
        // The payout poll is gone once the success text shows, and the envelope's cash has left
        // the balance.
        assertNull(((QianDaoDialog) a).pollTimer);
        assertEquals(0.0, user.cash, 0.001);
        // Pressing channel on this dialog moves on to the sign reward, +90 here.
        dialog().findViewById(R.id.channel).performClick();
        assertEquals("+90", rewardCoins());
    }

    /** Signs the seventh day with WeChat bound and asks for its payout, which the popup then polls. */
    private ActivityController<QianDaoDialog> payout() {
        user.signDays = 6;
        user.lastSign = Backend.today() - 1;
        user.openid = "wx-openid-9";
        // Unlike popup, this keeps the controller so callers can drive the page's lifecycle.
        ActivityController<QianDaoDialog> c = Robolectric.buildActivity(QianDaoDialog.class).setup();
        // updateuser runs at once, so has_wechat is already 1 when the envelope is withdrawn.
        c.get().updateuser();
        await(() -> Integer.valueOf(1).equals(AppConfig.userInfo.get("has_wechat")) && c.get().findViewById(R.id.qiandao).hasOnClickListeners());
        c.get().findViewById(R.id.qiandao).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialog().findViewById(R.id.amount) != null);
        dialog().findViewById(R.id.btn).performClick();
        // Returns only while pollTimer is set, so callers start with a running poll.
        await(() -> "提现申请成功".equals(text(dialog(), R.id.title)) && c.get().pollTimer != null);
        return c;
    }

    @Test
    public void thePayoutPollStopsWithThePageOrAfterTwoFailedAnswers() {
        ActivityController<QianDaoDialog> closed = payout();
        // Destroying the page must cancel the poll and null the field.
        closed.pause().stop().destroy();
        assertNull(closed.get().pollTimer);

        // After a second sign-in the user is looked up by phone, since an always-true predicate no
        // longer picks one account.
        signInByPhone("13500000001");
        user = backend.find(u -> "13500000001".equals(u.phone));
        QianDaoDialog failing = payout().get();
        // An expired token makes each poll answer fail, and pollTimer must end up null.
        user.token = "expired";
        await(() -> failing.pollTimer == null, 20);
    }

    @Test
    public void theRulesShowInATipsDialog() {
        popup().findViewById(R.id.guize).performClick();
        assertEquals("规则说明", text(dialog(), R.id.title));
    }

    @Test
    public void theSignPageSignsAndItsBonusOffersCalendarReminders() {
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        // Two days ending yesterday make today the third in a row, which pays 50 coins.
        user.signDays = 2;
        user.lastSign = Backend.today() - 1;
        user.openid = "wx-openid-9";
        QianDaoActivity page = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        await(() -> page.findViewById(R.id.qiandao).hasOnClickListeners() && Integer.valueOf(1).equals(AppConfig.userInfo.get("has_wechat")));
        page.findViewById(R.id.qiandao).performClick();
        assertEquals("+50", rewardCoins());

        ViewGroup bonuses = page.findViewById(R.id.qiandao_hongbao_content);
        // Three bonus rows load, and the first offers withdrawal.
        await(() -> bonuses.getChildCount() == 3 && "点击提现".equals(text(bonuses.getChildAt(0), R.id.btn)));
        bonuses.getChildAt(0).performClick();
        await(() -> dialog().findViewById(R.id.btn) != null && text(dialog(), R.id.tip).startsWith("预计10秒内到账"));
        dialog().findViewById(R.id.btn).performClick();
        // Permissions are granted on the shadow, then onRequestPermissionsResult is called by hand
        // with request code 1, as no system dialog answers under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> FakeCalendarProvider.rows.stream().anyMatch(r -> "签到领现金提醒".equals(r.getAsString(CalendarContract.Events.TITLE))));
        // The backend marks calendar as true in state once the reminder is reported.
        await(() -> Boolean.TRUE.equals(user.state.get("calendar")));
    }

    /**
     * Reads the text of a TextView under any View, which the bonus rows need.
     */
    private String text(android.view.View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void aRefusedCalendarPermissionIsNotAskedAgain() {
        QianDaoActivity page = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALENDAR}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial is remembered as calendarpre set to "1" in LocalStorage.
        assertEquals("1", LocalStorage.getInstance(app).getString("calendarpre"));
    }

    @Test
    public void theDoubledRewardPaysAgainAndTheBiddingRaiseShowsTheOldValue() {
        popup().findViewById(R.id.qiandao).performClick();
        rewardCoins();
        dialog().findViewById(R.id.fanbei).performClick();
        // Doubling pays 36 more, 30 + 30 + 6 = 66 coins, while the old 30 shows beside it.
        await(() -> user.coins == 30 + 30 + 6 && "+36".equals(rewardCoins()));
        assertEquals("金币:30", text(dialog(), R.id.jinbi_old));
    }

    @Test
    public void theRewardDialogClosesAfterThreeSecondsWithAnInterstitial() {
        Activity a = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        // A one-slot array lets the anonymous listener record the call.
        boolean[] done = {false};
        RewardDialog.getInstance().requestAndShow(a, 0, 10, 0, 0, "", "", new RewardDialog.RewardListener() {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        Window w = dialog();
        // The clock is advanced past three seconds before channel is pressed, and onComplete must
        // have run.
        advance(3100);
        w.findViewById(R.id.channel).performClick();
        assertTrue(done[0]);
    }

    @Test
    public void theProgressImageOpensTheWithdrawalPage() {
        Activity a = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        // A null listener is passed; the progress image still gets a click handler, awaited before
        // the click.
        RewardDialog.getInstance().requestAndShow(a, 0, 10, 0, 0, "", "", null);
        await(() -> dialog().findViewById(R.id.jindu_img).hasOnClickListeners());
        dialog().findViewById(R.id.jindu_img).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TiXianNewActivity.class.getName(), next.getComponent().getClassName());
    }

    private String clip() {
        android.content.ClipData c = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // getPrimaryClip is null until something is copied, so an empty string is returned then.
        return c == null ? "" : c.getItemAt(0).getText().toString();
    }

    @Test
    public void shareSendsTheInviteToWeChatAndCopiesTheLink() {
        installWeChat();
        Activity share = Robolectric.buildActivity(ShareDialog.class).setup().get();
        // performClick returns false until a listener is attached, so the condition keeps clicking
        // until the copy runs and the clip ends with the invite link for uid 10001.
        await(() -> share.findViewById(R.id.lianjie).performClick() && clip().endsWith("invite?u=10001"));
        // Earlier intents are cleared so the peek below only sees what the WeChat button starts.
        shadowOf(app).clearNextStartedActivities();
        await(() -> {
            // The click is repeated on each poll until the share starts an activity.
            share.findViewById(R.id.wechat).performClick();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        assertEquals(WXEntryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The share records its source in AppConfig.shareSource.
        assertEquals("qmxx251030_share", AppConfig.shareSource);
    }
}
