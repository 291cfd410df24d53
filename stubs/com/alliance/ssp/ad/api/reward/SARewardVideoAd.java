// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api.reward;

import com.alliance.ssp.ad.bean.RewardInfo;

public final class SARewardVideoAd {
    private final String price;
    private SARewardVideoAdInteractionListener listener;

    public SARewardVideoAd(String price) {
        this.price = price;
    }

    public String getECPM() {
        return price;
    }

    public void setRewardVideoAdInteractionListener(SARewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Played through: shown, rewarded, completed, closed. */
    public void shown() {
        if (listener == null) return;
        listener.onAdShow();
        listener.onRewardVerify(new RewardInfo());
        listener.onVideoComplete();
        listener.onAdClose();
    }

    public void destroy() {
        listener = null;
    }
}
