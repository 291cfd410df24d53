// Stand-in for the Baidu ad SDK (an ad network, not rebuilt here): an ad loads at once and,
// shown, reports show, then reward and completion, then close.
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onADLoaded();

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);

    void onAdSkip();

    void onAdCacheSuccess();

    void onAdCacheFailed();

    void onLpClosed();

    void onAdExposed();
}
