/*
 * Adapts the alliance SDK's banner ad to the mediation SDK's custom banner loader. load runs on a
 * pool thread, checks that the context is an Activity, creates an SAAllianceAd and requests a
 * banner. The success callback stores the ad, its eCPM string and the view, then reports success
 * to the mediator. isReadyCondition, getAdView and onDestroy read or clear the fields that
 * callback sets, so they give a usable result only after a load has completed. Show, click, close
 * and error events from the ad are forwarded to the mediator's banner callbacks.
 */
package cn.norlelia.wz.adn.yt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norlelia.wz.adn.ThreadUtils;

import com.alliance.ssp.ad.api.SAAllianceAd;
import com.alliance.ssp.ad.api.SAAllianceAdParams;
import com.alliance.ssp.ad.api.SAAllianceAdSdk;
import com.alliance.ssp.ad.api.banner.SABannerAd;
import com.alliance.ssp.ad.api.banner.SABannerAdInteractionListener;
import com.alliance.ssp.ad.api.banner.SABannerAdLoadListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner.MediationCustomBannerLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class YtCustomerBanner extends MediationCustomBannerLoader {
    /**
     * View handed to the mediator: either the SDK's own view or a container the SDK renders into.
     * It is set only in the load success callback.
     */
    private View bannerView;
    private SABannerAd bannerAd;
    private static final String TAG = "YtCustomerBanner";
    /**
     * eCPM exactly as the SDK returns it, a string; getEcpm parses it when asked.
     */
    private String ecpm;
    /**
     * Set to true only after the ad, its listener and the view are all in place, so the ready
     * check cannot pass partway through the load callback.
     */
    private boolean loadResult = false;


    @Override
    public View getAdView() {
        // Null until a load succeeds; in that case the mediator gets null and an error is logged,
        // with no exception thrown.
        if (bannerView == null) {
            Log.e(TAG, "ad view is null, please check if load finish");
            return null;
        }
        return bannerView;
    }

    public Double getEcpm() {
        // For example "12.5" gives 12.5, while null or "" gives 0.0; a non-numeric string makes
        // parseDouble throw NumberFormatException.
        if (this.ecpm != null && !this.ecpm.isEmpty()) return Double.parseDouble(this.ecpm);
        return 0.0d;
    }

    public boolean isClientBidding() {
        // 1 = client-side bidding
        return getBiddingType() == 1;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The check runs on the pool thread and the caller waits at most 500 ms for it. A timeout,
        // interruption or task failure is caught and reported as not ready.
        Future<MediationConstant.AdIsReadyStatus> result = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                // Both conditions must hold. After onDestroy clears bannerAd this returns not
                // ready, even though loadResult stays true.
                if (bannerAd != null && loadResult) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        try {
            MediationConstant.AdIsReadyStatus resultEntity = result.get(500, TimeUnit.MILLISECONDS);
            if (resultEntity != null) {
                return resultEntity;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {

                SAAllianceAdParams adParams = new SAAllianceAdParams();
                adParams.setPosId(serviceConfig.getADNNetworkSlotId());
                // The alliance ad object is created from an Activity, so a null or any other kind
                // of context fails the load before a request is made.
                if (context == null || !(context instanceof Activity)) {
                    callLoadFail(393219, "please check context");
                    return;

                }

                SAAllianceAd saAllianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd((Activity) context);
                if (saAllianceAd == null) {
                    callLoadFail(393218, "create SAAllianceAd fail");
                    return;
                }
                // Only the load listener below receives the result; the second argument is passed
                // as null.
                saAllianceAd.loadSABannerAd(adParams, null, new SABannerAdLoadListener() {
                    @Override
                    public void onResourceLoad() {
                    }

                    @Override
                    public void onBannerAdLoad(SABannerAd saBannerAd, View view) {
                        if (saBannerAd == null) {
                            callLoadFail(393218, "load fail, saBannerAd is null");
                            return;
                        }
                        bannerAd = saBannerAd;
                        ecpm = bannerAd.getECPM();
                        // Interaction events are routed to the mediator's banner callbacks, and an
                        // error raised after loading is reported through callLoadFail.
                        bannerAd.setBannerAdInteractionListener(new SABannerAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                Log.i(TAG, "onAdShow");
                                callBannerAdShow();
                            }

                            @Override
                            public void onAdClick() {
                                Log.i(TAG, "onAdClick");
                                callBannerAdClick();
                            }

                            @Override
                            public void onAdClose() {
                                Log.i(TAG, "onAdClose");
                                callBannerAdClosed();
                            }

                            @Override
                            public void onAdError(int i, String s) {
                                Log.e(TAG, "onAdError, error code = " + i + ", error msg = " + s);
                                callLoadFail(i, s);
                            }
                        });
                        // When the SDK supplies no view, a wrap_content FrameLayout is created and
                        // showBanner renders into it. That container then becomes the ad view.
                        if (view == null) {
                            FrameLayout container = new FrameLayout(context);
                            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            saAllianceAd.showBanner(container);
                            bannerView = container;
                        } else {
                            bannerView = view;
                        }
                        loadResult = true;
                        // Under client bidding the parsed eCPM goes with the success call, so
                        // "8.0" reports 8.0; otherwise success is reported with no price.
                        if (isClientBidding()) {
                            callLoadSuccess(getEcpm());
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "onError, error code = " + i + ", error msg = " + s);
                        callLoadFail(i, s);
                    }
                });

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Destroying the ad is posted to the UI thread. Clearing the field afterwards keeps
        // isReadyCondition from reporting the destroyed ad as ready.
        ThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (bannerAd != null) {
                    bannerAd.destroy();
                    bannerAd = null;
                }
            }
        });
    }
}
