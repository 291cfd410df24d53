// Stand-in for the Baidu content feed SDK (an outside content and ad service, not rebuilt
// here): a few plain items for the channel asked; opening one starts the landing page
// AppActivity, which reports jump, scroll, video completion and exit to the feed's listener.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/** The template content feed: a scrolling list the SDK draws itself. */
public final class CpuAdView extends ScrollView {
    public interface CpuAdViewInternalStatusListener {
        void onAdClick();

        void onContentClick();

        void onAdImpression(String id);

        void onContentImpression(String id);

        void loadDataError(String message);

        void onLpContentStatus(Map<String, Object> status);

        void onExitLp();
    }

    private final int channelId;
    private final CpuAdViewInternalStatusListener listener;
    private final LinearLayout list;

    public CpuAdView(Context context, String appsid, int channelId, CPUWebAdRequestParam param, CpuAdViewInternalStatusListener listener) {
        super(context);
        this.channelId = channelId;
        this.listener = listener;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
    }

    /**
     * This stub posts six fixed rows on the main thread instead of fetching the channel's content
     * as the Baidu SDK does.
     */
    public void requestData() {
        new Handler(Looper.getMainLooper()).post(() -> {
            list.removeAllViews();
            for (int i = 1; i <= 6; i++) {
                boolean ad = i == 4;
                boolean video = channelId == 1057 || i % 3 == 0;
                String title = (ad ? "广告 " : "频道" + channelId + " 第" + i + "条") + (video ? " [视频]" : "");
                TextView row = new TextView(getContext());
                row.setText(title);
                row.setPadding(24, 32, 24, 32);
                String id = channelId + "-" + i;
                row.setOnClickListener(v -> open(id, title, ad, video));
                list.addView(row);
                if (ad) listener.onAdImpression(String.valueOf(i));
                else listener.onContentImpression(String.valueOf(i));
            }
        });
    }

    private void open(String id, String title, boolean ad, boolean video) {
        if (ad) {
            listener.onAdClick();
        } else {
            listener.onContentClick();
        }
        AppActivity.open(getContext(), title, video, new AppActivity.Events() {
            public void on(String act) {
                Map<String, Object> status = new HashMap<>();
                status.put("act", act);
                status.put("contentId", id);
                listener.onLpContentStatus(status);
            }

            public void exit() {
                listener.onExitLp();
            }
        });
    }
}
