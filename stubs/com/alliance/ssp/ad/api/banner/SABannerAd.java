// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api.banner;

public final class SABannerAd {
    private final String price;
    public final String posId;
    private SABannerAdInteractionListener listener;

    public SABannerAd(String price, String posId) {
        this.price = price;
        this.posId = posId;
    }

    public String getECPM() {
        return price;
    }

    public void setBannerAdInteractionListener(SABannerAdInteractionListener listener) {
        this.listener = listener;
    }

    public void shown() {
        if (listener != null) listener.onAdShow();
    }

    public void destroy() {
        listener = null;
    }
}
