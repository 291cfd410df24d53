/*
 * Binds a download task to a progress bar and a status label for the app info screen. The label
 * starts as the ad's download button text, shows the percentage while downloading, and goes back
 * to that text at the end. onFinish also fills the bar to 100. Clicking the bar starts the
 * download through the task, then hides the tip, stops the screen's animation and may close the
 * screen.
 */
package com.meltara.speech.download;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltara.speech.voicereadsdk.bean.resp.SingleAdDetailResult;
import com.meltara.speech.voicereadsdk.component.animation.AnimationCreator;
import com.meltara.speech.voicereadsdk.ui.activity.SpeechVoiceAppInfoActivity;

import app.voice.VoiceClickListener;
import appinfo.AppInfoProgressUpdater;

public class ProgressButtonUpdater implements AdDownloadTask.TaskCallback {
    public final AdDownloadTask owner;
    public ProgressBar progressBar;
    public TextView statusText;
    public SingleAdDetailResult adResult;
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int progress) {
        statusText.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    @Override
    public void onComplete(String installedPackage) {
        statusText.setText(adResult.advertAppInfo.downloadButtonText);
    }

    @Override
    public void onFinish() {
        statusText.setText(adResult.advertAppInfo.downloadButtonText);
        // onFinish is the only path that sets the bar to 100. onComplete changes just the text.
        progressBar.setProgress(100);
    }

    public ProgressButtonUpdater(AdDownloadTask adDownloadTask, ProgressBar progressBar, TextView textView, SingleAdDetailResult singleAdDetailResult) {
        this.owner = adDownloadTask;
        this.progressBar = progressBar;
        this.statusText = textView;
        this.adResult = singleAdDetailResult;
        // singleAdDetailResult.advertAppInfo must be non-null here and in the two callbacks above.
        textView.setText(singleAdDetailResult.advertAppInfo.downloadButtonText);
        progressBar.setOnClickListener(new VoiceClickListener() {
            @Override
            public void handleClick(View view) {
                // The handler requires this instance to be an AppInfoProgressUpdater, because it
                // reads that type's activity field. Any other runtime type makes the cast throw on
                // click.
                AppInfoProgressUpdater updater = (AppInfoProgressUpdater) ProgressButtonUpdater.this;
                // The false flag is passed through to handleDownloadClick unchanged.
                updater.owner.handleDownloadClick(updater.adResult, false);
                updater.activity.tipView.setVisibility(View.INVISIBLE);
                AnimationCreator.AnimationDisposable animationDisposable = updater.activity.animationDisposable;
                if (animationDisposable != null) {
                    animationDisposable.dispose();
                }
                SpeechVoiceAppInfoActivity activity = updater.activity;
                // The activity closes only when its finishOnClick flag is set, and only after the
                // tip is hidden and the animation stopped.
                if (activity.finishOnClick) {
                    activity.finish();
                }
            }
        });
    }
}
