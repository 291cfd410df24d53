// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api.interstitial;

public final class SAInterstitialAd {
    private final String price;
    private SAInterstitialAdInteractionListener listener;

    public SAInterstitialAd(String price) {
        this.price = price;
    }

    public String getECPM() {
        return price;
    }

    public void setInterstitialAdInteractionListener(SAInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    /** On screen: shown, then dismissed. */
    public void shown() {
        if (listener == null) return;
        listener.onAdShow();
        listener.onAdDismiss();
    }

    public void destroy() {
        listener = null;
    }
}
