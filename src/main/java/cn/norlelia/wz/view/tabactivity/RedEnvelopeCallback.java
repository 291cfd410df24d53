/*
 * Hands both reward-ad callbacks, onPreload and onFailed, to host.fetchRedEnvelope with the dialog
 * given at construction, so the red-envelope claim is attempted whichever one fires.
 */
package cn.norlelia.wz.view.tabactivity;

import android.app.AlertDialog;

import app.rewardvideo.RewardVideoManager;

final class RedEnvelopeCallback extends RewardVideoManager.RewardCallback {

    final TabHomeSdkActivity host;
    final AlertDialog dialog;

    RedEnvelopeCallback(TabHomeSdkActivity activity, AlertDialog redDialog) {
        host = activity;
        dialog = redDialog;
    }

    @Override
    public void onPreload() {
        host.fetchRedEnvelope(dialog);
    }

    @Override
    public void onFailed() {
        host.fetchRedEnvelope(dialog);
    }

}
