/*
 * Reward-video callback that signs in through the host activity of the given SignInfoCallback when
 * the ad preloads or fails, passing no dialog to close.
 */
package cn.norlelia.wz.view.activity;

import app.rewardvideo.RewardVideoManager;

class AdRewardCallback extends RewardVideoManager.RewardCallback {
    private final SignInfoCallback signCallback;
    AdRewardCallback(SignInfoCallback signCallback) {
        super();
        this.signCallback = signCallback;
    }

    @Override
    public void onPreload() {
        // 签到
        signCallback.host.doSign(null);
    }

    @Override
    public void onFailed() {
        // 签到
        signCallback.host.doSign(null);
    }
}
