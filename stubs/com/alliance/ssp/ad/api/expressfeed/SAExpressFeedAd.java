// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api.expressfeed;

import android.content.Context;

import com.alliance.ssp.ad.api.SAAllianceAd;

/** A feed ad the network renders into a view. */
public final class SAExpressFeedAd {
    private final Context context;
    private final String price;
    private final String posId;
    private SAExpressFeedAdInteractionListener listener;

    public SAExpressFeedAd(Context context, String price, String posId) {
        this.context = context;
        this.price = price;
        this.posId = posId;
    }

    public String getECPM() {
        return price;
    }

    public void setExpressFeedAdInteractionListener(SAExpressFeedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setExpressFeedAdVideoListener(SAExpressFeedAdVideoListener listener) {
    }

    public void render() {
        if (listener != null) listener.onRenderSuccess(SAAllianceAd.creative(context, posId));
    }

    public void destroy() {
        listener = null;
    }
}
