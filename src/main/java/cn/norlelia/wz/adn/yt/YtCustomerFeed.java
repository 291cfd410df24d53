/*
 * Adapts the alliance SDK's feed ads to the mediation SDK's custom native loader, serving either
 * native or express-rendered ads depending on the slot. load runs on a pool thread, creates an
 * SAAllianceAd from an Activity and keeps it in a field. It then wraps each returned ad in
 * YtFeedNativeAd or YtFeedExpressAd and hands the list to callLoadSuccess. receiveBidResult later
 * reports the mediator's auction outcome through that same SAAllianceAd, so it depends on load
 * having created it.
 */
package cn.norlelia.wz.adn.yt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import app.rewardvideo.ScreenUtil;

import cn.norlelia.wz.adn.ThreadUtils;

import com.alliance.ssp.ad.api.SAAllianceAd;
import com.alliance.ssp.ad.api.SAAllianceAdParams;
import com.alliance.ssp.ad.api.SAAllianceAdSdk;
import com.alliance.ssp.ad.api.SAAllianceNativeFeedAdData;
import com.alliance.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.alliance.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.alliance.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.alliance.ssp.ad.event.AdnTypeEnum;
import com.alliance.ssp.ad.event.CurrencyEnum;
import com.alliance.ssp.ad.event.LoseReasonEnum;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YtCustomerFeed extends MediationCustomNativeLoader {
    private static final String TAG = "YtCustomerNative";
    /**
     * Kept after load so that bid results are reported on the same object that served the ads.
     */
    private SAAllianceAd saAllianceAd;
    /**
     * The accepted image size of this loader's express slot, in pixels.
     */
    private int width;

    /**
     * Accepted height paired with width. Both are set only on the express path.
     */
    private int height;

    public boolean isClientBidding() {
        // 1 = client-side bidding
        return getBiddingType() == 1;
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                SAAllianceAdParams adParams = new SAAllianceAdParams();
                adParams.setPosId(serviceConfig.getADNNetworkSlotId());
                // The mute setting comes from the mediation slot and is passed through for both ad
                // types.
                adParams.setMute(adSlot.getMediationAdSlot().isMuted());
                if (context == null || !(context instanceof Activity)) {
                    callLoadFail(393219, "please check context");
                    return;

                }
                saAllianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd((Activity) context);
                if (saAllianceAd == null) {
                    callLoadFail(393218, "create SAAllianceAd fail");
                    return;
                }
                // Native takes priority over express. A slot that is neither type logs an error
                // and fails the load.
                if (isNativeAd()) {//loadSANativeFeedAd
                    saAllianceAd.loadSANativeFeedAd(adParams, new SANativeFeedAdLoadListener() {
                        @Override
                        public void onResourceLoad() {

                        }

                        @Override
                        public void onNativeFeedAdLoad(SAAllianceNativeFeedAdData saAllianceNativeFeedAdData) {
                            // The native path always delivers a list of exactly one wrapper around
                            // the single ad data object.
                            if (saAllianceNativeFeedAdData == null) {
                                callLoadFail(393218, "load fail, saAllianceNativeFeedAdData is null");
                                return;
                            }

                            List list = new ArrayList<>();
                            YtFeedNativeAd ad = new YtFeedNativeAd(saAllianceNativeFeedAdData, adSlot, context);
                            list.add(ad);
                            callLoadSuccess(list);
                        }

                        @Override
                        public void onError(int i, String s) {
                            Log.e(TAG, "onError, error code = " + i + ", error msg = " + s);
                            callLoadFail(i, s);
                        }
                    });
                } else if (isExpressRender()) {//loadSAExpressFeedAd
                    // The slot's accepted size is converted with ScreenUtil.dp2px before it is
                    // checked. A width of zero or below, or a negative height, fails the load
                    // without sending a request; a height of zero passes.
                    width = ScreenUtil.dp2px(context, adSlot.getImgAcceptedWidth());
                    height = ScreenUtil.dp2px(context, adSlot.getImgAcceptedHeight());
                    if (width <= 0 || height < 0) {
                        callLoadFail(393221, "size not set or set error");
                        return;
                    }
                    adParams.setImageAcceptedWidth(width);
                    adParams.setImageAcceptedHeight(height);
                    saAllianceAd.loadSAExpressFeedAd(adParams, null, new SAExpressFeedAdLoadListener() {
                        @Override
                        public void onResourceLoad() {
                        }

                        @Override
                        public void onExpressFeedAdLoad(List<SAExpressFeedAd> list) {
                            // A null or empty result list fails the load.
                            if (list == null || list.isEmpty()) {
                                callLoadFail(393218, "load fail, SAExpressFeedAd is null");
                                return;
                            }
                            List feedAdList = new ArrayList<>();
                            for (SAExpressFeedAd saExpressFeedAd : list) {
                                // One wrapper is made per returned ad. Under client bidding each
                                // wrapper gets that ad's own eCPM string; otherwise it gets null.
                                YtFeedExpressAd ad = isClientBidding() ? new YtFeedExpressAd(context, saExpressFeedAd, adSlot, saExpressFeedAd.getECPM()) :
                                        new YtFeedExpressAd(context, saExpressFeedAd, adSlot, null);
                                feedAdList.add(ad);
                            }
                            if (feedAdList.isEmpty()) {
                                callLoadFail(393218, "create YtFeedExpressAd fail");
                                return;
                            }
                            callLoadSuccess(feedAdList);
                        }

                        @Override
                        public void onError(int i, String s) {
                            Log.e(TAG, "onError, error code = " + i + ", error msg = " + s);
                            callLoadFail(i, s);
                        }
                    });
                } else {
                    Log.e(TAG, "not available feed ad type");
                    callLoadFail(393218, "not available feed ad type");
                }
            }
        });

    }


    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, int loseReason, @Nullable Map<String, Object> biddingNotice) {
        super.receiveBidResult(isWin, winnerPrice, loseReason, biddingNotice);
        if (isWin) {
            saAllianceAd.notifyBiddingWin((float) winnerPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN, null);
        } else {
            // A loseReason of 1 maps to PRICE_LOW; any other value, such as 2, maps to
            // LOAD_TIMEOUT.
            saAllianceAd.notifyBiddingLose((float) winnerPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN, loseReason == 1 ? LoseReasonEnum.PRICE_LOW : LoseReasonEnum.LOAD_TIMEOUT, null);
        }
    }

}
