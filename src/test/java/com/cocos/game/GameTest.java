/*
 * Tests the game shell, MainActivity, by calling JsbBridge.callByScript the way the game script
 * would. Each test then checks what the app sends back through JsbBridge.sent, which screens it
 * starts, and which dialogs, toasts and backend user state follow. start clears static state that
 * would otherwise carry over between tests. signedInGame signs in, builds the activity, sends
 * init, and waits until the task list has loaded and the trial offer dialog shows its +600 amount.
 * Most tests begin from that dialog.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cocos.lib.JsbBridge;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import cn.norlelia.wz.view.WxLoginActivity;
import cn.norlelia.wz.view.activity.DetailActivity;
import cn.norlelia.wz.view.activity.InfoActivity;
import cn.norlelia.wz.view.activity.LingQuanActivity;
import cn.norlelia.wz.view.activity.TiXianNewActivity;
import cn.norlelia.wz.view.activity.ZhuanPanActivity;
import cn.norlelia.wz.view.dialog.QianDaoDialog;
import config.AppConfig;
import storage.LocalStorage;
import testing.AppTest;
import top.torlemex.ydcy.R;

/** The game shell: each script message, the game's tasks and its trial. */
public class GameTest extends AppTest {
    private Backend.User user;
    private ActivityController<MainActivity> game;

    @Before
    public void start() {
        // These are statics shared across tests: the record of sent messages, the trial-running
        // flag and the trial's package.
        JsbBridge.sent.clear();
        AppConfig.shiwanRunning = false;
        MainActivity.shiWanThreeInsertpackage = "";
    }

    private MainActivity signedInGame() {
        // Clears earlier dialogs, so the await below can only be satisfied by a dialog from this
        // sign-in.
        ShadowAlertDialog.reset();
        signInByPhone("13100000000");
        user = backend.find(u -> true);
        game = Robolectric.buildActivity(MainActivity.class).setup();
        JsbBridge.callByScript("init", "");
        // the trial task due today is offered once the data has come
        await(() -> game.get().tasklist != null && ShadowAlertDialog.getLatestAlertDialog() != null && "+600".equals(text(dialog(), R.id.jine)));
        return game.get();
    }

    private String next() {
        // Takes the next queued intent off Robolectric's queue; it fails with a
        // NullPointerException if nothing was started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private void awaitReward(String coins) {
        // Polls until a dialog shows exactly the given coin text in its jinbi label.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && coins.equals(text(dialog(), R.id.jinbi)));
    }

    @Test
    public void initLoadsTheGameDataAndMusicFollowsItsSwitch() {
        signedInGame();
        assertTrue(JsbBridge.sent.contains("music:1"));
        assertTrue(JsbBridge.sent.stream().anyMatch(m -> m.startsWith("data:")));
        // Each music message flips musicclose: first to "1", then back to "".
        JsbBridge.callByScript("music", "");
        assertEquals("1", LocalStorage.getInstance(app).getString("musicclose"));
        JsbBridge.callByScript("music", "");
        assertEquals("", LocalStorage.getInstance(app).getString("musicclose"));
    }

    @Test
    public void withoutLoginTheGameAsksForIt() {
        game = Robolectric.buildActivity(MainActivity.class).setup();
        for (String message : new String[]{"login", "sign", "rebag", "phone", "bigReward", "passphone", "tomorrow"}) {
            JsbBridge.callByScript(message, "");
            // Ten simulated milliseconds let the app start the login screen before the queue is
            // read.
            advance(10);
            assertEquals(message, WxLoginActivity.class.getName(), next());
        }
    }

    @Test
    public void eachScreenMessageOpensItsScreen() {
        signedInGame();
        // When already signed in, the login message marks the guide as played and tells the script
        // to stop the guide.
        JsbBridge.callByScript("login", "");
        assertEquals("1", LocalStorage.getInstance(app).getString("haspalyguide"));
        assertTrue(JsbBridge.sent.contains("guide:stop"));
        Object[][] screens = {{"sign", QianDaoDialog.class}, {"rebag", LingQuanActivity.class}, {"phone", ZhuanPanActivity.class},
                {"myself", InfoActivity.class}, {"cash", TiXianNewActivity.class}, {"cash_1", TiXianNewActivity.class},
                {"bigReward", LingQuanActivity.class}, {"passphone", DetailActivity.class}};
        // Drops the intents started during sign-in, so each getNextStartedActivity below belongs
        // to the message just sent.
        shadowOf(app).clearNextStartedActivities();
        for (Object[] s : screens) {
            JsbBridge.callByScript((String) s[0], "");
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals((String) s[0], ((Class<?>) s[1]).getName(), started.getComponent().getClassName());
            if ("bigReward".equals(s[0])) assertEquals(13, started.getIntExtra("taskid", 0));
            if ("cash_1".equals(s[0])) assertEquals("hongbao", started.getStringExtra("act"));
            if ("passphone".equals(s[0])) assertEquals("suipian", started.getStringExtra("act"));
        }
    }

    @Test
    public void aPassedLevelPaysItsEnvelopeAndGameTasksPayOnceADay() {
        MainActivity main = signedInGame();
        // Dismisses and resets the trial offer, so that later awaitReward calls only see the
        // dialogs of this test.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();
        JsbBridge.callByScript("tomorrow", "");
        advance(10);
        assertEquals("还需领3个过关红包", lastToast());
        for (int i = 1; i <= 3; i++) {
            JsbBridge.callByScript("gameFinished", "");
            awaitReward("+20");
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            ShadowAlertDialog.reset();
            // Resuming refreshes the task data. passed is an effectively final copy of i, because
            // the lambda cannot capture the loop variable.
            main.resume();
            int passed = i;
            await(() -> main.taskcount == passed);
        }
        // After three passed levels, the tomorrow message pays 100, and the first task's state
        // then becomes "2".
        JsbBridge.callByScript("tomorrow", "");
        awaitReward("+100");
        main.resume();
        await(() -> "2".equals(main.tasklist.get(0).get("state")));
        JsbBridge.callByScript("tomorrow", "");
        advance(10);
        assertEquals("明天再领", lastToast());
        JsbBridge.callByScript("procredbag", "");
        advance(10);
        assertEquals("还需领2个过关红包", lastToast());
        JsbBridge.callByScript("topReward", "");
        advance(10);
        assertEquals("还需领7个过关红包", lastToast());
        // Three level envelopes of 20 plus the 100 task reward give 160 coins.
        assertEquals(3 * 20 + 100, user.coins);
    }

    @Test
    public void thePrizeWheelSpinsThroughTheBackend() {
        signedInGame();
        ZhuanPanActivity wheel = Robolectric.buildActivity(ZhuanPanActivity.class).setup().get();
        await(() -> "今日还可抽奖3次".equals(((android.widget.TextView) wheel.findViewById(R.id.tip)).getText().toString()));
        wheel.findViewById(R.id.btn).performClick();
        await(() -> "今日还可抽奖2次".equals(((android.widget.TextView) wheel.findViewById(R.id.tip)).getText().toString()));
        assertTrue(user.coins > 0);
    }


    @Test
    public void theTrialAsksForTheRestOfItsMinuteThenPays() {
        MainActivity main = signedInGame();
        // Accepts the trial offer.
        dialog().findViewById(R.id.btn).performClick();
        await(() -> {
            // Once the app registers its receiver, install the trial package so the receiver sees
            // it. The loop repeats until the app shows its step dialog.
            if (main.shiWanThreeCallReceiver != null) install("com.example.trial");
            return main.shiwanstepdialog != null;
        });
        main.shiwanstepdialog.getWindow().findViewById(R.id.btn).performClick();
        assertEquals("com.example.trial", shadowOf(app).getNextStartedActivity().getPackage());
        // Moves the static start time back by 61 seconds, so that on resume more than a minute of
        // use has passed. The trial then pays +720 and records today's task31 entry.
        MainActivity.startUseTime -= 61000;
        game.pause().resume();
        awaitReward("+720");
        assertTrue(user.state.containsKey("task31@" + Backend.today()));
    }

    @Test
    public void aTrialWithoutTheAppInstalledIsRefused() {
        signedInGame();
        // Without the trial app installed, accepting the offer ends in the complete-the-task
        // toast.
        dialog().findViewById(R.id.btn).performClick();
        await(() -> "请按要求完成任务".equals(lastToast()));
    }
}
