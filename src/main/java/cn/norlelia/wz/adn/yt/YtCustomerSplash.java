/*
 * Adapts the alliance SDK's splash ad to the mediation custom splash loader. load runs on the
 * thread pool, requires an Activity context, creates an SAAllianceAd for the configured slot id
 * and requests a splash ad. When one arrives, load keeps the ad and its ECPM string, maps the
 * SDK's show, click, countdown-end and skip events to mediation callbacks, and then reports
 * success. isReadyCondition, showAd and onDestroy read the fields that load fills.
 */
package cn.norlelia.wz.adn.yt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import cn.norlelia.wz.adn.ThreadUtils;

import com.alliance.ssp.ad.api.SAAllianceAd;
import com.alliance.ssp.ad.api.SAAllianceAdParams;
import com.alliance.ssp.ad.api.SAAllianceAdSdk;
import com.alliance.ssp.ad.api.splash.SASplashAd;
import com.alliance.ssp.ad.api.splash.SASplashAdInteractionListener;
import com.alliance.ssp.ad.api.splash.SASplashAdLoadListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 开屏广告加载类
 */
public class YtCustomerSplash extends MediationCustomSplashLoader {
    private static final String TAG = "YtCustomerSplash";
    /**
     * Created in load; showAd renders the splash through this object into the given container.
     */
    private SAAllianceAd saAllianceAd;
    /**
     * Non-null only between a delivered ad and onDestroy.
     */
    private SASplashAd splashAd;

    private String ecpm;
    /**
     * Becomes true once a splash ad has been stored and given its interaction listener.
     */
    private boolean loadResult = false;
    /**
     * 获取 Ecpm
     *
     * @return ad ecpm
     */
    public Double getEcpm() {
        // Null or empty ECPM gives 0.0 and "3.2" gives 3.2; a non-numeric string makes
        // Double.parseDouble throw NumberFormatException.
        if (ecpm != null && !ecpm.isEmpty())
            return Double.parseDouble(ecpm);
        else
            return 0.0d;
    }

    /**
     * 是否为客户端竞价
     *
     * @return true 为客户端竞价，false 为服务端竞价
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The check runs on the pool and is read back through the Future with a bounded wait.
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (splashAd != null && loadResult) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }

        });
        try {
            // At most 500 ms is spent waiting; a timeout or any failure of the task returns not
            // ready from the catch.
            MediationConstant.AdIsReadyStatus status = future.get(500, TimeUnit.MILLISECONDS);
            // 检测状态回 null，返回未准备好
            if (status == null) {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
            return status;
        } catch (Exception e) {
            // 调用超过检测时间，默认返回未准备好
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                SAAllianceAdParams params = new SAAllianceAdParams();
                params.setPosId(mediationCustomServiceConfig.getADNNetworkSlotId());
                // A null or non-Activity context ends the load with 393219, since the SDK ad
                // object is created from an Activity.
                if (context != null && context instanceof Activity) {
                    saAllianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd((Activity) context);
                    if (saAllianceAd == null) {
                        callLoadFail(393218, "create SAAllianceAd fail");
                        return;
                    }
                    // The request passes null and 3000 as its second and third arguments; the
                    // outcome arrives through onError, onTimeOut or onSplashAdLoad below.
                    saAllianceAd.loadSASplashAd(params, null, 3000, new SASplashAdLoadListener() {
                        @Override
                        public void onError(int errorCode, String errMsg) {
                            Log.e(TAG, "onAdError, error code = " + errorCode + ", error msg = " + errMsg);
                            callLoadFail(errorCode, errMsg);
                        }

                        @Override
                        public void onTimeOut() {
                            // A timeout from the SDK becomes a load failure with code 393217 and a
                            // fixed message.
                            callLoadFail(393217, "load splash ad time out");
                        }

                        @Override
                        public void onResourceLoad() {

                        }

                        @Override
                        public void onSplashAdLoad(SASplashAd saSplashAd) {
                            // A null ad is reported as a failure rather than a success.
                            if (saSplashAd == null) {
                                callLoadFail(393218, "load fail, saSplashAd is null");
                                return;
                            }
                            splashAd = saSplashAd;
                            ecpm = splashAd.getECPM();
                            // The listener is set before loadResult and the success call, so
                            // events from the shown splash are already forwarded.
                            splashAd.setSplashAdInteractionListener(new SASplashAdInteractionListener() {

                                @Override
                                public void onAdShow() {
                                    Log.i(TAG, "onAdShow");
                                    callSplashAdShow();
                                }

                                @Override
                                public void onAdClick() {
                                    Log.i(TAG, "onAdClick");
                                    callSplashAdClicked();
                                }

                                @Override
                                public void onAdTimeOver() {
                                    // 开屏广告倒计时结束，回调广告关闭
                                    Log.i(TAG, "onAdTimeOver");
                                    callSplashAdDismiss();
                                }

                                // Skipping reports only callSplashAdSkip; in this listener,
                                // dismissal is reported only from onAdTimeOver.
                                @Override
                                public void onAdSkip() {
                                    Log.i(TAG, "onAdSkip");
                                    callSplashAdSkip();
                                }
                            });
                            loadResult = true;
                            // Client bidding reports success with the parsed ECPM; server bidding
                            // reports success without a price.
                            if (isClientBidding()) {
                                callLoadSuccess(getEcpm());
                            } else {
                                callLoadSuccess();
                            }
                        }
                    });
                } else {
                    callLoadFail(393219, "please check context");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The base class is notified first, and the SDK splash ad is destroyed later on the UI
        // thread, after which isReadyCondition reports not ready.
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        ThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (splashAd != null) {
                    splashAd.destroy();
                    splashAd = null;
                }
            }
        });
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                // Nothing happens without an SDK ad object or a container.
                if (saAllianceAd != null && viewGroup != null) {
                    // Existing children are removed first so that earlier content does not stay in
                    // the container with the splash.
                    viewGroup.removeAllViews();
                    saAllianceAd.showSplash(viewGroup);
                }

            }
        });
    }
}
