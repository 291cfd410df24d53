// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api;

/** A feed ad's video player; this network's stand-in serves no video. */
public final class NMPlayerView {
    public interface NMAPAdNativeVideoViewListener {
        void onVideoReady();

        void onVideoStart();

        void onVideoStop();

        void onVideoCompleted();

        void onVideoLoading();

        void onVideoResume();

        void onVideoPause();

        void onVideoError(int code);
    }

    public void setNMApAdNativeVideoviewListener(NMAPAdNativeVideoViewListener listener) {
    }
}
