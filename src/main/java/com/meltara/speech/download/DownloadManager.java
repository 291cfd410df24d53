/*
 * Wraps the FileDownloader library for single-file downloads and keeps the last download per save
 * path in SharedPreferences. startDownload sends the device's default User-Agent and shows a
 * progress notification. It then starts the task, forwards progress and completion to the one
 * DownloadCallback, and stores the task id under the MD5 of the save path. getTaskId reads that id
 * back and asks FileDownloader for a status code. isRunning and isCompleted compare that code
 * against fixed values. Errors are uploaded as a report and otherwise swallowed.
 */
package com.meltara.speech.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.core.app.NotificationCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.meltara.speech.voicereadsdk.R$drawable;
import com.meltara.speech.voicereadsdk.bean.DownloadInfo;
import com.meltara.speech.voicereadsdk.bean.req.UploadErrorData;
import com.meltara.speech.voicereadsdk.entrance.SpeechVoiceSdk;

import app.voice.Md5Utils;
import app.voice.NotificationHelper;
import api.AdApi;

import java.io.File;

public class DownloadManager {
    public BaseDownloadTask task;
    public Context context;
    /**
     * Maps MD5(save path) to the FileDownloader task id. It is written by startDownload and read
     * by getTaskId.
     */
    public final SharedPreferences prefs;

    public interface DownloadCallback {
        void onProgress(int progress);
        void onComplete(String filePath);
    }

    /**
     * Only one callback is held. Without one, progress, completion and the final notification
     * update are skipped.
     */
    public DownloadCallback listener;

    public DownloadInfo startDownload(DownloadInfo info){
        BaseDownloadTask downloadTask = FileDownloader.getImpl()
                .create(info.getUrl()); // 下载地址
        // UA兼容方案
        if(!TextUtils.isEmpty(WebSettings.getDefaultUserAgent(this.context))){
            downloadTask.addHeader("User-Agent", WebSettings.getDefaultUserAgent(this.context));
        }
        downloadTask.q(info.getSavePath());

        // 创建下载进度通知
        Context appContext = this.context;
        String title = info.getTitle();
        String adId = info.getAdId();
        String logId = info.getLogId();
        String packageName = info.getPackageName();
        if (appContext != null && title != null) {
            NotificationHelper.context = appContext;
            // The id comes from packageName + logId, so two downloads with the same pair share one
            // notification entry.
            int notificationId = (packageName + logId).hashCode();
            NotificationHelper.titles.put(notificationId, title);
            NotificationHelper.progresses.put(notificationId, 0);
            NotificationHelper.notificationManager = (NotificationManager) appContext.getSystemService("notification");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "channelId");
            builder.setContentTitle(title).setProgress(100, 0, false)
                    .setSmallIcon(R$drawable.xlx_voice_notification_icon).setWhen(System.currentTimeMillis())
                    .setOnlyAlertOnce(true).setVibrate(new long[]{0L}).setDefaults(8).setSound(null).setAutoCancel(true);
            builder.setContentIntent(NotificationHelper.createContentIntent(notificationId, appContext, adId, logId, packageName));
            Notification notification = builder.build();
            // Plain assignment leaves FLAG_ONGOING_EVENT as the only flag, replacing any flags the
            // builder set.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            // On Android O and later the "channelId" channel must exist before notify() can post
            // on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channelId", "下载通知", NotificationManager.IMPORTANCE_MIN);
                channel.setSound(null, null);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0L});
                NotificationHelper.notificationManager.createNotificationChannel(channel);
            }
            NotificationHelper.builders.put(notificationId, builder);
            NotificationHelper.notificationManager.notify(notificationId, notification);
        }

        task = downloadTask.setListener(new FileDownloadLargeFileListener() {
            @Override
            public void k(BaseDownloadTask task) {
            }

            @Override
            public void m(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            }

            @Override
            public void n(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                if (listener != null) {
                    // For example, 512 of 2048 bytes gives 25. A negative total makes the value
                    // negative, so it is clamped to 0.
                    int progress = (int) (100.0 * soFarBytes / totalBytes);
                    if (progress < 0) {
                        progress = 0;
                    }
                    listener.onProgress(progress);
                }
            }

            @Override
            public void o(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                if (listener != null) {
                    // A total of 0 or less reports 0 and leaves the notification alone, which
                    // avoids dividing by zero.
                    if (totalBytes > 0) {
                        int progress = (int) (100.0 * soFarBytes / totalBytes);
                        listener.onProgress(progress);
                        NotificationHelper.updateNotification(info.getLogId(), info.getPackageName(), progress, (int)soFarBytes, (int)totalBytes);
                    } else {
                        listener.onProgress(0);
                    }
                }
            }

            @Override
            public void b(BaseDownloadTask task) {
                if (listener != null) {
                    // The callback gets the library's target path, which the URL flow in
                    // AdDownloadListener passes to ApkUtils and PackageUtils.
                    listener.onComplete(task.getTargetFilePath());
                    NotificationHelper.updateNotification(info.getLogId(), info.getPackageName(), 100, 100, 100);
                }
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                // Each missing config or slot field becomes "". Any failure while building or
                // sending the report is ignored.
                String adId = info != null ? info.getAdId() : "";
                String downloadUrl = task != null ? task.getUrl() : "";
                try {
                    String appId = SpeechVoiceSdk.getAdManger().getVoiceConfig() != null ? nullToEmpty(SpeechVoiceSdk.getAdManger().getVoiceConfig().getAppId()) : "";
                    String resourceId;
                    String userId;
                    String mediaUserId;
                    if (SpeechVoiceSdk.getAdManger().getAdSlot() != null) {
                        resourceId = nullToEmpty(SpeechVoiceSdk.getAdManger().getAdSlot().getResourceId());
                        userId = nullToEmpty(SpeechVoiceSdk.getAdManger().getAdSlot().getUserId());
                        mediaUserId = nullToEmpty(SpeechVoiceSdk.getAdManger().getAdSlot().getMediaUserId());
                    } else {
                        resourceId = "";
                        userId = "";
                        mediaUserId = "";
                    }
                    UploadErrorData uploadErrorData = new UploadErrorData(adId, appId, resourceId, userId, mediaUserId, downloadUrl, 3);
                    AdApi.uploadError(uploadErrorData);
                } catch (Throwable ignored) {

                }
            }
        });
        // The id is stored right after the task starts. A concurrent isRunning call just before
        // this point sees -1.
        task.start();

        SharedPreferences.Editor edit = prefs.edit();
        // apply() writes asynchronously, but the in-memory value is visible to getTaskId at once.
        edit.putInt(Md5Utils.md5(info.getSavePath()), task.getId());
        edit.apply();
        return info;
    }

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = context.getSharedPreferences("xlx_voice_download_ids", Context.MODE_PRIVATE);
        FileDownloader.h(this.context); // 单例初始化
    }


    /**
     * Returns -1 when no id is stored for the path. Otherwise it returns whatever
     * FileDownloader.getImpl().f gives for that id and path, which the two checks below compare as
     * a status code.
     */
    public int getTaskId(String savePath) {
        int id = prefs.getInt(Md5Utils.md5(savePath), -1);
        if (id != -1) {
            return FileDownloader.getImpl().f(id, savePath);
        }
        return -1;
    }

    /**
     * Uses the app's external Downloads directory, or the cache directory when that is
     * unavailable. For example, md5 "ab12" with ".apk" gives <dir>/ab12.apk.
     */
    public String buildSavePath(String md5, String ext) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null) {
            return dir.getAbsolutePath() + File.separator + md5 + ext;
        }
        return context.getCacheDir().getAbsolutePath() + File.separator + md5 + ext;
    }

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    public boolean isRunning(String savePath)  {
        int status = getTaskId(savePath);
        return status == 1
                || status == 6
                || status == 2
                || status == 3;
    }

    public boolean isCompleted(String savePath) {
        int status = getTaskId(savePath);
        return status == -3;
    }

    public final String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
