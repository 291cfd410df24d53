// Stand-in for the Baidu ad SDK (an ad network, not rebuilt here): an ad loads at once and,
// shown, reports show, then reward and completion, then close.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public final class RewardVideoAd {
    /** When set, every load of this network (reward video and splash) answers "no fill". */
    public static volatile boolean noFill;
    /** When set, the ads of this network (reward video and splash) report no price. */
    public static volatile boolean noPrice;

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String message);

        void onAdLoaded();

        void onAdSkip(float playScale);

        void onRewardVerify(boolean verified);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();
    }

    private final String placeId;
    private final RewardVideoAdListener listener;
    private boolean ready;
    public RequestParameters parameters;
    public String userId;
    public String extraInfo;

    public RewardVideoAd(Context context, String placeId, RewardVideoAdListener listener) {
        this.placeId = placeId;
        this.listener = listener;
    }

    public void setRequestParameters(RequestParameters parameters) {
        this.parameters = parameters;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Answers inside load() itself; the SDK answers after its request.
     */
    public void load() {
        if (noFill || placeId == null || placeId.isEmpty()) {
            listener.onAdFailed("no fill");
            return;
        }
        ready = true;
        listener.onAdLoaded();
        listener.onVideoDownloadSuccess();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Fixed prices here; the SDK's come with the loaded ad.
     */
    public String getPECPM() {
        return noPrice ? "" : "90";
    }

    public String getECPMLevel() {
        return noPrice ? "" : "90";
    }

    /** Played through: shown, rewarded, completed, closed. */
    public void show() {
        if (!ready) return;
        ready = false;
        listener.onAdShow();
        listener.onRewardVerify(true);
        listener.playCompletion();
        listener.onAdClose(1f);
    }
}
