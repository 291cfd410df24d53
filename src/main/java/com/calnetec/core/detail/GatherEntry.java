/*
 * Routes an ad object to a collector class picked by its runtime type and returns either a map of
 * ad details or a request id string. Four static maps, filled once by the static initializer, pair
 * ad SDK classes with collector classes. Direct SDK types are checked before the wrapper types of
 * the aggregation layer. Each lookup first calls init with the current app context and switch
 * state, then scans a map with isInstance, builds a fresh collector by reflection and returns its
 * result. Exceptions thrown during the scan become a null result.
 */
package com.calnetec.core.detail;

import android.content.Context;

import androidx.annotation.Keep;

import com.anythink.core.api.ATAdInfo;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.network.gdt.GDTATSplashEyeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.splashad.api.ATSplashAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.TTClientBidding;
import com.kwad.components.ad.reward.KsRewardVideoAdControl;
import com.kwad.sdk.api.BaseKSAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.util.HashMap;
import java.util.Map;

import kuaishou.KsFullScreenVideoGatherer;
import kuaishou.KsInterstitialGatherer;
import kuaishou.KsRequestIdGatherer;
import kuaishou.KsRewardVideoGatherer;
import kuaishou.KsSplashGatherer;

import gm.GatherSdkManager;
import gm.GmGatherSupport;
import gm.TtBiddingGatherer;
import gm.TtBiddingRequestIdGatherer;
import gm.TtValueGatherer;
import gm.YlhBiddingNetworkConfig;

import gdt.GdtSplashEyeGatherer;
import gdt.QqInterstitialGatherer;
import gdt.QqRequestIdGatherer;
import gdt.QqRewardVideoGatherer;
import gdt.QqSplashGatherer;

import anythink.AnyThinkAdInfoGatherer;
import anythink.AnyThinkAdInfoRequestIdGatherer;
import anythink.AnyThinkInterstitialGatherer;
import anythink.AnyThinkRewardVideoGatherer;
import anythink.AnyThinkRewardVideoRequestIdGatherer;
import anythink.AnyThinkSplashGatherer;

import baidu.BaiduExpressInterstitialGatherer;
import baidu.BaiduFullScreenVideoGatherer;
import baidu.BaiduRewardVideoGatherer;
import baidu.BaiduRewardVideoRequestIdGatherer;
import baidu.BaiduSplashGatherer;

import iqiyi.IQyInterstitialGatherer;
import iqiyi.IQyRewardVideoGatherer;

import common.BiddingNetworkIdHolder;
import common.RequestIdGatherer;

import env.AdsSwitch;
import env.AppContextProvider;

/**
 * @description 收集入口
 */
@Keep
public class GatherEntry {

    /**
     * 主要的收集map
     * key 数据目标类 value 收集器类
     */
    private static HashMap<Class, Class> gatherMap = new HashMap<>();
    /**
     * 包装类收集map
     * key 包装类 value 收集器类
     */
    private static HashMap<Class, Class> wrapperGatherMap = new HashMap<>();

    /**
     * requestid收集map
     * key 数据目标类 value 收集器类
     */
    private static HashMap<Class, Class> reqidMap = new HashMap<>();

    /**
     * 包装类requestid收集map
     * key 包装类 value 收集器类
     */
    private static HashMap<Class, Class> wrapperReqidMap = new HashMap<>();

    /**
     * Resolves both names with Class.forName; if either class cannot be loaded, the exception is
     * swallowed and no entry is added, so the map simply lacks that pairing.
     */
    public static void initMap(HashMap map, String className, String gatherName) {
        try {
            map.put(Class.forName(className), Class.forName(gatherName));
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the pair directly and swallows any exception from put. A second call with the same
     * key replaces the earlier collector.
     */
    public static void initMapbyClass(HashMap map, Class className, Class gatherName) {
        try {
            map.put(className, gatherName);
        } catch (Exception ex) {
        }
    }

    static {
        // Insertion order here does not set lookup order, because HashMap iteration order is not
        // insertion order. If an object is an instance of more than one key in the same map, which
        // collector runs depends on hash order.
        initMapbyClass(gatherMap, RewardVideoAD.class, QqRewardVideoGatherer.class);
        initMapbyClass(gatherMap, KsRewardVideoAd.class, KsRewardVideoGatherer.class);
        // Both Kuaishou reward types share one collector, so either routes to
        // KsRewardVideoGatherer.
        initMapbyClass(gatherMap, KsRewardVideoAdControl.class, KsRewardVideoGatherer.class);
        initMapbyClass(gatherMap, RewardVideoAd.class, BaiduRewardVideoGatherer.class);
        initMapbyClass(gatherMap, SplashAD.class, QqSplashGatherer.class);
        initMapbyClass(gatherMap, GDTATSplashEyeAd.class, GdtSplashEyeGatherer.class);
        initMapbyClass(gatherMap, KsSplashScreenAd.class, KsSplashGatherer.class);
        initMapbyClass(gatherMap, SplashAd.class, BaiduSplashGatherer.class);
        initMapbyClass(gatherMap, FullScreenVideoAd.class, BaiduFullScreenVideoGatherer.class);
        initMapbyClass(gatherMap, ExpressInterstitialAd.class, BaiduExpressInterstitialGatherer.class);
        initMapbyClass(gatherMap, KsInterstitialAd.class, KsInterstitialGatherer.class);
        initMapbyClass(gatherMap, KsFullScreenVideoAd.class, KsFullScreenVideoGatherer.class);
        initMapbyClass(gatherMap, UnifiedInterstitialAD.class, QqInterstitialGatherer.class);
        initMapbyClass(gatherMap, TTClientBidding.class, TtBiddingGatherer.class);
        // Wrapper entries are consulted only when no key in gatherMap matches the object.
        initMapbyClass(wrapperGatherMap, ATRewardVideoAd.class, AnyThinkRewardVideoGatherer.class);
        initMapbyClass(wrapperGatherMap, ATAdInfo.class, AnyThinkAdInfoGatherer.class);
        initMapbyClass(wrapperGatherMap, ATSplashAd.class, AnyThinkSplashGatherer.class);
        initMapbyClass(wrapperGatherMap, ATInterstitial.class, AnyThinkInterstitialGatherer.class);

        initMapbyClass(reqidMap, TTClientBidding.class, TtBiddingRequestIdGatherer.class);


        initMapbyClass(reqidMap, RewardVideoAd.class, BaiduRewardVideoRequestIdGatherer.class);
        // These keys are base types, so isInstance also matches every subclass of them.
        initMapbyClass(reqidMap, LiteAbstractAD.class, QqRequestIdGatherer.class);
        initMapbyClass(reqidMap, BaseKSAd.class, KsRequestIdGatherer.class);

        initMapbyClass(wrapperReqidMap, ATRewardVideoAd.class, AnyThinkRewardVideoRequestIdGatherer.class);
        initMapbyClass(wrapperReqidMap, ATAdInfo.class, AnyThinkAdInfoRequestIdGatherer.class);

        // These two classes are looked up by name, and loadClass returns null when the class is
        // absent, so the mapping is added only when that SDK is on the classpath.
        Class iqyRewardVideoClass = ReflectiveValue.loadClass("com.mcto.sspsdk.IQyRewardVideoAd");
        if (iqyRewardVideoClass != null) {
            initMapbyClass(gatherMap, iqyRewardVideoClass, IQyRewardVideoGatherer.class);
        }
        Class iqyInterstitialClass = ReflectiveValue.loadClass("com.mcto.sspsdk.IQyInterstitialAd");
        if (iqyInterstitialClass != null) {
            initMapbyClass(gatherMap, iqyInterstitialClass, IQyInterstitialGatherer.class);
        }
    }

    private static void report(Map data) {
    }

    /**
     * 收集广告对象的信息
     */
    public static Map gather(Object adData) {
        // A null object returns null before init runs.
        if (adData == null) {
            return null;
        }
        // init runs on every call. It writes back the switch's current value, so the switch stays
        // unchanged, and it calls GatherSdkManager's init with the app context each time.
        init(AppContextProvider.getContext(), AdsSwitch.INSTANCE.isEnabled());
        try {
            // The first matching key wins and the method returns at once, so later keys are never
            // tried.
            for (Class ads : gatherMap.keySet()) {
                if (ads.isInstance(adData)) {
                    // newInstance needs an accessible no-arg constructor, and the cast needs the
                    // class to implement IAdsDetailGather. Either failure is caught below and
                    // gives null.
                    IAdsDetailGather gather = (IAdsDetailGather) gatherMap.get(ads).newInstance();
                    Map result = gather.gather(adData);
                    // Only results from direct SDK types pass through report; wrapper results
                    // below are returned without it.
                    report(result);
                    return result;
                }
            }
            for (Class ads : wrapperGatherMap.keySet()) {
                if (ads.isInstance(adData)) {
                    IAdsDetailGather gather = (IAdsDetailGather) wrapperGatherMap.get(ads).newInstance();
                    Map result = gather.gather(adData);
                    return result;
                }
            }

        } catch (Exception e) {
        }
        // Reached when no key in either map matches, or when any step above throws.
        return null;
    }

    /**
     * Skips the maps and init and hands the bidding object straight to TtValueGatherer.
     */
    public static Map gatherTTValue(TTClientBidding ttClientBidding) {
        return TtValueGatherer.gather(ttClientBidding);
    }

    /**
     * Mirrors gather but uses the request id maps and calls no report. For example, a
     * RewardVideoAd matches its reqidMap key and returns BaiduRewardVideoRequestIdGatherer's
     * string.
     */
    public static String getRequestId(Object adData) {
        if (adData == null) {
            return null;
        }
        init(AppContextProvider.getContext(), AdsSwitch.INSTANCE.isEnabled());
        try {
            for (Class ads : reqidMap.keySet()) {
                if (ads.isInstance(adData)) {
                    RequestIdGatherer gather = (RequestIdGatherer) reqidMap.get(ads).newInstance();
                    String result = gather.gather(adData);
                    return result;
                }
            }
            for (Class ads : wrapperReqidMap.keySet()) {
                if (ads.isInstance(adData)) {
                    RequestIdGatherer gather = (RequestIdGatherer) wrapperReqidMap.get(ads).newInstance();
                    String result = gather.gather(adData);
                    return result;
                }
            }

        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isSupportGMGather() {
        return GmGatherSupport.isSupported();
    }

    /**
     * Sets the switch before the manager is initialized, and passes the context on as given.
     */
    public static void init(Context context, boolean adsGanterSwitch) {
        AdsSwitch.INSTANCE.setEnabled(adsGanterSwitch);
        GatherSdkManager.getInstance().init(context);
    }


    /**
     * 设置优量汇bidding，模式广告位的id
     */
    public static void setYlhBiddingNetworkId(String bidingAdid) {
        BiddingNetworkIdHolder.setNetworkId(bidingAdid);
    }

    /**
     * 设置优量汇接入聚合时，"聚合平台"后台设置的广告名称
     */
    public static void setYlhBiddingNetworkName(String biddingNetworkName) {
        // Writes a public static field directly, with no synchronization.
        YlhBiddingNetworkConfig.networkName = biddingNetworkName;
    }
}
