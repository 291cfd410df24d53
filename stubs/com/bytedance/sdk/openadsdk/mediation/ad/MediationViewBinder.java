// Stand-in for the ad mediation SDK (an ad service that is not rebuilt here): the custom-adapter
// types the project's adapters use, driven by the small host in mediation/host/AdHost.
package com.bytedance.sdk.openadsdk.mediation.ad;

/** Which of the app's views show a self-rendered ad's parts. */
public final class MediationViewBinder {
    public final int titleId;

    public MediationViewBinder(int titleId) {
        this.titleId = titleId;
    }
}
