/*
 * Loads a banner from the ad mediation host and shows it in the container passed to attach,
 * keeping the loaded ad so destroy can release it. Loading is asynchronous, so destroy and the
 * load callback share the destroyed flag: an ad that arrives after destroy is released at once
 * instead of shown.
 */
package ad;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.host.AdHost;

import cn.norlelia.wz.view.custom.CustomApplication;

/**
 * A banner ad from the mediation host, attached to a container until destroyed.
 */
public class AdBanner {
    private final Activity activity;
    private AdHost.Ad ad;
    private boolean destroyed;

    public AdBanner(Context context) {
        // A context that is not an Activity falls back to the activity CustomApplication reports.
        activity = context instanceof Activity ? (Activity) context : CustomApplication.getActivity();
    }

    public void attach(LinearLayout container) {
        AdHost.load(activity, "banner", new AdSlot(), new AdHost.Listener() {
            @Override
            public void onLoaded(AdHost.Ad loaded) {
                // destroy may run before the load completes, when ad is still null and has nothing
                // to release.
                if (destroyed) {
                    loaded.destroy();
                    return;
                }
                ad = loaded;
                ad.show(activity, container);
            }

            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onEvent(String event, Object value) {
                // A close event empties the container, removing the banner's views.
                if ("close".equals(event)) container.removeAllViews();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        if (ad != null) ad.destroy();
    }
}
