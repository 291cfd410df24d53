/*
 * Binds a download task to a text button. Tapping the button passes the click to AdClickHandler.
 * Progress is shown as a percentage in the text, and completion or finish puts back the original
 * label.
 */
package com.meltara.speech.download;

import android.content.Context;
import android.widget.TextView;

import com.meltara.speech.voicereadsdk.bean.resp.OverPageResult;
import com.meltara.speech.voicereadsdk.bean.resp.SingleAdDetailResult;
import com.meltara.speech.voicereadsdk.component.animation.AnimationCreator;

import app.voice.AdClickHandler;

public class OverPageButtonUpdater implements AdDownloadTask.TaskCallback {
    public TextView textView;
    public final AdDownloadTask owner;
    public String defaultText;
    public AnimationCreator.AnimationDisposable disposable;
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int progress) {
        // The first progress update also stops and drops the attached animation, so later updates
        // skip this step.
        textView.setText(progress + "%");
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onComplete(String installedPackage) {
        textView.setText(defaultText);
    }

    @Override
    public void onFinish() {
        textView.setText(defaultText);
    }

    public OverPageButtonUpdater(Context context, TextView textView, AdDownloadTask adDownloadTask, String defaultText, OverPageResult overPageResult, SingleAdDetailResult singleAdDetailResult, AnimationCreator.AnimationDisposable disposable) {
        this.textView = textView;
        this.owner = adDownloadTask;
        this.defaultText = defaultText;
        this.disposable = disposable;
        // The context and ad results are captured only by this click lambda and are not stored as
        // fields.
        textView.setOnClickListener(view -> AdClickHandler.onDownloadClick(context, adDownloadTask, overPageResult, singleAdDetailResult));
    }
}
