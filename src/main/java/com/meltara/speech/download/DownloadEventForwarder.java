package com.meltara.speech.download;

import app.voice.Md5Utils;
import api.AdApi;
import event.EventTracker;

import java.io.File;
import java.util.Collections;

public class DownloadEventForwarder implements DownloadManager.DownloadCallback {
    public final AdDownloadTask owner;
    @Override
    public void onComplete(String str) {
        AdDownloadTask adDownloadTask = owner;
        AdApi.reportDownloadComplete(adDownloadTask.logId, adDownloadTask.tagId, adDownloadTask.packageName);
        EventTracker.track("download_complete_monitor", Collections.singletonMap("pkage", owner.packageName));
        AdDownloadTask adDownloadTask2 = owner;
        String str2 = null;
        try {
            str2 = Md5Utils.md5OfFile(new File(str));
        } catch (Exception unused) {
        }
        adDownloadTask2.apkMd5 = str2;
        AdDownloadTask adDownloadTask3 = owner;
        Runnable runnable = adDownloadTask3.pendingAction;
        if (runnable != null) {
            runnable.run();
        } else {
            adDownloadTask3.handleDownloadComplete();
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

    public DownloadEventForwarder(AdDownloadTask adDownloadTask) {
        owner = adDownloadTask;
    }
}
