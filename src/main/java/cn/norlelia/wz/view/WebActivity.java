/*
 * Shows one WebView screen that loads the URL from the launching intent's "ref" extra. Other
 * extras can set a fixed header title, let the page title replace it, or strip the margins and
 * padding of the WebView's container. A chrome client keeps the page's file-picker callback until
 * onActivityResult answers request code 51. A web client cancels pages with SSL errors and sends
 * links outside the http/ftp prefixes to other apps through ACTION_VIEW. Downloads go to
 * DownloadTask, and back handling either closes at once ("nogoback") or steps back through the
 * WebView history first.
 */
package cn.norlelia.wz.view;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import util.DownloadTask;

import top.torlemex.ydcy.R;

public class WebActivity extends BaseActivity {
    private WebView webView;

    /**
     * Gives DownloadTask the URL, with the current time in milliseconds as a string as its second
     * argument, so two downloads share that value only if they start in the same millisecond.
     */
    private void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength){
        new DownloadTask(mContext,String.valueOf(System.currentTimeMillis()),url, null,false);
    }
    private void loadUrl(String url){
        webView.loadUrl(url);
    }
    private void loadRefUrl(String ref){
        // Does nothing before onLoad has bound the WebView, or when strempty reports the reference
        // empty; the load is posted with runOnUiThread because WebView calls must run on the UI
        // thread.
        if(webView==null||strempty(ref))return;
        runOnUiThread(()-> {
            loadUrl(ref);
        });
    }
    /**
     * Pending file-picker callback, kept from onShowFileChooser until onActivityResult hands it
     * the chosen URIs; null while no picker is open.
     */
    private ValueCallback<Uri[]> fileCallback = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 51:
                // A result that arrives with no pending callback is dropped.
                if(fileCallback==null)return;
                // Stays null when the picker is cancelled or returns no data, and null is still
                // delivered so the WebView's request completes.
                Uri[] results = null;
                if (resultCode == RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // Multi-selection arrives as ClipData, and each item's URI fills the array in
                    // order, e.g. three picked files give a three-element array.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // When the result also carries a data string, that single URI is delivered as
                    // a one-element array.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
                fileCallback.onReceiveValue(results);
                // Cleared so that each picker request invokes its callback at most once.
                fileCallback = null;
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // With the "nogoback" extra, the back key closes the screen even when the page has
        // history.
        if(getIntent().hasExtra("nogoback")){
            finish();
        }else{
            if(webView!=null&&webView.canGoBack()){
                webView.goBack();
            }else finish();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The on-screen back button follows the same rule as onBackPressed.
            case R.id.back:
                if(getIntent().hasExtra("nogoback")){
                    finish();
                }else{
                    if(webView!=null&&webView.canGoBack()){
                        webView.goBack();
                    }else finish();
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        webView = findViewById(R.id.webview);
        initWebView(webView);
        // initWebView runs before the first load so the page opens with those settings; without a
        // "ref" extra the WebView stays blank.
        if(getIntent().hasExtra("ref"))loadRefUrl(getIntent().getStringExtra("ref"));
        if(getIntent().hasExtra("title")){
            setText(R.id.name,getIntent().getStringExtra("title"));
        }
        if(getIntent().hasExtra("nopadding")){
            // The casts require the WebView's parent to be a RelativeLayout that sits inside a
            // LinearLayout, or a ClassCastException is thrown.
            RelativeLayout rl = (RelativeLayout) webView.getParent();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
            layoutParams.bottomMargin =0;
            layoutParams.topMargin =0;
            layoutParams.leftMargin =0;
            layoutParams.rightMargin =0;
            rl.setLayoutParams(layoutParams);
            rl.setPadding(0,0,0,0);
        }
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title replaces the header only when "setwebtitle" is true, so a fixed
                // "title" extra otherwise stays.
                if(getIntent().hasExtra("setwebtitle")&&getIntent().getBooleanExtra("setwebtitle",false)){
                    setText(R.id.name,title);
                }
            }
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this stored callback will be answered
                // later, in onActivityResult.
                fileCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Multi-select is allowed, which is why onActivityResult reads ClipData.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
                startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 51);
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so pages with certificate problems are not
                // shown.
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String weburl) {
                // Links such as tel: or a custom app scheme are handed to whichever app handles
                // ACTION_VIEW; if starting it throws, the error is printed, and the URL is still
                // consumed so the WebView never tries to load it.
                if (!weburl.startsWith("http") && !weburl.startsWith("https")&& !weburl.startsWith("ftp")) {//处理非http的url
                    try {
                        Uri parse = Uri.parse(weburl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }else{
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//26.0之前全部重定义
                        // Returning true after loading the URL keeps the navigation inside this
                        // WebView.
                        loadRefUrl(weburl);
                        return true;
                    }else{//26.0及以上接受重定义结果
                        return super.shouldOverrideUrlLoading(view,weburl);
                    }
                }
            }
        });
        // Download links go to startDownload instead of being opened as pages.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> startDownload(url, userAgent, contentDisposition, mimetype, contentLength));
        setOnClickListener(new int[]{R.id.back});
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_web);
        setStatusBar(com.kwad.sdk.R.color.white,false,true);
    }
}
