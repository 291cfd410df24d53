/*
 * Wraps an alliance express feed ad, which the SDK renders into its own view, as a mediation
 * custom native ad. The constructor forwards the SDK's show, click, close, render and video events
 * to the mediation callbacks and sets the bidding price from the ECPM string. render asks the SDK
 * to draw the ad on the thread pool. The view then arrives in onRenderSuccess and is kept in
 * expressView, which getExpressView hands to mediation. onDestroy releases the SDK ad on the UI
 * thread.
 */
package cn.norlelia.wz.adn.yt;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.norlelia.wz.adn.ThreadUtils;

import com.alliance.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.alliance.ssp.ad.api.expressfeed.SAExpressFeedAdInteractionListener;
import com.alliance.ssp.ad.api.expressfeed.SAExpressFeedAdVideoListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;

public class YtFeedExpressAd extends MediationCustomNativeAd {
    private static final String TAG = "YtCustomerFeedExpress";
    private SAExpressFeedAd saExpressFeedAd;
    private Context context;
    public View expressView;


    public YtFeedExpressAd(Context context, SAExpressFeedAd saExpressFeedAd, AdSlot adSlot, String ecpm) {
        this.saExpressFeedAd = saExpressFeedAd;
        this.context = context;
        // Flags this as an express ad; its finished view is supplied through getExpressView.
        setExpressAd(true);

        saExpressFeedAd.setExpressFeedAdInteractionListener(new SAExpressFeedAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.i(TAG, "onAdShow");
                callAdShow();
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick");
                callAdClick();
            }

            @Override
            public void onAdClose() {
                Log.i(TAG, "onAdClose");
                // Closing is reported to mediation as a dislike with code 1 and a fixed reason,
                // then the rendered view's children are removed.
                callDislikeSelected(1, "用户不感兴趣");
                if (expressView != null) {
                    ((ViewGroup) expressView).removeAllViews();
                }
            }

            @Override
            public void onRenderSuccess(View view) {
                // The SDK-rendered view is stored before success is reported, so getExpressView
                // can return it from the success callback onward.
                expressView = view;
                callRenderSuccess(-1f, -2f);
            }

            @Override
            public void onRenderFail(int i, String s) {
                Log.e(TAG, "onRenderFail, error code = " + i + ", error msg = " + s);
                // A render failure passes no view, along with the SDK's code and message.
                callRenderFail(null, i, s);
            }
        });
        saExpressFeedAd.setExpressFeedAdVideoListener(new SAExpressFeedAdVideoListener() {
            @Override
            public void onVideoLoad() {
            }

            @Override
            public void onVideoStartPlay() {
                callVideoStart();
            }

            @Override
            public void onVideoPause() {
                callVideoPause();
            }

            @Override
            public void onVideoResume() {
                callVideoResume();
            }

            @Override
            public void onVideoComplete() {
                callVideoCompleted();
            }

            @Override
            public void onVideoError(int i, String s) {
                callVideoError(i, s);
            }
        });
        // Without an ECPM string no bidding price is set; "6.5" sets 6.5, and a non-numeric string
        // makes parseDouble throw NumberFormatException out of the constructor.
        if (ecpm != null && !ecpm.isEmpty()) {
            setBiddingPrice(Double.parseDouble(ecpm));
        }
    }


    @Override
    public View getExpressView() {
        Log.i(TAG, "getExpressView: ");
        // Returns null until onRenderSuccess has run.
        if (expressView == null) {
            Log.e(TAG, "ad view is null, please check if load/render is finish");
            return null;
        }
        return expressView;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Ready means only that the SDK ad has not been destroyed; it does not wait for a
        // successful render.
        if (saExpressFeedAd != null) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;

    }

    @Override
    public void onDestroy() {
        // The SDK ad is destroyed on the UI thread and the field is cleared, which stops later
        // render calls and makes isReadyCondition report not ready.
        ThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (saExpressFeedAd != null) {
                    saExpressFeedAd.destroy();
                    saExpressFeedAd = null;
                }
            }
        });
    }

    @Override
    public void render() {
        // The base render runs first, then the SDK render is queued on the pool.
        super.render();
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool; nothing is rendered once onDestroy has cleared the field.
                SAExpressFeedAd ad = saExpressFeedAd;
                if (ad != null) {
                    ad.render();
                }
            }
        });

    }

    @Override
    public boolean hasDislike() {
        return true;
    }
}
