// Stand-in for the ad mediation SDK (an ad service that is not rebuilt here): the custom-adapter
// types the project's adapters use, driven by the small host in mediation/host/AdHost.
package com.bytedance.sdk.openadsdk;

import java.util.HashMap;
import java.util.Map;

/** What the app asks of one ad load. */
public final class AdSlot {
    public static final class MediationAdSlot {
        private final Map<String, Object> extra = new HashMap<>();
        private boolean muted;

        public Map<String, Object> getExtraObject() {
            return extra;
        }

        public boolean isMuted() {
            return muted;
        }
    }

    private final MediationAdSlot mediation = new MediationAdSlot();
    private String userId = "";
    private int width;
    private int height;

    /**
     * Here AdSlot is set directly; the SDK builds it with AdSlot.Builder.
     */
    public AdSlot setUserID(String userId) {
        this.userId = userId;
        return this;
    }

    public AdSlot setImageAcceptedSize(int widthDp, int heightDp) {
        width = widthDp;
        height = heightDp;
        return this;
    }

    public AdSlot setExtra(String key, Object value) {
        mediation.extra.put(key, value);
        return this;
    }

    public AdSlot setMuted(boolean muted) {
        mediation.muted = muted;
        return this;
    }

    public String getUserID() {
        return userId;
    }

    public int getImgAcceptedWidth() {
        return width;
    }

    public int getImgAcceptedHeight() {
        return height;
    }

    public MediationAdSlot getMediationAdSlot() {
        return mediation;
    }
}
