// Stand-in for the ad mediation SDK (an ad service that is not rebuilt here): the custom-adapter
// types the project's adapters use, driven by the small host in mediation/host/AdHost.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomLoader;

import java.util.List;

/** One feed ad: express (the network renders a view) or self-rendered from its parts. */
public abstract class MediationCustomNativeAd {
    private MediationCustomLoader.Events events;
    private boolean express;
    private double biddingPrice;
    private String title;
    private String description;
    private int imageMode;
    private List<String> images;
    private MediationNativeAdAppInfo appInfo;

    public final void attach(MediationCustomLoader.Events events) {
        this.events = events;
    }

    private void report(String event, Object value) {
        if (events != null) events.on(event, value);
    }

    public final void setExpressAd(boolean express) {
        this.express = express;
    }

    public final boolean isExpressAd() {
        return express;
    }

    public final void setBiddingPrice(double price) {
        biddingPrice = price;
    }

    public final void setNativeAdAppInfo(MediationNativeAdAppInfo info) {
        appInfo = info;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }

    public final void setAdImageMode(int mode) {
        imageMode = mode;
    }

    public final void setImageList(List<String> images) {
        this.images = images;
    }

    public boolean isClientBidding() {
        return biddingPrice > 0;
    }

    public View getExpressView() {
        return null;
    }

    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        return MediationConstant.AdIsReadyStatus.ADN_NO_READY_API;
    }

    public void render() {
    }

    public boolean hasDislike() {
        return false;
    }

    public void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews,
                             List<View> feedBackViews, MediationViewBinder binder) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public final void callAdShow() {
        report("show", null);
    }

    public final void callAdClick() {
        report("click", null);
    }

    /**
     * The position is dropped in this stub, while the mediation SDK hands both position and reason
     * to the app's dislike callback.
     */
    public final void callDislikeSelected(int position, String reason) {
        report("dislike", reason);
    }

    /**
     * The size is dropped in this stub, unlike the mediation SDK, which passes the rendered width
     * and height on with the render result.
     */
    public final void callRenderSuccess(float width, float height) {
        report("render_ok", null);
    }

    public final void callRenderFail(View view, int code, String message) {
        report("render_fail", code + " " + message);
    }

    public final void callVideoStart() {
        report("video_start", null);
    }

    public final void callVideoPause() {
        report("video_pause", null);
    }

    public final void callVideoResume() {
        report("video_resume", null);
    }

    public final void callVideoCompleted() {
        report("video_complete", null);
    }

    public final void callVideoError(int code, String message) {
        report("video_error", code + " " + message);
    }
}
