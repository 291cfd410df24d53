/*
 * Adapts a Baidu rewarded video ad to a mediation loader. load builds the SDK ad on a pool thread,
 * wires each SDK callback to the matching mediation callback, and starts the request. Before
 * loading, a one-shot record in local storage can add a source code and an integer amount to the
 * request and report them by HTTP. The ad object is shared across threads: load writes it, the
 * readiness check reads it on a pool thread, and showAd reads it on the UI thread, so showing and
 * readiness only work once load has assigned it.
 */
package cn.norlelia.wz.adn.baidu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.norlelia.wz.adn.ThreadUtils;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;

import storage.LocalStorage;

import http.HttpRequest;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import util.EcpmUtils;
import util.AppUtils;

public class BaiduCustomerRewardVideo extends MediationCustomRewardVideoLoader {

    /**
     * Volatile because load assigns it on a pool thread while isReadyCondition and showAd read it
     * from other threads; it stays null until the load task has run.
     */
    private volatile RewardVideoAd rewardVideoAd;

    /**
     * 是否是bidding
     *
     * @return true 采用bidding，false采用非bidding
     */
    public boolean isClientBidding() {
        // Bidding type 1 makes onAdLoaded report a price through callLoadSuccess; any other type
        // reports success without a price.
        return getBiddingType() == 1;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The SDK check runs on the thread pool and the caller waits at most 500 ms. A missing ad,
        // or one that is not ready, reports expired, whereas a timeout, an interrupted wait or a
        // thrown check reports not ready.
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (rewardVideoAd != null && rewardVideoAd.isReady()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_EXPIRED;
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
    public void load(final Context context, final AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        // The whole load runs off the calling thread. The ad is created first so the cached-record
        // step below can attach request parameters, user id and extra info to it before load() is
        // called.
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                rewardVideoAd = new RewardVideoAd(context, serviceConfig.getADNNetworkSlotId(), new RewardVideoAd.RewardVideoAdListener() {

                    @Override
                    public void onAdClick() {
                        callRewardVideoAdClick();
                    }

                    @Override
                    public void onAdClose(float v) {
                        callRewardVideoAdClosed();
                    }

                    @Override
                    public void onAdFailed(String s) {
                        // Every SDK failure is reported with the fixed code 40000 and the SDK's
                        // message.
                        callLoadFail(40000, s);
                    }

                    @Override
                    public void onAdLoaded() {
                        if (isClientBidding()) {
                            try {
                                // When the formatted pECPM is empty, the ECPM level string is
                                // parsed instead; for example an empty pECPM with level "35"
                                // reports 35.0, and a parsed -2 is raised to 0.
                                String ecpm = EcpmUtils.format(rewardVideoAd.getPECPM());
                                //成功回调
                                double price = Double.parseDouble(TextUtils.isEmpty(ecpm) || ecpm == null ? rewardVideoAd.getECPMLevel() : ecpm);
                                if (price < 0) {
                                    price = 0;
                                }
                                callLoadSuccess(price);
                            } catch (Exception e) {
                                // A level that is empty or not a number lands here: the ad is
                                // offered at 0, as a negative one is.
                                e.printStackTrace();
                                callLoadSuccess(0);
                            }
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        callRewardVideoAdShow();
                    }

                    @Override
                    public void onAdSkip(float v) {
                        callRewardVideoSkippedVideo();
                    }

                    @Override
                    public void onRewardVerify(final boolean b) {
                        // The reward item carries only the SDK's verify flag; the amount is always
                        // 0, and custom data and reward name are null.
                        callRewardVideoRewardVerify(new MediationRewardItem() {
                            @Override
                            public boolean rewardVerify() {
                                return b;
                            }

                            @Override
                            public float getAmount() {
                                return 0;
                            }

                            @Override
                            public Map<String, Object> getCustomData() {
                                return null;
                            }

                            @Override
                            public String getRewardName() {
                                return null;
                            }
                        });
                    }

                    // Download failures are not forwarded to mediation; only a successful download
                    // triggers callAdVideoCache.
                    @Override
                    public void onVideoDownloadFailed() {

                    }

                    @Override
                    public void onVideoDownloadSuccess() {
                        //视频下载成功
                        callAdVideoCache();
                    }

                    @Override
                    public void playCompletion() {
                        callRewardVideoComplete();
                    }
                });
                try {
                    // The stored record is read once and deleted right away, before it is
                    // validated, so a malformed or stale record is still consumed.
                    String cachedPayString = LocalStorage.getInstance(context).getString("BaiduCustomerRewardVideo");
                    if (!AppUtils.isEmpty(cachedPayString)) {
                        LocalStorage.getInstance(context).delete("BaiduCustomerRewardVideo");
                        String[] cachedPayStrings = cachedPayString.split("\\|");
                        // The record must split on '|' into exactly three fields: source, amount
                        // and a millisecond timestamp no more than 86400000 ms (24 hours) old. A
                        // non-numeric timestamp throws into the catch below.
                        if (cachedPayStrings.length == 3 && (System.currentTimeMillis() - Long.parseLong(String.valueOf(cachedPayStrings[2]))) <= 86400000) {
                            // 来源渠道：1 pangle，2 baidu，3 gdt（默认值），4 ks，5 其他
                            int source = 3;
                            // A source counts as a list entry when a comma plus the source occurs
                            // in the comma-prefixed list. "gdt" and entries of the 8531 and
                            // YLH_bidding lists keep the default 3.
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
                            // The amount is parsed as a double and truncated, so a record
                            // "ks|12.9|<time>" sends A=4 and B=12 as custom extensions and posts
                            // class=10000&a=4&b=12. A non-numeric amount throws into the catch
                            // below.
                            RequestParameters requestParameters = new RequestParameters.Builder().addCustExt("A", "" + source).addCustExt("B", "" + Double.valueOf(cachedPayStrings[1]).intValue()).build();
                            rewardVideoAd.setRequestParameters(requestParameters);
                            new HttpRequest(context, null).request("https://api.example/api/v2/ads/action/other", "class=10000&a=" + source + "&b=" + Double.valueOf(cachedPayStrings[1]).intValue());
                        }
                    }
                    // The marker is written whether or not a record was found. An exception
                    // earlier in the block skips it along with the user id and extra info, but the
                    // ad still loads.
                    LocalStorage.getInstance(context).putString("BaiduCustomerRewardVideoBindding", "1");
                    rewardVideoAd.setUserId(adSlot.getUserID());
                    // Reads the "baidu" entry of the slot's extra object; if that map or entry is
                    // absent, the resulting exception is caught below and loading still proceeds.
                    rewardVideoAd.setExtraInfo(adSlot.getMediationAdSlot().getExtraObject().get("baidu").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so a request is made once the ad exists, even when the setup
                // steps above failed.
                rewardVideoAd.load();
            }
        });
    }

    /**
     * These lifecycle hooks only log; none of them touches the SDK ad.
     */
    @Override
    public void onDestroy() {
        Log.d("TMe custom", "onDestroy");
    }

    @Override
    public void onPause() {
        Log.d("TMe custom", "onPause");
    }

    @Override
    public void onResume() {
        Log.d("TMe custom", "onResume");
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        // Bid results go straight to the base class; nothing is passed to the SDK ad.
        super.receiveBidResult(win, winnerPrice, loseReason, extra);
    }

    @Override
    public void showAd(final Activity activity) {
        // Shows on the UI thread; a call before load has assigned the ad does nothing.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd != null) {
                    rewardVideoAd.show();
                }
            }
        });
    }
}
