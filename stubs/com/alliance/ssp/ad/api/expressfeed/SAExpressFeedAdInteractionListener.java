// Stand-in for the alliance SSP ad SDK (an ad network, not rebuilt here): an ad loads at once
// and, shown, reports show, then reward and completion, then close. noFill makes loads fail.
package com.alliance.ssp.ad.api.expressfeed;

import android.view.View;

public interface SAExpressFeedAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onRenderSuccess(View view);

    void onRenderFail(int code, String message);
}
