/*
 * Wraps one Baidu express response as a mediation native ad in express mode. The constructor
 * registers a listener that reports render outcome, exposure and click to mediation. render()
 * starts rendering on the UI thread, and getExpressView hands the SDK's view to mediation for
 * display.
 */
package cn.norlelia.wz.adn.baidu;

import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.norlelia.wz.adn.ThreadUtils;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BaiduNativeExpressAd extends MediationCustomNativeAd {
    private static final String TAG = BaiduNativeExpressAd.class.getSimpleName();
    private Context mContext;
    /**
     * Must be non-null: the constructor registers the listener on it and getExpressView
     * dereferences it without a check.
     */
    private ExpressResponse mExpressResponse;

    public BaiduNativeExpressAd(Context context, AdSlot mSlot, ExpressResponse mExpressResponse) {
        setExpressAd(true);
        this.mContext = context;
        this.mExpressResponse = mExpressResponse;
        // Render results, exposure and click are forwarded. Union clicks are not reported to
        // mediation.
        mExpressResponse.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
            /**
             * 渲染成功
             * @param view 返回广告view
             * @param width 广告view的宽
             * @param height 广告view的高
             */
            public void onAdRenderSuccess(View view, float width, float height) {
                callRenderSuccess(width, height);
            }

            public void onAdUnionClick() {

            }

            /**
             * 广告渲染失败
             */
            public void onAdRenderFail(View view, String reason, int errorCode) {
                // The SDK passes the reason before the code, while the mediation call takes the
                // code first.
                callRenderFail(view, errorCode, reason);
            }

            /**
             * 广告展示
             */
            public void onAdExposed() {
                callAdShow();
            }

            /**
             * 广告点击
             */
            public void onAdClick() {
                callAdClick();
            }

        });
    }

    @Override
    public View getExpressView() {
        return mExpressResponse.getExpressAdView();
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Availability is checked on the pool with a 500 ms wait; an unavailable response, a
        // timeout or any exception all report not ready.
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (mExpressResponse != null && mExpressResponse.isAdAvailable()) {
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
    public void onDestroy() {
        // These lifecycle hooks only call the base class and log; the response is not released
        // here.
        super.onDestroy();
        Log.i(TAG, "onDestroy");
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
    public void render() {
        // Rendering is posted to the UI thread, and its outcome comes back through the render
        // callbacks registered in the constructor.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (mExpressResponse != null) {
                    mExpressResponse.render();
                }
            }
        });
    }

    @Override
    public boolean hasDislike() {
        // Always reports dislike support to mediation, whatever the response itself offers.
        return true;
    }
}
