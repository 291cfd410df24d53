/*
 * Hosts a WebView page whose URL and coin reward come from the server. The WebView is set up and
 * exposes JavascriptInterfaceImpl to page scripts as flssdk before the page data is requested. Web
 * links stay in the WebView, other schemes open through ACTION_VIEW intents, and downloads go to
 * DownloadTask. Back navigation walks the WebView history before closing the activity.
 */
package cn.norlelia.wz.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.norlelia.wz.view.BaseActivity;

import http.HttpCallback;
import http.HttpRequest;

import util.DownloadTask;

import top.torlemex.ydcy.R;

public class WebDouYinActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_web_douyin);
        setStatusBar(R.color.bgcolorblue, false, false);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        webView = findViewById(R.id.webview);
        initWebView(webView);
        // Registered before any page loads, so page scripts can reach flssdk from the start.
        webView.addJavascriptInterface(new JavascriptInterfaceImpl(), "flssdk");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The http prefix also matches https. Below API level O such URLs are loaded by
                // hand and consumed; from O on, the default WebViewClient returns false and the
                // WebView loads them itself.
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        loadUrlSafely(url);
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(webView, url);
                    }
                }
                // Any other scheme is handed to the system. If that fails, for example because no
                // app matches, it is only logged, and the URL is still consumed.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setDownloadListener(this::onDownloadStart);
        loadDouyinInfo();
    }

    private void loadDouyinInfo() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // loadUrlSafely skips a missing or empty url, in which case only the tip text
                // changes.
                loadUrlSafely(tostring(data.get("url")));
                setText(R.id.tip, "每关注一个抖音号领" + data.get("coin") + "金币");
            }
        }, "GET").request("https://api.example/api/v2/douyin/index", null);
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    private void onBackClick(View view) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
    }

    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // A millisecond timestamp string is passed as the task's name argument.
        new DownloadTask(mContext, String.valueOf(System.currentTimeMillis()), url, null, false);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
    }

    private void loadUrlSafely(String url) {
        // Calls made before webView is set, or with an empty url, are ignored.
        if (webView == null || strempty(url)) {
            return;
        }
        // runOnUiThread runs the load at once when already on the UI thread, otherwise it posts it
        // there.
        runOnUiThread(() -> loadUrl(url));
    }

    /**
     * Methods marked with JavascriptInterface can be called from page scripts through the flssdk
     * object. They run on a WebView background thread, which is why openBrowser posts its work to
     * the UI thread.
     */
    class JavascriptInterfaceImpl {
        @JavascriptInterface   //要添加上述 标签
        public void openBrowser(final String url) {//打开新的App的首页或者打开新页面
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface   //要添加上述 标签
        public void lanuchMiniProgram(final String path) {//打开小程序
            // path must not be null; an empty path is ignored. The intent carries only the parsed
            // URI and no action.
            if (path.length() == 0) {
                return;
            }
            Intent intent = new Intent();
            intent.setData(Uri.parse(path + ""));
            startActivity(intent);
            return;
        }
    }
}
