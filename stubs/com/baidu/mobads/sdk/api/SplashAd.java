// Stand-in for the Baidu ad SDK (an ad network, not rebuilt here): an ad loads at once and,
// shown, reports show, then reward and completion, then close.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class SplashAd {
    private final Context context;
    private final String placeId;
    private final SplashInteractionListener listener;
    private boolean ready;

    public SplashAd(Context context, String placeId, RequestParameters parameters, SplashInteractionListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void load() {
        if (RewardVideoAd.noFill || placeId == null || placeId.isEmpty()) {
            listener.onAdFailed("no fill");
            return;
        }
        ready = true;
        listener.onADLoaded();
        listener.onAdCacheSuccess();
    }

    public boolean isReady() {
        return ready;
    }

    public String getPECPM() {
        return RewardVideoAd.noPrice ? "" : "80";
    }

    public String getECPMLevel() {
        return RewardVideoAd.noPrice ? "" : "80";
    }

    public void destroy() {
        ready = false;
    }

    /** On screen: presented, exposed, then dismissed. */
    public void show(ViewGroup container) {
        TextView v = new TextView(context);
        v.setText("广告 " + placeId);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(Color.rgb(0x2F, 0x6B, 0xE5));
        v.setGravity(Gravity.CENTER);
        container.addView(v);
        ready = false;
        listener.onAdPresent();
        listener.onAdExposed();
        listener.onAdDismissed();
    }
}
