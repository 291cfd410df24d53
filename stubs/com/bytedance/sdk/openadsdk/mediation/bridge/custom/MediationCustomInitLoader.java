// Stand-in for the ad mediation SDK (an ad service that is not rebuilt here): the custom-adapter
// types the project's adapters use, driven by the small host in mediation/host/AdHost.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;

import java.util.Map;

/** Starts an ad network's SDK once; the host loads that network's ads after callInitSuccess. */
public abstract class MediationCustomInitLoader {
    private volatile boolean initialized;

    public abstract String getNetworkSdkVersion();

    public abstract void initializeADN(Context context, MediationCustomInitConfig config, Map<String, Object> extra);

    public final void callInitSuccess() {
        initialized = true;
    }

    public final boolean isInitialized() {
        return initialized;
    }
}
