// Stand-in for the ad mediation SDK (an ad service that is not rebuilt here): the custom-adapter
// types the project's adapters use, driven by the small host in mediation/host/AdHost.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.Map;

/** What every custom ad loader shares: its load, and the events it reports to the host. */
public abstract class MediationCustomLoader {
    /** The host's ear for one loader's events. */
    public interface Events {
        void on(String event, Object value);
    }

    private Events events;
    private int biddingType;

    public final void attach(Events events, int biddingType) {
        this.events = events;
        this.biddingType = biddingType;
    }

    protected final void report(String event, Object value) {
        if (events != null) events.on(event, value);
    }

    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    /** 1 for client bidding, where a load reports its price. */
    public final int getBiddingType() {
        return biddingType;
    }

    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        return MediationConstant.AdIsReadyStatus.ADN_NO_READY_API;
    }

    public final void callLoadSuccess() {
        report("loaded", null);
    }

    public final void callLoadSuccess(double ecpm) {
        report("loaded", ecpm);
    }

    public final void callLoadFail(int code, String message) {
        report("load_fail", code + " " + message);
    }

    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
