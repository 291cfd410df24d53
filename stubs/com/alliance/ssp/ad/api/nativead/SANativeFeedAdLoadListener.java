// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api.nativead;

import com.alliance.ssp.ad.api.SAAllianceNativeFeedAdData;

public interface SANativeFeedAdLoadListener {
    void onResourceLoad();

    void onNativeFeedAdLoad(SAAllianceNativeFeedAdData data);

    void onError(int code, String message);
}
