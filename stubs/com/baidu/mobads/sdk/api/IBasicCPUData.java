// Stand-in for the Baidu content feed SDK (an outside content and ad service, not rebuilt
// here): a few plain items for the channel asked; opening one starts the landing page
// AppActivity, which reports jump, scroll, video completion and exit to the feed's listener.
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.List;

/** One item of the native content feed. */
public interface IBasicCPUData {
    /** "news", "video" or "ad". */
    String getType();

    String getTitle();

    List<String> getImageUrls();

    List<String> getSmallImageUrls();

    String getVUrl();

    /** Opens the item's landing page. */
    void handleClick(View view);

    /** The reader doesn't want this item. */
    void handleDislikeClick(View view, int position);
}
