// Stand-in for the Baidu ad SDK (an ad network, not rebuilt here): an ad loads at once and,
// shown, reports show, then reward and completion, then close.
package com.baidu.mobads.sdk.api;

import android.view.View;

/** A Baidu feed ad the network renders. */
public interface ExpressResponse {
    interface ExpressInteractionListener {
        void onAdRenderSuccess(View view, float width, float height);

        void onAdRenderFail(View view, String message, int code);

        void onAdUnionClick();

        void onAdExposed();

        void onAdClick();
    }

    void setInteractionListener(ExpressInteractionListener listener);

    View getExpressAdView();

    boolean isAdAvailable();

    void render();
}
