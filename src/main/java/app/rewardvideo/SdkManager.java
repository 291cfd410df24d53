/*
 * A single shared instance loads an interstitial for a scene number and shows it over the given
 * activity or the current one. The result goes back through AdCallback: onFailure when loading
 * fails, onSuccess when the shown ad closes. No state is kept between calls.
 */
package app.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.host.AdHost;

import cn.norlelia.wz.view.custom.CustomApplication;

/**
 * Shows an interstitial ad through the mediation host.
 */
public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    /** onSuccess once the ad has been shown and closed; onFailure when there is none. */
    public interface AdCallback {
        void onSuccess();

        void onFailure();
    }

    public void showAd(Context context, int type, AdCallback callback) {
        Activity activity = context instanceof Activity ? (Activity) context : CustomApplication.getActivity();
        // The scene number travels in the slot's extra under the key "scene".
        AdHost.load(activity, "interstitial", new AdSlot().setExtra("scene", type), new AdHost.Listener() {
            @Override
            public void onLoaded(AdHost.Ad ad) {
                ad.show(activity);
            }

            @Override
            public void onFailed(String message) {
                callback.onFailure();
            }

            @Override
            public void onEvent(String event, Object value) {
                // Only the close event counts as success; every other event is ignored.
                if ("close".equals(event)) callback.onSuccess();
            }
        });
    }
}
