// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alliance.ssp.ad.api.banner.SABannerAd;
import com.alliance.ssp.ad.api.banner.SABannerAdLoadListener;
import com.alliance.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.alliance.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.alliance.ssp.ad.api.interstitial.SAInterstitialAd;
import com.alliance.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.alliance.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.alliance.ssp.ad.api.reward.SARewardVideoAd;
import com.alliance.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.alliance.ssp.ad.api.splash.SASplashAd;
import com.alliance.ssp.ad.api.splash.SASplashAdLoadListener;
import com.alliance.ssp.ad.event.AdnTypeEnum;
import com.alliance.ssp.ad.event.CurrencyEnum;
import com.alliance.ssp.ad.event.LoseReasonEnum;

import java.util.Collections;

/** One ad request of the network, made for an activity. */
public final class SAAllianceAd {
    static final String PRICE = "100";
    private final Activity activity;
    private SASplashAd splash;
    private SABannerAd banner;
    private SAInterstitialAd interstitial;
    private SARewardVideoAd reward;
    public Boolean bidWon;

    SAAllianceAd(Activity activity) {
        this.activity = activity;
    }

    /** The plain view an ad shows: the word and its slot on a coloured block. */
    public static View creative(android.content.Context context, String posId) {
        TextView v = new TextView(context);
        v.setText("广告 " + posId);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(Color.rgb(0xE5, 0x6B, 0x1F));
        v.setGravity(Gravity.CENTER);
        v.setMinHeight(120);
        return v;
    }

    private static boolean refused(SAAllianceAdParams params) {
        return SAAllianceAdSdk.noFill || params.posId == null || params.posId.isEmpty();
    }

    public void loadSASplashAd(SAAllianceAdParams params, Object extra, int timeoutMillis, SASplashAdLoadListener listener) {
        if (refused(params)) {
            listener.onError(40020, "no fill");
            return;
        }
        listener.onResourceLoad();
        splash = new SASplashAd(PRICE, params.posId);
        listener.onSplashAdLoad(splash);
    }

    public void showSplash(ViewGroup container) {
        container.addView(creative(container.getContext(), splash.posId));
        splash.shown();
    }

    public void loadSABannerAd(SAAllianceAdParams params, Object extra, SABannerAdLoadListener listener) {
        if (refused(params)) {
            listener.onError(40020, "no fill");
            return;
        }
        listener.onResourceLoad();
        banner = new SABannerAd(PRICE, params.posId);
        listener.onBannerAdLoad(banner, null);
    }

    public void showBanner(ViewGroup container) {
        container.addView(creative(container.getContext(), banner.posId));
        banner.shown();
    }

    public void loadSANativeFeedAd(SAAllianceAdParams params, SANativeFeedAdLoadListener listener) {
        if (refused(params)) {
            listener.onError(40020, "no fill");
            return;
        }
        listener.onResourceLoad();
        listener.onNativeFeedAdLoad(new SAAllianceNativeFeedAdData(PRICE, params.posId));
    }

    public void loadSAExpressFeedAd(SAAllianceAdParams params, Object extra, SAExpressFeedAdLoadListener listener) {
        if (refused(params)) {
            listener.onError(40020, "no fill");
            return;
        }
        listener.onResourceLoad();
        listener.onExpressFeedAdLoad(Collections.singletonList(new SAExpressFeedAd(activity, PRICE, params.posId)));
    }

    public void loadSAInterstitialAd(SAAllianceAdParams params, SAInterstitialAdLoadListener listener) {
        if (refused(params)) {
            listener.onError(40020, "no fill");
            return;
        }
        listener.onResourceLoad();
        interstitial = new SAInterstitialAd(PRICE);
        listener.onInterstitialAdLoad(interstitial);
    }

    public void showInterstitial(Activity activity) {
        interstitial.shown();
    }

    public void loadSARewardAd(SAAllianceAdParams params, SARewardVideoAdLoadListener listener) {
        if (refused(params)) {
            listener.onError(40020, "no fill");
            return;
        }
        listener.onResourceLoad();
        reward = new SARewardVideoAd(PRICE);
        listener.onRewardVideoAdLoad(reward);
    }

    public void showRewardAd(Activity activity) {
        reward.shown();
    }

    public void notifyBiddingWin(float price, CurrencyEnum currency, AdnTypeEnum adnType, Object extra) {
        bidWon = true;
    }

    public void notifyBiddingLose(float price, CurrencyEnum currency, AdnTypeEnum adnType, LoseReasonEnum reason, Object extra) {
        bidWon = false;
    }
}
