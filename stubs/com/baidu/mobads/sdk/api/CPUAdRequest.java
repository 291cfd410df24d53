// Stand-in for the Baidu content feed SDK (an outside content and ad service, not rebuilt
// here): a few plain items for the channel asked; opening one starts the landing page
// AppActivity, which reports jump, scroll, video completion and exit to the feed's listener.
package com.baidu.mobads.sdk.api;

/** Whose the native feed is, and how its landing pages look. */
public final class CPUAdRequest {
    public final String customUserId;
    public final boolean darkMode;

    private CPUAdRequest(Builder b) {
        customUserId = b.customUserId;
        darkMode = b.darkMode;
    }

    public static final class Builder {
        private String customUserId = "";
        private boolean darkMode;

        /**
         * Ignored in this stub; the Baidu SDK applies it to app downloads.
         */
        public Builder setDownloadAppConfirmPolicy(int policy) {
            return this;
        }

        public Builder setCustomUserId(String id) {
            customUserId = id;
            return this;
        }

        public Builder setLpDarkMode(boolean dark) {
            darkMode = dark;
            return this;
        }

        public Builder setSubChannelId(String id) {
            return this;
        }

        public CPUAdRequest build() {
            return new CPUAdRequest(this);
        }
    }
}
