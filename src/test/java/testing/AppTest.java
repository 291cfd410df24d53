package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.Backend;
import config.AppConfig;

/** Runs each test against a fresh backend stand-in, with the app's static state cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        AppConfig.loggedIn = false;
        AppConfig.token = null;
        AppConfig.userInfo = null;
        AppConfig.wxLoginSuccess = false;
        AppConfig.agreeProtocol = false;
        AppConfig.wxLoginState = null;
        AppConfig.wxState = null;
        AppConfig.ticket = null;
        Backend.dayOffset = 0;
        com.tencent.mm.opensdk.openapi.WXAPIFactory.ACCOUNT = "wx-openid-1";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (backend answers arrive on it). */
    protected void await(BooleanSupplier condition) {
        await(condition, 20);
    }

    protected void await(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on (count-downs and delayed posts). */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The window of the dialog shown last. */
    protected android.view.Window dialog() {
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow();
    }

    /** The text of a view in the window, or "" when it has none. */
    protected String text(android.view.Window w, int id) {
        android.view.View v = w.findViewById(id);
        return v == null ? "" : ((android.widget.TextView) v).getText().toString();
    }

    /** The text of a view of the activity, or "" when it has none. */
    protected String text(Activity a, int id) {
        android.view.View v = a.findViewById(id);
        return v == null ? "" : ((android.widget.TextView) v).getText().toString();
    }

    /** A finger down and up at the view's centre. */
    protected void tap(android.view.View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Installs an app that can be launched, and tells the app so. */
    protected void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + pkg)));
    }

    /** Starts the activity the app last asked for, as the system would. */
    protected Activity startNext() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity was started");
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in through the backend as a phone user. */
    protected void signInByPhone(String phone) {
        shadowOf(app).clearNextStartedActivities();
        AppConfig.loggedIn = false;
        Activity a = Robolectric.buildActivity(cn.norlelia.wz.view.PhoneLoginActivity.class).setup().get();
        ((android.widget.EditText) a.findViewById(top.torlemex.ydcy.R.id.phone)).setText(phone);
        a.findViewById(top.torlemex.ydcy.R.id.login_btn).performClick();
        await(() -> AppConfig.loggedIn);
    }
}
