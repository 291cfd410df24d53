/*
 * Adapts the alliance SDK's interstitial ad to the mediation SDK's custom interstitial loader.
 * load runs on a pool thread, creates an SAAllianceAd from an Activity and requests an
 * interstitial. The success callback stores the ad and its eCPM, wires its events to the mediator,
 * marks the load done and reports success. isReadyCondition reads the fields that callback sets.
 * showAd displays the ad through the stored SAAllianceAd, and onDestroy releases the interstitial
 * on the UI thread.
 */
package cn.norlelia.wz.adn.yt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.norlelia.wz.adn.ThreadUtils;

import com.alliance.ssp.ad.api.SAAllianceAd;
import com.alliance.ssp.ad.api.SAAllianceAdParams;
import com.alliance.ssp.ad.api.SAAllianceAdSdk;
import com.alliance.ssp.ad.api.interstitial.SAInterstitialAd;
import com.alliance.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.alliance.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class YtCustomerInterstitial extends MediationCustomInterstitialLoader {
    private SAInterstitialAd interstitialAd;
    /**
     * Kept from load because showing goes through this object, not through interstitialAd.
     */
    private SAAllianceAd saAllianceAd;
    private static final String TAG = "YtCustomerInterstitial";
    private String ecpm;
    /**
     * Becomes true only once the ad is stored and its listener is set; it is never reset.
     */
    private boolean loadResult = false;

    public Double getEcpm() {
        // For example "3.75" gives 3.75, and null or "" gives 0.0; any other non-numeric text
        // makes parseDouble throw.
        if (this.ecpm != null && !this.ecpm.isEmpty()) return Double.parseDouble(this.ecpm);
        return 0.0d;
    }

    public boolean isClientBidding() {
        // 1 = client-side bidding
        return getBiddingType() == 1;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The caller blocks for up to 500 ms on the pool task. Any exception, including a timeout,
        // is printed and the ad is reported as not ready.
        Future<MediationConstant.AdIsReadyStatus> result = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (interstitialAd != null && loadResult) {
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
                // A null or non-Activity context fails the load before any SDK object is created.
                if (context == null || !(context instanceof Activity)) {
                    callLoadFail(393219, "please check context");
                    return;
                }
                saAllianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd((Activity) context);
                if (saAllianceAd == null) {
                    callLoadFail(393218, "create SAAllianceAd fail");
                    return;
                }
                saAllianceAd.loadSAInterstitialAd(adParams, new SAInterstitialAdLoadListener() {
                    @Override
                    public void onResourceLoad() {
                    }

                    @Override
                    public void onInterstitialAdLoad(SAInterstitialAd saInterstitialAd) {
                        if (saInterstitialAd == null) {
                            callLoadFail(393218, "load fail, saInterstitialAd is null");
                            return;
                        }
                        interstitialAd = saInterstitialAd;
                        ecpm = interstitialAd.getECPM();
                        // Show, click and dismiss map to the mediator's show, click and closed
                        // callbacks. An ad error is reported as a load failure, and a skipped
                        // video is ignored.
                        interstitialAd.setInterstitialAdInteractionListener(new SAInterstitialAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                Log.i(TAG, "onAdShow");
                                callInterstitialShow();
                            }

                            @Override
                            public void onAdClick() {
                                Log.i(TAG, "onAdClick");
                                callInterstitialAdClick();
                            }

                            @Override
                            public void onAdDismiss() {
                                Log.i(TAG, "onAdDismiss");
                                callInterstitialClosed();
                            }

                            @Override
                            public void onAdError(int i, String s) {
                                Log.e(TAG, "onAdError, error code = " + i + ", error msg = " + s);
                                callLoadFail(i, s);
                            }

                            @Override
                            public void onSkippedVideo() {
                            }
                        });
                        loadResult = true;
                        // Under client bidding the parsed eCPM is sent with the success, so "5"
                        // gives 5.0; otherwise success carries no price.
                        if (isClientBidding()) {
                            callLoadSuccess(getEcpm());
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "onAdError, error code = " + i + ", error msg = " + s);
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
        // Destruction runs on the UI thread, and the field is cleared so the ready check reports
        // not ready afterwards. saAllianceAd is left untouched.
        ThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
            }
        });
    }

    @Override
    public void showAd(Activity activity) {

        // Runs on the UI thread through the pool helper. If the ad object or the activity is null,
        // nothing is shown and no callback is made.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (saAllianceAd != null && activity != null) {
                    saAllianceAd.showInterstitial(activity);
                }
            }
        });
    }
}
