// Stand-in for the Baidu content feed SDK (an outside content and ad service, not rebuilt
// here): a few plain items for the channel asked; opening one starts the landing page
// AppActivity, which reports jump, scroll, video completion and exit to the feed's listener.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

/** The content channels on offer. */
public final class CpuChannelListManager {
    public interface CpuChannelListListener {
        void onChannelListLoaded(List<CpuChannelResponse> channels);

        void onChannelListError(String message, int code);
    }

    private final CpuChannelListListener listener;

    public CpuChannelListManager(Context context, CpuChannelListListener listener) {
        this.listener = listener;
    }

    /**
     * Fixed four channels, arguments ignored; the SDK requests the list instead.
     */
    public void loadChannelList(String appsid, String channelGroup) {
        List<CpuChannelResponse> channels = Arrays.asList(new CpuChannelResponse(1022, "推荐"),
                new CpuChannelResponse(1057, "热门视频"), new CpuChannelResponse(1001, "娱乐"), new CpuChannelResponse(1002, "体育"));
        new Handler(Looper.getMainLooper()).post(() -> listener.onChannelListLoaded(channels));
    }
}
