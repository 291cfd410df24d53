// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api.expressfeed;

public interface SAExpressFeedAdVideoListener {
    void onVideoLoad();

    void onVideoStartPlay();

    void onVideoPause();

    void onVideoResume();

    void onVideoComplete();

    void onVideoError(int code, String message);
}
