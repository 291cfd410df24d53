/*
 * run builds the game activity and sends init. It then reads the steps property, splits it on
 * whitespace, and handles each step by the verb before its first colon. After each step it lets
 * the app settle and reports the result through show. open works as a stack of controllers:
 * front() drops finished ones and returns the last. settle advances the main looper in 100 ms
 * slices and acts as the system would. It builds the screens the app starts, marks the app as away
 * when an intent targets another package, destroys finishing screens, and passes their results
 * back to the starter recorded in starters. View lookups go through screen(), which prefers a
 * dialog that belongs to the front screen.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alliance.ssp.ad.api.SAAllianceAdSdk;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.host.AdHost;
import com.cocos.game.MainActivity;
import com.cocos.lib.JsbBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.Backend;
import testing.AppTest;

/**
 * The start: the backend stand-in on a loopback port and the launcher under Robolectric, then
 * the steps of -Dsteps, each the user's or the host's part (the README lists them). After each
 * step it prints the toasts shown during it, the screen in front and its texts, and writes
 * target/start/step-N.png. Not a test: it asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    /**
     * Controllers in the order they were opened; the last one still alive is the screen in front.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    /** The screen that started each screen, which takes its result when it finishes. */
    private final Map<Activity, Activity> starters = new HashMap<>();
    /** True while another app is in front (the app's screen is paused). */
    private boolean away;
    /** The package the viewer installs from the next rewarded video. */
    private String adInstall;

    @Test
    public void run() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        installWeChat();
        open.add(Robolectric.buildActivity(MainActivity.class).setup());
        JsbBridge.callByScript("init", "");
        settle(2500);
        show(0, "start");
        // An unset property gives one empty step, which the loop skips.
        String[] steps = System.getProperty("steps", "").trim().split("\\s+");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i];
            if (step.isEmpty()) continue;
            // The toast count before the step, so only toasts shown during it are printed.
            int toasts = shadowOf(app).getShownToasts().size();
            // Without a colon, indexOf gives -1, so verb and arg are both the whole step. For
            // example, "wait:3" gives verb "wait" and arg "3", which sets millis to 3000.
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.substring(step.indexOf(':') + 1);
            long millis = 2500;
            switch (verb) {
                case "game": JsbBridge.callByScript(arg, ""); break;
                case "tap": tap(arg); break;
                case "type": type(arg); break;
                case "back": back(); break;
                case "open": openActivity(arg); break;
                case "install": installAndSay(arg); break;
                case "adinstall": adInstall = arg; break;
                case "adclick": SAAllianceAdSdk.viewerClicks = true; break;
                case "nofill":
                    if (arg.equals("yt")) SAAllianceAdSdk.noFill = true;
                    else RewardVideoAd.noFill = true;
                    break;
                case "splash": splash(); break;
                case "server": server(arg); break;
                case "wait": millis = Long.parseLong(arg) * 1000; break;
                default: System.out.println("unknown step " + step);
            }
            settle(millis);
            List<Toast> shown = shadowOf(app).getShownToasts();
            for (int t = toasts; t < shown.size(); t++) {
                // The toast's text is read through reflection from its shadow's "text" field.
                System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(t)), "text"));
            }
            show(i + 1, step);
        }
    }

    private ActivityController<? extends Activity> front() {
        // Once every controller is finishing or destroyed, the list is empty, and get(-1) throws.
        open.removeIf(c -> c.get().isFinishing() || c.get().isDestroyed());
        return open.get(open.size() - 1);
    }

    /** The dialog showing over the screen in front, if any. */
    private AlertDialog frontDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) return null;
        android.content.Context c = d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c == front().get() ? d : null;
    }

    private View screen() {
        AlertDialog d = frontDialog();
        return d != null ? d.getWindow().getDecorView() : front().get().getWindow().getDecorView();
    }

    /** The first shown view that matches, depth first. */
    private static View shown(View v, Predicate<View> match) {
        // An invisible view hides its whole subtree, so none of its children can match.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view with this id name, else the first shown text that is x, or else contains x, else the view tagged x. */
    private View find(String x) {
        // getIdentifier returns 0 when the app has no id with that name, and the id lookup is then
        // skipped.
        int id = app.getResources().getIdentifier(x, "id", app.getPackageName());
        View v = id == 0 ? null : shown(screen(), w -> w.getId() == id);
        // The exact text match is tried before the partial match, so "OK" picks a view reading
        // "OK" over one reading "OK now".
        if (v == null) v = shown(screen(), w -> w instanceof TextView && ((TextView) w).getText().toString().equals(x));
        if (v == null) v = shown(screen(), w -> w instanceof TextView && ((TextView) w).getText().toString().contains(x));
        if (v == null) v = shown(screen(), w -> w.getTag() != null && x.equals(String.valueOf(w.getTag())));
        if (v == null) System.out.println("no view " + x);
        return v;
    }

    /** A click on the nearest enclosing view that takes clicks, else a finger's tap at the view's centre. */
    private void tap(String x) {
        View v = find(x);
        if (v == null) return;
        // Climbs the parents until a view with a click listener is found. The chain ends at the
        // first parent that is not a View, such as the window's root.
        for (View c = v; c != null; ) {
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
            ViewParent p = c.getParent();
            c = p instanceof View ? (View) p : null;
        }
        // Falls back to AppTest's tap on the view itself.
        tap(v);
    }

    /** type:ID=TEXT puts TEXT in the field with that id name. */
    private void type(String arg) {
        String[] kv = arg.split("=", 2);
        View v = find(kv[0]);
        // A step without "=" empties the field. If the view is not an EditText, nothing happens.
        if (v instanceof EditText) ((EditText) v).setText(kv.length > 1 ? kv[1] : "");
    }

    /** Back returns from another app; else it goes to the dialog in front, else to the screen. */
    private void back() {
        if (away) {
            away = false;
            // Coming back from another app restarts and resumes the screen that was paused when
            // the app left.
            front().restart().resume();
            return;
        }
        AlertDialog d = frontDialog();
        if (d != null) d.onBackPressed();
        else front().get().onBackPressed();
    }

    /** open:CLASS?KEY=VALUE&... starts that activity with those string extras. */
    private void openActivity(String arg) throws Exception {
        String[] parts = arg.split("\\?", 2);
        // setClassName with a context uses the app's package, so parts[0] must be a fully
        // qualified class name.
        Intent intent = new Intent().setClassName(app, parts[0]);
        if (parts.length > 1) {
            for (String kv : parts[1].split("&")) {
                String[] p = kv.split("=", 2);
                // A key given without "=" gets an empty string as its value.
                intent.putExtra(p[0], p.length > 1 ? p[1] : "");
            }
        }
        start(intent);
    }

    private void installAndSay(String pkg) {
        install(pkg);
        System.out.println("installed " + pkg);
    }

    /** The mediation host's part: a splash through the configured adapters, over the screen in front. */
    private void splash() {
        Activity a = front().get();
        FrameLayout container = new FrameLayout(a);
        // The container is added over the screen only when the ad loads, and the close event
        // removes it again.
        AdHost.load(a, "splash", new AdSlot(), new AdHost.Listener() {
            @Override
            public void onLoaded(AdHost.Ad ad) {
                a.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ad.show(a, container);
            }

            @Override
            public void onFailed(String message) {
                System.out.println("splash: " + message);
            }

            @Override
            public void onEvent(String event, Object value) {
                if (event.equals("close") && container.getParent() instanceof ViewGroup) ((ViewGroup) container.getParent()).removeView(container);
            }
        });
    }

    /** server:NAME=VALUE sets a setting or a switch of the backend stand-in. */
    private void server(String arg) {
        // The four names below take numbers; a name without "=" throws when kv[1] is read.
        String[] kv = arg.split("=", 2);
        switch (kv[0]) {
            case "signVideosNeeded": backend.signVideosNeeded = Integer.parseInt(kv[1]); break;
            case "signAdv": backend.signAdv = Integer.parseInt(kv[1]); break;
            case "dayOffset": Backend.dayOffset = Long.parseLong(kv[1]); break;
            case "clockOffsetMillis": Backend.clockOffsetMillis = Long.parseLong(kv[1]); break;
            // Any other name is stored as a backend switch.
            default: backend.switches.put(kv[0], Integer.parseInt(kv[1]));
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity starter = front().get();
        open.add(Robolectric.buildActivity(cls, intent).setup());
        // The starter is taken before the new controller is added, so front() now returns the new
        // screen, keyed to the one that started it.
        starters.put(front().get(), starter);
    }

    /** Lets the app work for that long, on the main looper and the wall clock: backend answers, the screens it starts. */
    private void settle(long millis) throws Exception {
        // Each 100 ms slice advances the looper and also sleeps for real time. For example, 2500
        // ms gives 25 slices, which leaves time for backend answers that run on the wall clock.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Screens in the app's own package are built here. Any other intent counts as
                // leaving for another app, and the front screen is paused and stopped only once.
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    start(next);
                } else {
                    System.out.println("other app: " + next);
                    if (!away) front().pause().stop();
                    away = true;
                }
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                    // The result goes back to the screen recorded as this screen's starter.
                    Activity starter = starters.remove(c.get());
                    try {
                        if (starter != null) shadowOf(starter).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without asking for a result
                    }
                }
            }
            // A front screen without window focus, such as the one below a screen that just
            // finished, is resumed.
            if (!away && !front().get().hasWindowFocus()) front().resume();
            // The package is installed only once the app has registered a receiver for its
            // PACKAGE_ADDED, meaning it is waiting for that install. adInstall is then cleared, so
            // this happens once.
            if (adInstall != null && !shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + adInstall))).isEmpty()) {
                installAndSay(adInstall);
                adInstall = null;
            }
            Thread.sleep(100);
        }
    }

    private void show(int n, String step) throws Exception {
        Activity a = front().get();
        StringBuilder texts = new StringBuilder();
        collect(screen(), texts);
        System.out.println("[" + n + "] " + step + " -> " + a.getClass().getSimpleName() + (frontDialog() != null ? " (dialog)" : "") + (away ? " (behind another app)" : "") + texts);
        View v = screen();
        // The dialog's decor view is measured to the screen width, with height at most the screen
        // height, and laid out so it has a size to draw.
        if (frontDialog() != null) {
            DisplayMetrics dm = app.getResources().getDisplayMetrics();
            v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1.
        int w = Math.max(1, v.getWidth());
        int h = Math.max(1, v.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        // The first picture, taken before any step, is step-0.png; each step n then writes
        // step-n.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "step-" + n + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View v, StringBuilder out) {
        // Visible, non-empty texts are appended depth first, each preceded by " | ".
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
