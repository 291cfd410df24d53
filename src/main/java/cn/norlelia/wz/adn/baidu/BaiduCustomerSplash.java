/*
 * Adapts a Baidu splash ad to a mediation splash loader. load runs on a pool thread: it first
 * turns a one-shot record from local storage into request parameters and an HTTP report. It then
 * builds the SDK ad with those parameters and a listener that forwards load, show, click, dismiss
 * and failure to mediation, and starts the request. showAd puts the ad into a container on the UI
 * thread, and onDestroy releases it, so readiness checks and display depend on load having set the
 * ad reference and onDestroy not yet having cleared it.
 */
package cn.norlelia.wz.adn.baidu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import cn.norlelia.wz.adn.ThreadUtils;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import storage.LocalStorage;

import http.HttpRequest;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import util.EcpmUtils;
import util.AppUtils;

public class BaiduCustomerSplash extends MediationCustomSplashLoader {
    private static final String TAG = "TTMediationSDK_" + BaiduCustomerSplash.class.getSimpleName();

    /**
     * Assigned on a pool thread in load, read in isReadyCondition and showAd, and cleared in
     * onDestroy; null means not yet loaded or already destroyed.
     */
    private SplashAd splashAd;
    private boolean isLoadSuccess;

    /**
     * bidding类型 1：客户端bidding
     */
    public boolean isBidding() {
        // Type 1 makes onADLoaded report a price through callLoadSuccess; any other type reports
        // success without a price.
        return getBiddingType() == 1;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Runs the SDK check on the pool with a 500 ms wait; a null or unready ad, a timeout or
        // any exception all report not ready.
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (splashAd != null && splashAd.isReady()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        try {
            MediationConstant.AdIsReadyStatus adIsReadyStatus = future.get(500, TimeUnit.MILLISECONDS);
            if (adIsReadyStatus != null) {
                return adIsReadyStatus;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void load(final Context context, AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {

                // The request parameters go into the SplashAd constructor, so they are collected
                // here before the ad exists. If the cache step throws, the builder is still built
                // with whatever it held by then.
                RequestParameters.Builder builder = new RequestParameters.Builder();
                try {
                    // The record is deleted as soon as it is read, valid or not. It must split on
                    // '|' into exactly three fields, with a millisecond timestamp at most 86400000
                    // ms (24 hours) old.
                    String cachedPayString = LocalStorage.getInstance(context).getString("BaiduCustomerSplash");
                    if (!AppUtils.isEmpty(cachedPayString)) {
                        LocalStorage.getInstance(context).delete("BaiduCustomerSplash");
                        String[] cachedPayStrings = cachedPayString.split("\\|");
                        if (cachedPayStrings.length == 3 && (System.currentTimeMillis() - Long.parseLong(String.valueOf(cachedPayStrings[2]))) <= 86400000) {
                            // 来源渠道：1 pangle，2 baidu，3 gdt（默认值），4 ks，5 其他
                            int source = 3;
                            // A source counts as a list entry when a comma plus the source occurs
                            // in the comma-prefixed list. "gdt" and the 8531 and YLH_bidding
                            // entries keep the default.
                            if (cachedPayStrings[0].equals("pangle")) {
                                source = 1;
                            } else if (cachedPayStrings[0].equals("baidu") ||
                                    (!AppUtils.isEmpty("8593,8592,8591,8525,8526,8527,8528,8529,8530")
                                            && ",8593,8592,8591,8525,8526,8527,8528,8529,8530".contains("," + cachedPayStrings[0])) ||
                                    (!AppUtils.isEmpty("BD_jilishiping,BD_chaping,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3")
                                            && ",BD_jilishiping,BD_chaping,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3".contains("," + cachedPayStrings[0]))) {
                                source = 2;
                            } else if (!cachedPayStrings[0].equals("gdt")
                                    && (AppUtils.isEmpty("8531")
                                    || !",8531".contains("," + cachedPayStrings[0]))
                                    && (AppUtils.isEmpty("YLH_bidding")
                                    || !",YLH_bidding".contains("," + cachedPayStrings[0]))) {
                                if (cachedPayStrings[0].equals("ks")) {
                                    source = 4;
                                } else {
                                    source = 5;
                                }
                            }
                            // A record "pangle|7.5|<time>" gives A=1 and B=7, because the amount
                            // is truncated, and posts class=10003&a=1&b=7. A bad number throws
                            // into the catch, and no parameters are added after that point.
                            builder.addCustExt("A", "" + source);
                            builder.addCustExt("B", "" + Double.valueOf(cachedPayStrings[1]).intValue());
                            new HttpRequest(context, null).request("https://api.example/api/v2/ads/action/other", "class=10003&a=" + source + "&b=" + Double.valueOf(cachedPayStrings[1]).intValue());
                        }
                    }
                    // Written even when no record existed, but skipped if the block above throws.
                    LocalStorage.getInstance(context).putString("BaiduCustomerSplashBindding", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String posId = serviceConfig.getADNNetworkSlotId();

                splashAd = new SplashAd(context, posId, builder.build(), new SplashInteractionListener() {
                    @Override
                    public void onADLoaded() {
                        isLoadSuccess = true;
                        if (isBidding()) {
                            // The pECPM is used when it formats to a non-empty string. Otherwise
                            // the ECPM level is used. Negative values, and a level that is empty
                            // or not a number, become 0.
                            String ecpm = EcpmUtils.format(splashAd.getPECPM());
                            //成功回调
                            double price;
                            try {
                                price = Double.parseDouble(TextUtils.isEmpty(ecpm) || ecpm == null ? splashAd.getECPMLevel() : ecpm);
                            } catch (RuntimeException e) {
                                price = 0;
                            }
                            if (price < 0) {
                                price = 0;
                            }
                            Log.e(TAG, "ecpm:" + price);
                            callLoadSuccess(price);
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onAdPresent() {
                        // 这个是展现的回调
                        callSplashAdShow();
                    }

                    @Override
                    public void onAdClick() {
                        //广告点击回调
                        callSplashAdClicked();
                    }

                    @Override
                    public void onAdDismissed() {
                        callSplashAdDismiss();
                    }

                    @Override
                    public void onAdFailed(String message) {
                        //广告加载失败回调
                        isLoadSuccess = false;
                        // Every SDK failure is reported with the fixed code 40000 and the SDK's
                        // message.
                        callLoadFail(40000, message);
                    }

                    // Skip, cache, landing-page close, exposure and cache-failure events are not
                    // forwarded to mediation; display is reported only through onAdPresent.
                    @Override
                    public void onAdSkip() {

                    }

                    @Override
                    public void onAdCacheSuccess() {

                    }

                    @Override
                    public void onLpClosed() {

                    }

                    @Override
                    public void onAdExposed() {

                    }

                    @Override
                    public void onAdCacheFailed() {

                    }
                });

                // Called after the listener is attached, so every callback has a target. The
                // result arrives later through onADLoaded or onAdFailed.
                splashAd.load();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // The SDK ad is destroyed. Clearing the reference makes later readiness checks report not
        // ready and makes showAd a no-op.
        if (splashAd != null) {
            splashAd.destroy();
        }
        splashAd = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void showAd(final ViewGroup container) {
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                // Clearing the container first leaves the splash as its only content. An unloaded
                // or destroyed ad, or a null container, makes this a no-op.
                if (splashAd != null && container != null) {
                    container.removeAllViews();
                    splashAd.show(container);
                }
            }
        });
    }
}
