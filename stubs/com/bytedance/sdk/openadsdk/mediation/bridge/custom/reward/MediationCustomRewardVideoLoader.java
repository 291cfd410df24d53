// Stand-in for the ad mediation SDK (an ad service that is not rebuilt here): the custom-adapter
// types the project's adapters use, driven by the small host in mediation/host/AdHost.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;

public abstract class MediationCustomRewardVideoLoader extends MediationCustomLoader {
    public abstract void showAd(Activity activity);

    public final void callRewardVideoAdShow() {
        report("show", null);
    }

    public final void callRewardVideoAdClick() {
        report("click", null);
    }

    public final void callRewardVideoAdClosed() {
        report("close", null);
    }

    public final void callRewardVideoSkippedVideo() {
        report("skip", null);
    }

    public final void callRewardVideoRewardVerify(MediationRewardItem item) {
        report("reward", item);
    }

    public final void callAdVideoCache() {
        report("cached", null);
    }

    public final void callRewardVideoComplete() {
        report("complete", null);
    }

    public final void callRewardVideoError() {
        report("error", null);
    }
}
