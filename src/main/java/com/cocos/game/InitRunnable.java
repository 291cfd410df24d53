/*
 * Handles the script's init signal on the UI thread: it marks the owner initialised, applies the
 * stored music setting and resumes the owner once.
 */
package com.cocos.game;

import storage.LocalStorage;

import util.AppUtils;

class InitRunnable implements Runnable{

    final ScriptCallback callback;
    InitRunnable(ScriptCallback callback) { this.callback = callback; }

    @Override
    public void run() {
        this.callback.owner.initok = true;
        // Music is on exactly when no "musicclose" value is stored; ScriptCallback's music branch
        // toggles that same key.
        this.callback.owner.setBackMusicOn(AppUtils.isEmpty(LocalStorage.getInstance(this.callback.owner.mContext).getString("musicclose")));
        // The loaddata flag stops a repeated init from resuming the owner a second time.
        if (!this.callback.owner.loaddata) {
            this.callback.owner.loaddata = true;
            this.callback.owner.resume();
        }
    }
}
