/*
 * Requests a feed ad sized to the screen width and shows it in the given container; a dislike
 * event empties the container, and a failed load leaves it as it was.
 */
package app.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.host.AdHost;

import cn.norlelia.wz.view.custom.CustomApplication;

/**
 * Fills a container with a feed ad from the mediation host.
 */
public class AdViewLoader {
    private final Activity activity;

    public AdViewLoader(Context context) {
        activity = context instanceof Activity ? (Activity) context : CustomApplication.getActivity();
    }

    public void bindAdView(LinearLayout container) {
        // The width is the screen width in dp less 40, e.g. 360 dp gives 320; the height is passed
        // as 0.
        AdSlot slot = new AdSlot().setImageAcceptedSize(ScreenUtil.getScreenWidthDp(activity) - 40, 0);
        AdHost.load(activity, "feed", slot, new AdHost.Listener() {
            @Override
            public void onLoaded(AdHost.Ad ad) {
                ad.show(activity, container);
            }

            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onEvent(String event, Object value) {
                if ("dislike".equals(event)) container.removeAllViews();
            }
        });
    }
}
