/*
 * Streams an APK from a URL on a background thread into a ".part" file beside the target, and
 * renames it to the final name only after the whole body has been written, so isApkExists sees
 * only complete downloads. Progress, success, cancellation and failure are posted to the listener
 * through a main-thread Handler. cancelDownload sets a volatile flag that the copy loop checks
 * before each write. installApk then opens the finished file with the system package installer.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an app's APK into the app's files and hands it to the system installer.
 */
public class ApkDownloader {
    private final DownloadListener2 listener;
    private final File file;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;

    public ApkDownloader(DownloadListener2 listener, String appName, Context context) {
        this.listener = listener;
        // The file lives in the app-specific external files directory and is named after appName,
        // so two downloaders with the same appName share one path.
        this.file = new File(context.getExternalFilesDir(null), appName + ".apk");
    }

    public void execute(String url) {
        // Resetting the flag lets a downloader that was cancelled be started again.
        canceled = false;
        new Thread(() -> {
            File part = new File(file.getPath() + ".part");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // getContentLengthLong returns -1 when the server sends no length; the percent
                // then stays 0 until the final 100.
                long total = conn.getContentLengthLong();
                long done = 0;
                // Starting at -1 makes the first chunk always post a progress value.
                int shown = -1;
                try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        if (canceled) {
                            // A cancel stops before writing the chunk in hand; try-with-resources
                            // closes both streams and the rename below is skipped, so the target
                            // file is untouched.
                            main.post(listener::onCanceled);
                            return;
                        }
                        out.write(buf, 0, n);
                        done += n;
                        // For example, total 2,000,000 and done 1,000,000 give 50. A value is
                        // posted only when it changes, so a known length produces at most about
                        // 101 posts.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != shown) {
                            shown = percent;
                            // percent is a new local on each pass, so the lambda captures that
                            // chunk's value.
                            main.post(() -> listener.onProgress(percent));
                        }
                    }
                }
                // renameTo returns false instead of throwing, so the failure is turned into an
                // exception to share the catch path below.
                if (!part.renameTo(file)) throw new java.io.IOException("rename");
                main.post(() -> {
                    listener.onProgress(100);
                    listener.onSuccess();
                });
            } catch (Exception e) {
                part.delete();
                // The flag check keeps a cancel from also being reported as a failure.
                if (!canceled) main.post(listener::onFailed);
            }
        }).start();
    }

    public void cancelDownload() {
        canceled = true;
    }

    public boolean isApkExists() {
        return file.exists();
    }

    public void installApk(Context context) {
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-activity context, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
