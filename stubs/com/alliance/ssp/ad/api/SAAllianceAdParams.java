// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api;

public final class SAAllianceAdParams {
    String posId;
    boolean mute;
    int width;
    int height;

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setImageAcceptedWidth(int width) {
        this.width = width;
    }

    public void setImageAcceptedHeight(int height) {
        this.height = height;
    }
}
