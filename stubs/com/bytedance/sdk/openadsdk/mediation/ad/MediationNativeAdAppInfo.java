// Stand-in for the ad mediation SDK (an ad service that is not rebuilt here): the custom-adapter
// types the project's adapters use, driven by the small host in mediation/host/AdHost.
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.Map;

/** The advertised app of a self-rendered ad. */
public final class MediationNativeAdAppInfo {
    public String appName;
    public String permissionsUrl;
    public String privacyAgreement;
    public String versionName;
    public Map<String, Object> extra;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPermissionsUrl(String url) {
        this.permissionsUrl = url;
    }

    public void setPrivacyAgreement(String url) {
        this.privacyAgreement = url;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setAppInfoExtra(Map<String, Object> extra) {
        this.extra = extra;
    }
}
