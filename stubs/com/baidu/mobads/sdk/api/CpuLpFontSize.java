// Stand-in for the Baidu content feed SDK (an outside content and ad service, not rebuilt
// here): a few plain items for the channel asked; opening one starts the landing page
// AppActivity, which reports jump, scroll, video completion and exit to the feed's listener.
package com.baidu.mobads.sdk.api;

public enum CpuLpFontSize {
    SMALL, REGULAR, LARGE
}
