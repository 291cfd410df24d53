// Stand-in for the ad mediation SDK's host (an ad service that is not rebuilt here). It reads
// the app's plain config (assets/mediation.properties: which adapter class serves which ad
// type), creates those adapters by class name, runs their init, loads them in order with its
// own timeout, checks readiness, shows them (printing "ad: TYPE by ADAPTER" for each), and
// hands their call* events to the app on the main thread.
package com.bytedance.sdk.openadsdk.mediation.host;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner.MediationCustomBannerLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Adapters come from a local assets file here and are tried one at a time, unlike the mediation
 * SDK, whose waterfall and bidding setup come from its platform configuration.
 */
public final class AdHost {
    public static long loadTimeoutMillis = 5000;

    /** The app's side of one ad: loaded or failed, then its events (show, click, reward, close...). */
    public interface Listener {
        void onLoaded(Ad ad);

        void onFailed(String message);

        void onEvent(String event, Object value);
    }

    /** A loaded ad of one adapter. */
    public static final class Ad {
        public final String type;
        public final String adapter;
        public final Double ecpm;
        private final MediationCustomLoader loader;
        private final List<MediationCustomNativeAd> feed;
        private ViewGroup feedContainer;

        Ad(String type, String adapter, Double ecpm, MediationCustomLoader loader, List<MediationCustomNativeAd> feed) {
            this.type = type;
            this.adapter = adapter;
            this.ecpm = ecpm;
            this.loader = loader;
            this.feed = feed;
        }

        public boolean isReady() {
            MediationConstant.AdIsReadyStatus status = feed.isEmpty() ? loader.isReadyCondition() : feed.get(0).isReadyCondition();
            return status != MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY
                    && status != MediationConstant.AdIsReadyStatus.AD_IS_EXPIRED;
        }

        /** Shows a full-screen ad (reward video, interstitial). */
        public void show(Activity activity) {
            System.out.println("ad: " + type + " by " + adapter);
            if (loader instanceof MediationCustomRewardVideoLoader) {
                ((MediationCustomRewardVideoLoader) loader).showAd(activity);
            } else if (loader instanceof MediationCustomInterstitialLoader) {
                ((MediationCustomInterstitialLoader) loader).showAd(activity);
            }
        }

        /** Shows an ad in the app's container (splash, banner, feed). */
        public void show(Activity activity, ViewGroup container) {
            System.out.println("ad: " + type + " by " + adapter);
            if (loader instanceof MediationCustomSplashLoader) {
                ((MediationCustomSplashLoader) loader).showAd(container);
            } else if (loader instanceof MediationCustomBannerLoader) {
                View view = ((MediationCustomBannerLoader) loader).getAdView();
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);
            }
            feedContainer = container;
            for (MediationCustomNativeAd ad : feed) {
                if (ad.isExpressAd()) {
                    ad.render();
                } else {
                    ad.registerView(activity, container, new ArrayList<>(Collections.singletonList(container)),
                            new ArrayList<>(), new ArrayList<>(), null);
                }
            }
        }

        /** An express ad's view goes in once the network has rendered it. */
        void rendered(MediationCustomNativeAd ad) {
            View view = ad.getExpressView();
            if (feedContainer != null && view != null) feedContainer.addView(view);
        }

        public void destroy() {
            loader.onDestroy();
            for (MediationCustomNativeAd ad : feed) ad.onDestroy();
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Properties config;

    private static void onMain(Runnable r) {
        MAIN.post(r);
    }

    private static synchronized Properties config(Context context) {
        if (config != null) return config;
        Properties p = new Properties();
        try (InputStream in = context.getAssets().open("mediation.properties")) {
            p.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("mediation.properties", e);
        }
        String[] init = p.getProperty("init", "").split("\\|");
        if (init.length == 2) {
            try {
                // Init runs once, with the first load, and loads never wait for callInitSuccess
                // here, unlike the mediation SDK, which loads a custom network only after its init
                // has reported success.
                MediationCustomInitLoader loader = (MediationCustomInitLoader) Class.forName(init[0]).newInstance();
                loader.initializeADN(context.getApplicationContext(), new MediationCustomInitConfig(init[1]), Collections.emptyMap());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(init[0], e);
            }
        }
        config = p;
        return p;
    }

    /** Loads an ad of the type ("reward", "interstitial", "banner", "feed", "splash"). */
    public static void load(Context context, String type, AdSlot slot, Listener listener) {
        Properties p = config(context);
        String[] candidates = p.getProperty(type, "").split(",");
        next(context, slot, listener, p, type, candidates, 0);
    }

    private static void next(Context context, AdSlot slot, Listener listener, Properties p, String type, String[] candidates, int index) {
        if (index >= candidates.length || candidates[index].trim().isEmpty()) {
            onMain(() -> listener.onFailed("no ad for " + type));
            return;
        }
        String[] entry = candidates[index].trim().split("\\|");
        MediationCustomLoader loader;
        try {
            loader = (MediationCustomLoader) Class.forName(entry[0]).newInstance();
        } catch (ReflectiveOperationException e) {
            next(context, slot, listener, p, type, candidates, index + 1);
            return;
        }
        boolean[] settled = {false};
        Runnable timeout = () -> {
            if (settled[0]) return;
            settled[0] = true;
            next(context, slot, listener, p, type, candidates, index + 1);
        };
        MediationCustomLoader.Events events = (event, value) -> onMain(() -> {
            if (!settled[0]) {
                if ("loaded".equals(event)) {
                    settled[0] = true;
                    MAIN.removeCallbacks(timeout);
                    List<MediationCustomNativeAd> feed = new ArrayList<>();
                    if (value instanceof List) {
                        for (Object o : (List<?>) value) feed.add((MediationCustomNativeAd) o);
                    }
                    Double ecpm = value instanceof Double ? (Double) value : null;
                    Ad loaded = new Ad(type, entry[0], ecpm, loader, feed);
                    for (MediationCustomNativeAd ad : feed) {
                        ad.attach((e, v) -> onMain(() -> {
                            if ("render_ok".equals(e)) loaded.rendered(ad);
                            listener.onEvent(e, v);
                        }));
                    }
                    listener.onLoaded(loaded);
                } else if ("load_fail".equals(event)) {
                    settled[0] = true;
                    MAIN.removeCallbacks(timeout);
                    next(context, slot, listener, p, type, candidates, index + 1);
                }
            } else {
                listener.onEvent(event, value);
            }
        });
        // This host never calls receiveBidResult, unlike the mediation SDK, which tells a
        // client-bidding adapter whether its price won.
        loader.attach(events, "1".equals(p.getProperty("bidding")) ? 1 : 0);
        if (loader instanceof MediationCustomNativeLoader) {
            ((MediationCustomNativeLoader) loader).setExpress("1".equals(p.getProperty(type + ".express")));
        }
        MAIN.postDelayed(timeout, loadTimeoutMillis);
        loader.load(context, slot, new MediationCustomServiceConfig(entry.length > 1 ? entry[1] : ""));
    }
}
