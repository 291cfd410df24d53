/*
 * Relays DownloadManager events to an AdDownloadTask. On completion it reports the download,
 * hashes the APK into the task, and runs either the task's pending action or its default
 * completion handler. After that it calls onFinish on every registered callback. Progress values
 * are passed to every callback unchanged.
 */
package com.meltara.speech.download;

import app.voice.Md5Utils;
import api.AdApi;
import event.EventTracker;

import java.io.File;
import java.util.Collections;

public class DownloadEventForwarder implements DownloadManager.DownloadCallback {
    public final AdDownloadTask owner;
    @Override
    public void onComplete(String filePath) {
        AdApi.reportDownloadComplete(owner.logId, owner.tagId, owner.packageName);
        EventTracker.track("download_complete_monitor", Collections.singletonMap("pkage", owner.packageName));
        String apkMd5 = null;
        // If hashing fails, apkMd5 stays null and the completion path below still runs.
        try {
            apkMd5 = Md5Utils.md5OfFile(new File(filePath));
        } catch (Exception unused) {
        }
        owner.apkMd5 = apkMd5;
        // A pending action fully replaces handleDownloadComplete for this completion.
        Runnable runnable = owner.pendingAction;
        if (runnable != null) {
            runnable.run();
        } else {
            owner.handleDownloadComplete();
        }
        for (AdDownloadTask.TaskCallback taskCallback : owner.callbacks) {
            taskCallback.onFinish();
        }
    }

    @Override
    public void onProgress(int progress) {
        for (AdDownloadTask.TaskCallback taskCallback : owner.callbacks) {
            taskCallback.onProgress(progress);
        }
    }

    public DownloadEventForwarder(AdDownloadTask owner) {
        this.owner = owner;
    }
}
