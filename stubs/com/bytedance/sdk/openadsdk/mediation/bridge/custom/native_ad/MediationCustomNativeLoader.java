// Stand-in for the ad mediation SDK (an ad service that is not rebuilt here): the custom-adapter
// types the project's adapters use, driven by the small host in mediation/host/AdHost.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomLoader;

import java.util.List;

public abstract class MediationCustomNativeLoader extends MediationCustomLoader {
    private boolean express;

    /** Set by the host from its config: express (rendered by the network) or self-rendered. */
    public final void setExpress(boolean express) {
        this.express = express;
    }

    public final boolean isNativeAd() {
        return !express;
    }

    public final boolean isExpressRender() {
        return express;
    }

    public final void callLoadSuccess(List<? extends MediationCustomNativeAd> ads) {
        report("loaded", ads);
    }
}
