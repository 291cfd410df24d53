/*
 * Base screen that runs a fixed start-up order in onCreate: the subclass sets its content view,
 * then binds it in onLoad. It also carries the helpers its subclasses and their callbacks share:
 * click wiring, status bar styling, HTML text setting, loose number and string parsing, a tips
 * dialog, and reloading the signed-in user. updateuser writes the fetched user into AppConfig and
 * then hands it to the setProfile hook.
 */
package cn.norlelia.wz.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import config.AppConfig;
import http.HttpCallback;
import http.HttpRequest;
import tips.DialogCallback;

import top.torlemex.ydcy.R;

/**
 * The screens' base: sets the content view (onLoadContentView), then binds it (onLoad), and
 * carries the helpers the screens and their callbacks share.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    /**
     * Both fields are set to this in onCreate, so anonymous callbacks can reach the screen; they
     * are null before onCreate.
     */
    public Context mContext;
    public Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // The content view is set first so findViewById works inside onLoad.
        onLoadContentView();
        onLoad(savedInstanceState);
    }

    protected abstract void onLoadContentView();

    protected abstract void onLoad(Bundle savedInstanceState);

    /**
     * Does nothing by default; subclasses override it, and setOnClickListener registers this
     * activity as the handler.
     */
    @Override
    public void onClick(View v) {
    }

    public void setOnClickListener(int[] ids) {
        for (int id : ids) {
            View v = findViewById(id);
            // Ids missing from the layout are skipped instead of failing.
            if (v != null) v.setOnClickListener(this);
        }
    }

    /** Draws the screen under a transparent status bar, with dark icons when asked. */
    public void setStatusBarFullTransparent(boolean darkIcons) {
        Window window = getWindow();
        // The translucent flag is cleared so the transparent colour set next is drawn as is.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The light status bar flag exists only from API 23, so dark icons are not applied on
        // older systems.
        if (darkIcons && Build.VERSION.SDK_INT >= 23) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /** Colours the status bar with a colour resource; dark icons when asked. */
    public void setStatusBar(int colorRes, boolean translucent, boolean darkIcons) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(colorRes));
        // When translucent is false the layout flags are dropped, so the content starts below the
        // status bar.
        int flags = translucent ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0;
        if (darkIcons && Build.VERSION.SDK_INT >= 23) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform dimension by name and gives 0 when it is not found.
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void setText(int id, Object text) {
        setText((TextView) findViewById(id), text);
    }

    public void setText(View parent, int id, Object text) {
        setText((TextView) parent.findViewById(id), text);
    }

    public void setText(Window window, int id, Object text) {
        setText((TextView) window.findViewById(id), text);
    }

    public void setText(Activity activity, int id, Object text) {
        setText((TextView) activity.findViewById(id), text);
    }

    private void setText(TextView tv, Object text) {
        // Every setText overload ends here, so all text is read as HTML.
        setHtml(tv, text);
    }

    /** Shows text (HTML) in a TextView, if there is one. */
    public static void setHtml(TextView tv, Object text) {
        // A null TextView is ignored, null text shows as empty, and other values go through
        // String.valueOf, e.g. 5 becomes "5".
        if (tv != null) tv.setText(Html.fromHtml(text == null ? "" : String.valueOf(text)));
    }

    /** The number in o, or 0 when there is none. */
    public int parseint(Object o) {
        // Numbers are truncated, so 3.9 gives 3.
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            // Strings are parsed as doubles and then truncated: " 12.7 " gives 12, while "abc", ""
            // and null (which becomes "") give 0.
            return (int) Double.parseDouble(tostring(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String tostring(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    public boolean strempty(Object o) {
        // Whitespace counts as content: " " is not empty.
        return o == null || tostring(o).isEmpty();
    }

    public int diptopx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSuccessToast(String msg) {
        // Shows the same plain short toast as showToast.
        showToast(msg);
    }

    public void showTipsDialog(String title, String message, String buttonText, boolean singleButton, DialogCallback callback) {
        showTipsDialog(this, title, message, buttonText, singleButton, callback);
    }

    /**
     * A tips dialog over the host; with singleButton it has no cancel. The callback, when given,
     * gets the dialog on either button; without one the buttons just close it.
     */
    public static void showTipsDialog(Activity host, String title, String message, String buttonText, boolean singleButton, DialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(host).create();
        // The dialog is shown first so the custom layout set next replaces its default content,
        // instead of being overwritten when the dialog is created.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_tips);
        setHtml(window.findViewById(R.id.title), title);
        setHtml(window.findViewById(R.id.message), message);
        setHtml(window.findViewById(R.id.ok), buttonText);
        // A null callback is replaced by a plain DialogCallback, so the click handlers need no
        // null checks.
        DialogCallback cb = callback == null ? new DialogCallback() : callback;
        window.findViewById(R.id.ok).setOnClickListener(v -> cb.onConfirm(dialog));
        // The channel view is the cancel button; in single-button mode it is hidden and never
        // wired.
        View cancel = window.findViewById(R.id.channel);
        if (singleButton) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(v -> cb.onCancel(dialog));
        }
    }

    /** Reloads the signed-in user into AppConfig, then shows it through setProfile. */
    public void updateuser() {
        // Does nothing when no user is signed in.
        if (!AppConfig.loggedIn) return;
        new HttpRequest(this, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // AppConfig is updated before setProfile, so the hook and anything it reads see
                // the refreshed user.
                AppConfig.setUser(data);
                setProfile(data);
            }
        }, "GET").request("https://api.example/api/v2/user/info", null);
    }

    /**
     * Hook for screens that show the user; does nothing by default.
     */
    protected void setProfile(ArrayMap<String, Object> user) {
    }

    public void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Enables JavaScript, DOM storage, wide viewport and overview fit, and lets scripts open
        // windows without a user gesture.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
