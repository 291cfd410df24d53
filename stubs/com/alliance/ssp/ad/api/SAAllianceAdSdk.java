// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api;

import android.app.Activity;
import android.content.Context;

public final class SAAllianceAdSdk {
    /** When set, every load answers "no fill". */
    public static volatile boolean noFill;
    /** When set, the viewer taps a shown reward video's app. */
    public static volatile boolean viewerClicks;
    static volatile String appId;

    public static final class Manager {
        public SAAllianceAd createSAAllianceAd(Activity activity) {
            return activity == null ? null : new SAAllianceAd(activity);
        }
    }

    private static final Manager MANAGER = new Manager();

    /**
     * Fixed in this stub; the real SDK reports its own version.
     */
    public static String getYouTuiADNSDKVersion() {
        return "1.0";
    }

    public static void init(String appId, Context context, SAAllianceAdInitParams params) {
        SAAllianceAdSdk.appId = appId;
    }

    public static Manager getSAAllianceAdManager() {
        return MANAGER;
    }
}
