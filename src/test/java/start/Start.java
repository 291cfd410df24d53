package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocos.game.MainActivity;
import com.cocos.lib.JsbBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * The start: the backend stand-in on a loopback port and the launcher under Robolectric, then
 * the steps of -Dsteps (game:NAME sends the game script's message NAME, tap:ID taps the view
 * with that id name, back presses back). After each step it prints the screen in front and its
 * texts, and writes target/start/step-N.png. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    private Application app;

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        open.add(Robolectric.buildActivity(MainActivity.class).setup());
        JsbBridge.callByScript("init", "");
        settle();
        show(0, "start");
        String[] steps = System.getProperty("steps", "").trim().split("\\s+");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i];
            if (step.isEmpty()) continue;
            if (step.startsWith("game:")) {
                JsbBridge.callByScript(step.substring(5), "");
            } else if (step.startsWith("tap:")) {
                int id = app.getResources().getIdentifier(step.substring(4), "id", app.getPackageName());
                View v = id == 0 ? null : screen().findViewById(id);
                if (v == null) System.out.println("no view " + step.substring(4));
                else v.performClick();
            } else if (step.equals("back")) {
                front().get().onBackPressed();
            }
            settle();
            show(i + 1, step);
        }
        backend.stop();
    }

    private ActivityController<? extends Activity> front() {
        open.removeIf(c -> c.get().isFinishing() || c.get().isDestroyed());
        return open.get(open.size() - 1);
    }

    /** The dialog showing over the screen in front, if any. */
    private AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) return null;
        android.content.Context c = d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c == front().get() ? d : null;
    }

    private View screen() {
        AlertDialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : front().get().getWindow().getDecorView();
    }

    /** Lets the app work for a moment: the main looper, backend answers, the screens it starts. */
    @SuppressWarnings("unchecked")
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) continue;
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                open.add(Robolectric.buildActivity(cls, next).setup());
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
            }
            if (!front().get().hasWindowFocus()) front().resume();
            Thread.sleep(50);
        }
    }

    private void show(int n, String step) throws Exception {
        Activity a = front().get();
        StringBuilder texts = new StringBuilder();
        collect(screen(), texts);
        System.out.println("[" + n + "] " + step + " -> " + a.getClass().getSimpleName() + (dialog() != null ? " (dialog)" : "") + texts);
        View v = screen();
        int w = Math.max(1, v.getWidth());
        int h = Math.max(1, v.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "step-" + n + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
