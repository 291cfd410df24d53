/*
 * Adapts the alliance SDK's reward video ad to the mediation custom reward loader, so the
 * mediation layer can load it, check it, show it and destroy it. load runs on the thread pool. It
 * needs an Activity context and builds an SAAllianceAd for the configured slot id. When the SDK
 * delivers an ad, load keeps it with its ECPM string, wires the ad's playback events to the
 * mediation callbacks, and then reports success. isReadyCondition, showAd and onDestroy all read
 * the state that load leaves behind: saAllianceAd, rewardVideoAd, ecpm and loadResult.
 */
package cn.norlelia.wz.adn.yt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.norlelia.wz.adn.ThreadUtils;

import com.alliance.ssp.ad.api.SAAllianceAd;
import com.alliance.ssp.ad.api.SAAllianceAdParams;
import com.alliance.ssp.ad.api.SAAllianceAdSdk;
import com.alliance.ssp.ad.api.reward.SARewardVideoAd;
import com.alliance.ssp.ad.api.reward.SARewardVideoAdInteractionListener;
import com.alliance.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.alliance.ssp.ad.bean.RewardInfo;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 激励视频
 * */
public class YtCustomerRewardVideo extends MediationCustomRewardVideoLoader {
    private static final String TAG = "YtCustomerRewardVideo";
    /**
     * Created in load from the Activity context; showAd calls showRewardAd on this object, not on
     * rewardVideoAd.
     */
    private SAAllianceAd saAllianceAd;
    /**
     * Set only when the SDK delivers a non-null ad, and set back to null on the UI thread by
     * onDestroy.
     */
    private SARewardVideoAd rewardVideoAd;
    /**
     * 广告返回的 ecpm
     */
    private String ecpm;
    /**
     * Turned true only after the loaded ad has its interaction listener; together with a non-null
     * rewardVideoAd it makes isReadyCondition report ready.
     */
    private boolean loadResult = false;
    /**
     * 获取 Ecpm
     *
     * @return ad ecpm
     */
    public Double getEcpm() {
        // Converts the ECPM string saved by load: null or empty gives 0.0, "12.5" gives 12.5, and
        // a string that is not a number makes Double.parseDouble throw NumberFormatException.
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
        // getBiddingType comes from the mediation base class; load uses this test to decide
        // whether success is reported with a price.
        return getBiddingType() == 1;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The readiness test runs as a Callable on the thread pool so that the caller can bound
        // its wait through the returned Future.
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (rewardVideoAd != null && loadResult) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }

        });
        try {
            // Waits at most 500 ms; a timeout, an interruption or an exception thrown by the task
            // lands in the catch below and yields not ready.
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
        // All loading work, including creating the SDK ad object, happens on the pool; load
        // returns at once and the outcome arrives later through callLoadSuccess or callLoadFail.
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                SAAllianceAdParams params = new SAAllianceAdParams();
                // The SDK ad position is the ADN slot id taken from the mediation's custom service
                // config.
                params.setPosId(mediationCustomServiceConfig.getADNNetworkSlotId());
                // Only an Activity context is accepted because createSAAllianceAd takes an
                // Activity; a null or other context fails with 393219.
                if (context != null && context instanceof Activity) {
                    saAllianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd((Activity) context);
                    // A null SDK ad object ends the load with 393218 and leaves nothing for showAd
                    // to use.
                    if (saAllianceAd == null) {
                        callLoadFail(393218, "create SAAllianceAd fail");
                        return;
                    }
                    saAllianceAd.loadSARewardAd(params, new SARewardVideoAdLoadListener() {
                        @Override
                        public void onError(int errorCode, String errMsg) {
                            Log.e(TAG, "onAdError, error code = " + errorCode + ", error msg = " + errMsg);
                            // SDK load errors pass through to mediation with the SDK's own code
                            // and message.
                            callLoadFail(errorCode, errMsg);
                        }

                        // The resource-load event is ignored; success is signalled only from
                        // onRewardVideoAdLoad.
                        @Override
                        public void onResourceLoad() {
                        }

                        @Override
                        public void onRewardVideoAdLoad(SARewardVideoAd saRewardVideoAd) {
                            if (saRewardVideoAd == null) {
                                callLoadFail(393218, "load fail, saRewardVideoAd is null");
                                return;
                            }
                            // The ad and its ECPM string are stored before any success call, so
                            // isReadyCondition and getEcpm already see them.
                            rewardVideoAd = saRewardVideoAd;
                            ecpm = rewardVideoAd.getECPM();
                            // The listener is attached before loadResult and success are set, so
                            // show, click, completion, error, reward and close events are wired by
                            // the time mediation learns the ad is loaded.
                            rewardVideoAd.setRewardVideoAdInteractionListener(new SARewardVideoAdInteractionListener() {

                                @Override
                                public void onAdShow() {
                                    Log.i(TAG, "onAdShow");
                                    callRewardVideoAdShow();
                                }

                                @Override
                                public void onAdClick() {
                                    Log.i(TAG, "onAdClick");
                                    callRewardVideoAdClick();
                                }

                                @Override
                                public void onVideoComplete() {
                                    Log.i(TAG, "onVideoComplete");
                                    callRewardVideoComplete();
                                }

                                @Override
                                public void onVideoError() {
                                    Log.e(TAG, "onVideoError");
                                    callRewardVideoError();
                                }

                                @Override
                                public void onRewardVerify(@Nullable RewardInfo adapterRewardInfo) {
                                    Log.i(TAG, "onRewardVerify");
                                    // The reward is always reported as verified, with amount 0 and
                                    // a null name and custom data; the RewardInfo argument is not
                                    // read.
                                    callRewardVideoRewardVerify(new MediationRewardItem() {
                                        @Override
                                        public boolean rewardVerify() {
                                            return true;
                                        }

                                        @Override
                                        public float getAmount() {
                                            return 0;
                                        }

                                        @Override
                                        public String getRewardName() {
                                            return null;
                                        }

                                        @Override
                                        public Map<String, Object> getCustomData() {
                                            return null;
                                        }
                                    });
                                }

                                @Override
                                public void onAdClose() {
                                    // 调用广告关闭回调方法
                                    Log.i(TAG, "onAdClose");
                                    callRewardVideoAdClosed();
                                }
                            });
                            loadResult = true;
                            // With client bidding, success carries the price from getEcpm; for
                            // example, an ECPM of "8" is reported as 8.0. Otherwise success
                            // carries no price.
                            if (isClientBidding()) {
                                callLoadSuccess(getEcpm());
                            } else {
                                callLoadSuccess();
                            }
                        }
                    });
                } else {
                    // Reached for a null context or one that is not an Activity.
                    callLoadFail(393219, "please check context");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The base class is notified first; the SDK ad is released afterward on the UI thread.
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        ThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the field after destroy makes later isReadyCondition calls report not
                // ready, and a second onDestroy finds null and skips destroy.
                if (rewardVideoAd != null) {
                    rewardVideoAd.destroy();
                    rewardVideoAd = null;
                }
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // Showing is posted through ThreadUtils to the UI thread; with no SDK ad object or a null
        // Activity, nothing is shown and no callback is made.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (saAllianceAd != null && activity != null) {
                    saAllianceAd.showRewardAd(activity);
                }
            }
        });
    }
}
