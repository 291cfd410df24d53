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

    /** Played through, for a moment: shown, rewarded, completed, closed. */
    public void shown() {
        SARewardVideoAdInteractionListener l = listener;
        if (l == null) return;
        new Thread(() -> {
            l.onAdShow();
            if (com.alliance.ssp.ad.api.SAAllianceAdSdk.viewerClicks) l.onAdClick();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
                // closes at once
            }
            l.onRewardVerify(new RewardInfo());
            l.onVideoComplete();
            l.onAdClose();
        }).start();
    }

    public void destroy() {
        listener = null;
    }
}
