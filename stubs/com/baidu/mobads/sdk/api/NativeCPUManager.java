// Stand-in for the Baidu content feed SDK (an outside content and ad service, not rebuilt
// here): a few plain items for the channel asked; opening one starts the landing page
// AppActivity, which reports jump, scroll, video completion and exit to the feed's listener.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The native content feed: pages of items for a channel. */
public final class NativeCPUManager {
    public interface DataPostBackListener {
        void postback(HashMap<String, Object> data);
    }

    public interface CPUAdListener {
        void onAdLoaded(List<IBasicCPUData> items);

        void onAdError(String message, int code);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpCustomEventCallBack(HashMap<String, Object> event, DataPostBackListener postBack);

        void onExitLp();

        void onDisLikeAdClick(int position, String title);
    }

    private final Context context;
    private final CPUAdListener listener;
    private int pageSize = 10;

    public NativeCPUManager(Context context, String appsid, CPUAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPageSize(int size) {
        pageSize = size;
    }

    /**
     * Request parameters and, below, the timeout are ignored in this stub, unlike the Baidu SDK,
     * which applies them to later loads.
     */
    public void setRequestParameter(CPUAdRequest request) {
    }

    public void setRequestTimeoutMillis(int millis) {
    }

    /**
     * Items are made up locally and onAdError is never called here, unlike the Baidu SDK, which
     * fetches the page from its service and can report a failure.
     */
    public void loadAd(int page, int channelId, boolean showAd) {
        List<IBasicCPUData> items = new ArrayList<>();
        for (int i = 0; i < pageSize; i++) {
            int n = (page - 1) * pageSize + i + 1;
            String type = showAd && n % 5 == 0 ? "ad" : n % 3 == 0 ? "video" : "news";
            items.add(new Item(type, "频道" + channelId + " 第" + n + "条", n % 7 == 0 ? 2 : n % 2 == 0 ? 3 : 1));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(items));
    }

    private final class Item implements IBasicCPUData {
        private final String type;
        private final String title;
        private final List<String> images;

        Item(String type, String title, int images) {
            this.type = type;
            this.title = title;
            this.images = Collections.nCopies(images, "");
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getImageUrls() {
            return images;
        }

        public List<String> getSmallImageUrls() {
            return images;
        }

        public String getVUrl() {
            return "";
        }

        public void handleClick(View view) {
            AppActivity.open(context, title, "video".equals(type), new AppActivity.Events() {
                public void on(String act) {
                    HashMap<String, Object> event = new HashMap<>();
                    event.put("act", act);
                    listener.onLpCustomEventCallBack(event, data -> { });
                }

                public void exit() {
                    listener.onExitLp();
                }
            });
        }

        public void handleDislikeClick(View view, int position) {
            listener.onDisLikeAdClick(position, title);
        }
    }
}
