/*
 * Handles downloads started from a WebView and drives each one through a DownloadManager that this
 * listener creates. A URL is mapped to a fixed save path made from its MD5 and its file extension.
 * What happens next depends on the download state stored for that path: a finished file is handed
 * to the installer, a running one only shows a toast, and otherwise a new download starts. The
 * completion callback set in the constructor chooses between two modes. In clipboard mode it
 * reports the package, copies the file under a prefixed name and broadcasts. Otherwise it installs
 * the file directly.
 */
package com.meltara.speech.download;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.meltara.speech.voicereadsdk.bean.DownloadInfo;

import app.voice.ApkUtils;
import app.voice.FileUtils;
import app.voice.Md5Utils;
import app.voice.PackageUtils;
import app.voice.ToastUtils;
import api.AdApi;
import event.EventTracker;

import java.util.Collections;
import java.util.regex.Pattern;

public class AdDownloadListener implements DownloadListener {

    public Activity activity;
    public String logId;
    public String tagId;
    public DownloadManager downloader;
    /**
     * Once true, the download-start report is not sent again for this listener instance, even for
     * a different URL.
     */
    public boolean tipShown = false;

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Hashing the whole URL means the same URL always maps to the same save path, so a repeat
        // click finds the earlier download's state.
        String md5 = Md5Utils.md5(url);
        // 从URL的最后一段路径中解析文件扩展名
        String extension;
        if (!TextUtils.isEmpty(url)) {
            int fragmentIndex = url.lastIndexOf('#');
            String fileName;
            if (fragmentIndex > 0) {
                fileName = url.substring(0, fragmentIndex);
            } else {
                fileName = url;
            }
            int queryIndex = fileName.lastIndexOf('?');
            if (queryIndex > 0) {
                fileName = fileName.substring(0, queryIndex);
            }
            int slashIndex = fileName.lastIndexOf('/');
            if (slashIndex >= 0) {
                fileName = fileName.substring(slashIndex + 1);
            }
            // A segment with characters outside this set, such as spaces or non-ASCII letters,
            // gives an empty extension, as does a segment with no dot.
            if (!fileName.isEmpty() && Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\%]+", fileName)) {
                int dotIndex = fileName.lastIndexOf('.');
                if (dotIndex >= 0) {
                    extension = fileName.substring(dotIndex + 1);
                } else {
                    extension = "";
                }
            } else {
                extension = "";
            }
        } else {
            extension = "";
        }
        // With an empty extension, ext is just ".", so the saved file name ends in a bare dot.
        String ext = "." + extension;

        String path = downloader.buildSavePath(md5, ext);

        // This check only sees downloads whose task id was stored under this path by
        // DownloadManager.startDownload.
        if (downloader.isCompleted(path)){
            String packageName = ApkUtils.getPackageName(activity, path);
            if (!TextUtils.isEmpty(packageName)) {
                PackageUtils.installApk(activity, path);
                EventTracker.track("install_start_monitor", Collections.singletonMap("pkage", packageName));
                AdApi.reportInstallStart(logId, tagId, packageName);
            }
        }else {
            String msg;
            if(downloader.isRunning(path)){
                msg = "正在下载中...";
            }else {
                if (!tipShown) {
                    tipShown = true;
                    AdApi.reportDownloadStart(logId, tagId); // 开始下载监测
                }
                // The URL doubles as the notification title. Package name and ad id are not set
                // here, so the notification id in startDownload is hashed from "null" plus the log
                // id.
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setUrl(url);
                downloadInfo.setTitle(url);
                downloadInfo.setLogId(logId);
                downloadInfo.setTagId(tagId);
                downloadInfo.setSavePath(path);
                downloader.startDownload(downloadInfo);
                msg = "开始下载...";
            }
            ToastUtils.showToast(msg, false);
        }
    }

    /**
     * prefix, pass and clipboard are only read later, inside the completion callback.
     */
    public AdDownloadListener(Activity activity, String logId, String tagId, String prefix, String pass, boolean clipboard) {
        this.activity = activity;
        this.logId = logId;
        this.tagId = tagId;
        this.downloader = new DownloadManager(this.activity);
        this.downloader.setListener(new DownloadManager.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(String filePath) {
                // 先从apk文件中包名
                String packageName = ApkUtils.getPackageName(activity, filePath);
                // In clipboard mode nothing is reported or copied when no package name is read
                // from the file.
                if(clipboard){
                    if (!TextUtils.isEmpty(packageName)) {
                        AdApi.reportDownloadComplete(logId, tagId, packageName); // 下载完成监测
                        EventTracker.track("download_complete_monitor", Collections.singletonMap("pkage", packageName));
                        try{
                            if(TextUtils.equals(pass, packageName)){
                                String path = downloader.buildSavePath(prefix + Md5Utils.md5(packageName), ".apk");
                                FileUtils.copyFile(filePath, path, true);
                                // The task id stored for the original path is copied to the new
                                // path's key. This lets getTaskId and isCompleted see the copy as
                                // a known download, or -1 when no id was stored.
                                int lastId = downloader.prefs.getInt(Md5Utils.md5(filePath), -1);
                                downloader.prefs.edit().putInt(Md5Utils.md5(path), lastId).commit();
                                // finish() only schedules closing the activity, so the broadcast
                                // below is still sent from it.
                                activity.finish();

                                Intent intent = new Intent("com.meltara.speech.download_complete");
                                intent.putExtra("packageName", packageName);
                                activity.sendBroadcast(intent);
                            }
                        }catch (java.lang.Exception e){
                            activity.finish();
                        }
                    }
                }else{
                    // Outside clipboard mode the file is installed without checking the package
                    // name, which is passed to the reports as read.
                    PackageUtils.installApk(activity, filePath);
                    EventTracker.track("install_start_monitor", Collections.singletonMap("pkage", packageName));
                    AdApi.reportInstallStart(logId, tagId, packageName);
                }
            }
        });
    }
}
