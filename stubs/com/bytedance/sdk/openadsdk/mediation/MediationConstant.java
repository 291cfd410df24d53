// Stand-in for the ad mediation SDK (an ad service that is not rebuilt here): the custom-adapter
// types the project's adapters use, driven by the small host in mediation/host/AdHost.
package com.bytedance.sdk.openadsdk.mediation;

public final class MediationConstant {
    public enum AdIsReadyStatus {
        AD_IS_READY, AD_IS_NOT_READY, AD_IS_EXPIRED, ADN_NO_READY_API
    }
}
