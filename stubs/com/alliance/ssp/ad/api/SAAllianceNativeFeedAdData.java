// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A self-rendered feed ad's parts. */
public final class SAAllianceNativeFeedAdData {
    private final String price;
    private final String posId;

    SAAllianceNativeFeedAdData(String price, String posId) {
        this.price = price;
        this.posId = posId;
    }

    public String getECPM() {
        return price;
    }

    public String getTitle() {
        return "广告 " + posId;
    }

    public String getDesc() {
        return "";
    }

    public List<String> getImgUrl() {
        return Collections.emptyList();
    }

    public String getApkName() {
        return "";
    }

    public String getPermissionUrl() {
        return "";
    }

    public String getPrivacyUrl() {
        return "";
    }

    public String getVersionName() {
        return "";
    }

    public String getAppIntro() {
        return "";
    }

    public String getAppPublisher() {
        return "";
    }

    public NMPlayerView getNmApAdVideo(Context context) {
        return null;
    }

    /** Shows the ad in the container; it counts as seen, and a tap on a click view as a click. */
    public void registerPACAViews(Activity activity, ViewGroup container, ArrayList<android.view.View> clickViews, NMNativeADEventListener listener) {
        container.addView(SAAllianceAd.creative(activity, posId));
        if (clickViews != null) {
            for (android.view.View v : clickViews) v.setOnClickListener(x -> listener.onAdClicked());
        }
        listener.onAdExposed();
    }
}
