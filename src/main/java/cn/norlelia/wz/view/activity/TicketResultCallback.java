/*
 * Handles the reply to a ticket submission. It dismisses the task dialog when one was given,
 * reloads the list, and shows a reward dialog with the coin and coupon from the reply. Closing
 * that dialog runs RewardDismissCallback, which calls the activity's onResume to refresh.
 */
package cn.norlelia.wz.view.activity;

import android.util.ArrayMap;

import http.HttpCallback;

import cn.norlelia.wz.view.dialog.RewardDialog;

/**
 * HTTP callback for the task result. Dismisses the dialog,
 * refreshes coupons and shows the reward dialog.
 */
class TicketResultCallback extends HttpCallback {
    final TicketCheckCallback ticketCheck;

    TicketResultCallback(TicketCheckCallback ticketCheck) {
        this.ticketCheck = ticketCheck;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> rd) {
        if (ticketCheck.dialog != null) {
            ticketCheck.dialog.dismiss();
        }
        ticketCheck.activity.loadCoupon();
        RewardDialog.getInstance().requestAndShow(
                ticketCheck.activity.mActivity,
                0,
                ticketCheck.activity.parseint(rd.get("coin")),
                0f,
                Float.parseFloat(ticketCheck.activity.tostring(rd.get("coupon"))),
                "", "",
                new RewardDismissCallback(this));
    }
}
