/*
 * Static helpers shared across screens. A single loading dialog is kept in a static field:
 * showLoading replaces any dialog already shown and hideLoading clears it. beforeWxLogin and
 * afterWxLogin reuse that dialog together with a pending flag, so only a dialog opened for a
 * sign-in is closed on return. Each WeChat call builds a fresh API object through getWxApi, which
 * also registers the app id. The remaining helpers format values, copy text, check installed apps
 * and compress or save images.
 */
package util;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import config.AppConfig;
import top.torlemex.ydcy.BuildConfig;

/**
 * Static helpers: toasts, the loading indicator, formats, installed-app and WeChat checks.
 */
public class AppUtils {
    /**
     * Computed once from the application id when the class loads; getWxApi uses it both to create
     * the API and to register it.
     */
    private static final String WX_APP_ID = "wx" + BuildConfig.APPLICATION_ID.hashCode();
    /**
     * Only one loading dialog exists at a time, and every caller shares it whichever screen showed
     * it.
     */
    private static Dialog loading;
    /** True between a WeChat sign-in request and the return to the app. */
    private static boolean wxLoginPending;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLoading(Context context) {
        // Hiding first keeps an earlier dialog from staying on screen with no reference left to
        // close it.
        hideLoading();
        loading = new Dialog(context);
        loading.setContentView(new ProgressBar(context));
        // The dialog is not cancelable, so back does not close it; only hideLoading does.
        loading.setCancelable(false);
        if (loading.getWindow() != null) loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loading.show();
    }

    public static void hideLoading() {
        // Dismissing a dialog whose activity window is already destroyed throws; the catch keeps
        // hideLoading callable from late callbacks.
        if (loading != null && loading.isShowing()) {
            try {
                loading.dismiss();
            } catch (RuntimeException ignored) {
                // its window is already gone
            }
        }
        // The field is cleared even when the dialog is not showing, so a dialog closed some other
        // way is never reused.
        loading = null;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static int dp2px(Context context, int dp) {
        // Example: 16 dp at density 2.75 gives 44.0, which rounds to 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** 12345 gives "1.2万"; below ten thousand the plain number. */
    public static String formatNumber(int n) {
        // Example: 12345 / 10000f is 1.2345, which "#.#" formats as "1.2". 10000 gives "1" plus
        // the suffix, because the pattern drops a zero decimal.
        return n < 10000 ? String.valueOf(n) : new DecimalFormat("#.#").format(n / 10000f) + "万";
    }

    /** Milliseconds as mm:ss, or h:mm:ss from an hour on. */
    public static String formatCountdown(int millis) {
        // Integer division drops the leftover milliseconds, so 59999 shows as 00:59; 3725000 ms is
        // 3725 s and shows as 1:02:05.
        int s = millis / 1000;
        return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format("%02d:%02d", s / 60, s % 60);
    }

    /** The form parameters every reward request carries. */
    public static String getCommonParams(Context context) {
        // Without device info the parameter is sent empty; a deviceInfo map that lacks "uuid"
        // gives the text "null".
        Object device = AppConfig.deviceInfo == null ? "" : AppConfig.deviceInfo.get("uuid");
        return "device=" + device + "&version=" + BuildConfig.VERSION_NAME;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null name counts as not installed, and the package manager is never queried with it.
        if (packageName == null) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static IWXAPI getWxApi(Context context) {
        // A new API object is created on each call and registerApp runs every time, so callers
        // never need to register first; registerWeChat does nothing more than this.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        return api;
    }

    public static void registerWeChat(Context context) {
        getWxApi(context);
    }

    /** Whether WeChat is installed; if not, says msg. */
    public static boolean checkWeChatInstalled(Context context, boolean silent, String msg) {
        if (getWxApi(context).isWXAppInstalled()) return true;
        // silent lets background checks skip the toast and still get the answer.
        if (!silent) showToast(context, msg);
        return false;
    }

    public static void beforeWxLogin(Context context) {
        // Clearing the success flag before the request lets the returning screen tell a new
        // success from an earlier one.
        AppConfig.wxLoginSuccess = false;
        wxLoginPending = true;
        showLoading(context);
    }

    public static void afterWxLogin() {
        // Only a dialog opened by beforeWxLogin is hidden here, so a loading dialog shown for
        // anything else stays open when the app resumes.
        if (wxLoginPending) {
            wxLoginPending = false;
            hideLoading();
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        showToast(context, "已复制");
    }

    /** JPEG bytes under WeChat's 32 KB thumbnail limit. */
    public static byte[] compressThumb(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // Quality steps down by 10 from 100 until the JPEG fits in 32 KB. The last attempt is at
        // quality 10, and the loop ends there even if the result is still larger.
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > 32 * 1024 && quality > 0);
        // Recycling happens after the last compress; when recycle is true the caller must not use
        // the bitmap afterwards.
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }

    /** Saves the image to the pictures folder; the path, or "" when it failed. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The name is the current time in milliseconds, so two saves in the same millisecond write
        // the same file.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure gives "", so callers test for an empty string rather than null.
            return "";
        }
    }
}
