// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api.splash;

public final class SASplashAd {
    private final String price;
    public final String posId;
    private SASplashAdInteractionListener listener;

    public SASplashAd(String price, String posId) {
        this.price = price;
        this.posId = posId;
    }

    public String getECPM() {
        return price;
    }

    public void setSplashAdInteractionListener(SASplashAdInteractionListener listener) {
        this.listener = listener;
    }

    /** On screen: shown, then its time is over. */
    public void shown() {
        if (listener == null) return;
        listener.onAdShow();
        listener.onAdTimeOver();
    }

    public void destroy() {
        listener = null;
    }
}
