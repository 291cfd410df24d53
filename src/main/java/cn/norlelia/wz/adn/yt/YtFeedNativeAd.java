/*
 * Adapts self-rendered alliance feed ad data to a mediation custom native ad, whose views the app
 * lays out itself. The constructor copies the title, description, images and download app details
 * into the mediation fields. It also sets a bidding price for client bidding and forwards the SDK
 * player's video events through videoViewListener. registerView then hands the app's click views
 * and a new media container to the SDK, so exposure and clicks come back as mediation show and
 * click callbacks.
 */
package cn.norlelia.wz.adn.yt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alliance.ssp.ad.api.NMNativeADEventListener;
import com.alliance.ssp.ad.api.NMPlayerView;
import com.alliance.ssp.ad.api.SAAllianceNativeFeedAdData;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息流广告类
 */
public class YtFeedNativeAd extends MediationCustomNativeAd {
    private static final String TAG = "YtFeedNativeAd";
    /**
     * 广告联盟下发信息流广告
     */
    private SAAllianceNativeFeedAdData nativeAdData;
    /**
     * Used to build the video player view in the constructor and the media container in
     * registerView.
     */
    private Context context;
    /**
     * 广告的 ecpm
     */
    private String ecpm;

    public YtFeedNativeAd(SAAllianceNativeFeedAdData nativeAdData, AdSlot adSlot, Context context) {
        this.nativeAdData = nativeAdData;
        this.context = context;
        // Marks this as a self-rendered ad; its content is handed over through the setters below
        // rather than as a finished view.
        setExpressAd(false);

        MediationNativeAdAppInfo nativeAdAppInfo = new MediationNativeAdAppInfo();
        nativeAdAppInfo.setAppName(nativeAdData.getApkName());
        nativeAdAppInfo.setPermissionsUrl(nativeAdData.getPermissionUrl());
        nativeAdAppInfo.setPrivacyAgreement(nativeAdData.getPrivacyUrl());
        nativeAdAppInfo.setVersionName(nativeAdData.getVersionName());
        Map<String, Object> appInfoExtra = new HashMap<>();
        appInfoExtra.put("AppIntro", nativeAdData.getAppIntro());
        appInfoExtra.put("AppPublisher", nativeAdData.getAppPublisher());
        nativeAdAppInfo.setAppInfoExtra(appInfoExtra);
        setNativeAdAppInfo(nativeAdAppInfo);
        //客户端竞价需要通过 setBiddingPrice 设置 ecpm
        if (isClientBidding() && nativeAdData.getECPM() != null && !nativeAdData.getECPM().isEmpty()) {
            // As in the express ad, a null or empty ECPM leaves no bidding price.
            setBiddingPrice(Double.parseDouble(nativeAdData.getECPM()));
        }

        setTitle(nativeAdData.getTitle());
        setDescription(nativeAdData.getDesc());
        setAdImageMode(3);
        setImageList(nativeAdData.getImgUrl());

        // The SDK may return no player view; without one, no video callbacks are forwarded.
        NMPlayerView nmPlayerView = nativeAdData.getNmApAdVideo(context);
        if (nmPlayerView != null) {
            nmPlayerView.setNMApAdNativeVideoviewListener(videoViewListener);
        }

    }
    /**
     * Initialized as a field, so Java assigns it before the constructor body runs and the
     * constructor can already attach it. Ready, stop and loading are only logged; start,
     * completion, resume, pause and error go to mediation.
     */
    NMPlayerView.NMAPAdNativeVideoViewListener videoViewListener = new NMPlayerView.NMAPAdNativeVideoViewListener() {
        @Override
        public void onVideoReady() {
            Log.i(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart() {
            Log.i(TAG, "onVideoStart");
            callVideoStart();
        }

        @Override
        public void onVideoStop() {
            Log.i(TAG, "onVideoStop");
        }

        @Override
        public void onVideoCompleted() {
            Log.i(TAG, "onVideoCompleted");
            callVideoCompleted();
        }

        @Override
        public void onVideoLoading() {
            Log.i(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoResume() {
            Log.i(TAG, "onVideoResume");
            callVideoResume();
        }

        @Override
        public void onVideoPause() {
            Log.i(TAG, "onVideoPause");
            callVideoPause();
        }

        @Override
        public void onVideoError(int i) {
            Log.e(TAG, "onVideoError");
            // The SDK supplies only a code, so a fixed message is sent with it.
            callVideoError(i, "onVideoError");
        }

    };

    @Override
    public void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews,
                             List<View> mFeedBackViews, MediationViewBinder mediationViewBinder) {
        // The base registration runs first, before the SDK binding below.
        super.registerView(activity, container, clickViews, creativeViews, mFeedBackViews, mediationViewBinder);
        // A new full-size FrameLayout is created on each call as the media container handed to the
        // SDK.
        FrameLayout mediaView = new FrameLayout(context);
        LinearLayout.LayoutParams adViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only clickViews reach the SDK, cast to ArrayList; creativeViews, the feedback views and
        // the view binder go only to the base call.
        mediaView.setLayoutParams(adViewLp);
        //展示、点击监听
        nativeAdData.registerPACAViews(activity, mediaView, (ArrayList<View>) clickViews, new NMNativeADEventListener() {
            @Override
            public void onAdExposed() {
                // 处理广告展示回调
                Log.i(TAG, "onAdExposed");
                // Exposure reported by the SDK becomes the mediation show event.
                callAdShow();
            }

            @Override
            public void onAdClicked() {
                // 处理广告点击回调
                Log.i(TAG, "onAdClicked");
                callAdClick();
            }
        });
        // The media container joins the app's container only after the SDK has registered it.
        container.addView(mediaView);
    }

}
