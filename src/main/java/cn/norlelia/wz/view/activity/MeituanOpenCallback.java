package cn.norlelia.wz.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.ArrayMap;

import http.HttpCallback;

import util.AppUtils;

/**
 * HTTP callback for the Meituan task. Opens the returned URL,
 * or shows a toast if it cannot be opened.
 */
class MeituanOpenCallback extends HttpCallback {
    final LingQuanActivity activity;

    MeituanOpenCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> rd) {
        // The "url" from the server opens in whichever app handles it. If no app can,
        // startActivity throws and the toast asks the user to install Meituan.
        try {
            Uri uri = Uri.parse(activity.tostring(rd.get("url")));
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            AppUtils.showToast(activity.mActivity, "请先安装美团App");
        }
    }
}
