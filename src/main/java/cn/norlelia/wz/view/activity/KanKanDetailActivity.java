/*
 * Shows a web page for a timed reading task and pays coins once enough active time has passed.
 * requestTaskInfo supplies the full time and the seconds that each scroll or tap adds. startTimer
 * animates the progress bar across those seconds, and the counting flag lets only one run be
 * active at a time. When the counted time reaches max_time, requestReward submits the ticket and
 * id, marks the task completed and stores the result that finishWithResult returns to the caller.
 * Leaving before completion goes through a confirm dialog.
 */
package cn.norlelia.wz.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlelia.wz.view.BaseActivity;
import cn.norlelia.wz.view.custom.WebViewCall;

import http.HttpCallback;
import http.HttpRequest;

import java.util.List;

import util.DownloadTask;

import top.torlemex.ydcy.R;

public class KanKanDetailActivity extends BaseActivity {
    private WebViewCall webView;
    private int taskId = 0;
    private int maxTime = 0;
    private int clickTime = 0;
    private int scrollTime = 0;
    /**
     * Seconds counted so far. Each run starts from this value, so time adds up across scrolls and
     * taps.
     */
    private int currentTime = 0;
    private String ticket = "";
    private TextView progressView;
    private ValueAnimator animator;
    private RelativeLayout.LayoutParams progressParams;
    private int progressMaxWidth = 0;
    /**
     * This is set when the reward is granted, or on entry when the task is already done. It
     * decides whether leaving asks for confirmation.
     */
    private boolean completed = false;
    private int isOk = 0;

    /**
     * Filled by a successful requestReward and returned in the result intent.
     */
    private String ticketResult = "";
    private int coinResult = 0;
    private int doubleResult = 0;
    private String messageResult = "";


    // 为true时不再启动新的计时
    private boolean counting = true;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_kankan_detail);
        setStatusBarFullTransparent(true);
        TextView statusbar = (TextView)findViewById(R.id.topheight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusbar.getLayoutParams();
        params.height = getStatusBarHeight();
        statusbar.setLayoutParams(params);
    }

    @Override
    protected void onLoad(Bundle state) {
        webView = (WebViewCall) findViewById(R.id.webview);
        // An is_ok value of 1 means the task is already done today, so no task request or timer
        // starts.
        isOk = getIntent().getIntExtra("is_ok", 0);

        progressView = (TextView) findViewById(R.id.jd);
        progressParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        // The full width of the progress bar is the screen width less 30dp.
        progressMaxWidth = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels - diptopx(30);

        initWebView(webView);
        loadUrlOnUiThread(getIntent().getStringExtra("ref"));

        setText(R.id.jinbi, "+" + getIntent().getIntExtra("jinbi", 0) + "金币");
        setText(R.id.name, getIntent().getStringExtra("title"));


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the page load instead of continuing it.
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A non-web scheme is opened by a matching app if one exists. Either way, the
                // WebView never tries to load it itself.
                if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")){
                    try{
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (list.size() > 0){
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                // From Android O the default handling lets this WebView load the link. On older
                // versions the link is loaded here and reported as handled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return super.shouldOverrideUrlLoading(webView, url);
                }
                loadUrlOnUiThread(url);
                return true;
            }
        });
        webView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimeType, long contentLength) -> {
            startDownload(url, userAgent, contentDisposition, mimeType, contentLength);
        });

        webView.setOnWebViewListener(new WebViewCall.WebViewListener() {
            @Override
            public void onScroll() {
                // A scroll adds scroll_time seconds and a tap adds click_time seconds, but only
                // when no run is active.
                startTimer(scrollTime);
            }

            @Override
            public void onTap(){
                startTimer(clickTime);
            }
        });

        setOnClickListener(new int[]{R.id.back, R.id.close});

        if (isOk != 1){
            requestTaskInfo();
        }else{
            completed = true;
            // For a task already done, the bar is drawn full and counting stays true, so scrolls
            // and taps start nothing.
            progressParams.width = progressMaxWidth;
            progressView.setLayoutParams(progressParams);
            setText(R.id.tip, "今日已完成，明天可再领");
        }
    }

    /* 任务完成时向调用方返回收益结果 */
    private void finishWithResult(){
        // Without completion, or when the task was done before entry, no result is set and the
        // caller gets the default cancelled result.
        if (completed && isOk != 1) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("fb_str", ticketResult);
            resultIntent.putExtra("fb_jinbi", coinResult);
            resultIntent.putExtra("fb_num", doubleResult);
            resultIntent.putExtra("fb_msg", messageResult);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    /** 在UI线程载入网址 **/
    private void loadUrlOnUiThread(String url){
        if (webView != null && !strempty(url)){
            runOnUiThread(()->{
                loadPageUrl(url);
            });
        }
    }
    private void loadPageUrl(String url){
        webView.loadUrl(url);
    }

    /** 启动下载 **/
    private void startDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength){
        // The download is named after the current time in milliseconds.
        new DownloadTask(mContext, String.valueOf(System.currentTimeMillis()), url, null, false);
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.back:
                // 判断webview是否后退
                if (webView != null && webView.canGoBack()){
                    webView.goBack();
                    break;
                }
                // 无法后退时按关闭处理
            case R.id.close:
                if (!completed) {
                    showLeaveDialog();
                    break;
                }
                finishWithResult();
                break;
        }
    }

    @Override
    public void onBackPressed(){
        if (webView != null && webView.canGoBack()){
            webView.goBack();
            return;
        }
        if (!completed) {
            showLeaveDialog();
            return;
        }
        finishWithResult();
    }

    /** 提示退出的弹窗 **/
    protected void showLeaveDialog(){
        if (isFinishing()) {
            return;
        }
        AlertDialog dialog;
        Window window;

        dialog = new AlertDialog.Builder(mContext).create();
        window = dialog.getWindow();
        // The custom layout is set on the window after show(), once the AlertDialog has built its
        // own content, so it replaces that content.
        dialog.show();
        window.setContentView(R.layout.dialog_kankan_tips);
        dialog.setCancelable(false);

        setText(window, R.id.msg, "您的任务即将完成，确定要返回吗？");

        // ok only closes the dialog and leaves the task running. channel closes it and leaves the
        // page without returning a result.
        window.findViewById(R.id.ok).setOnClickListener((View okv)->{
            try {
                dialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
        });
        window.findViewById(R.id.channel).setOnClickListener((View cv)->{
            try {
                dialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
            finish();
        });
    }


    private void startTimer(int time){
        // A run in progress, a finished task, or task data that has not arrived yet all leave
        // counting true, so the call is ignored.
        if (counting){
            return;
        }

        counting = true;
        // For example, currentTime 10 and time 5 animate from 10 to 15 over 5000 ms, which is one
        // value step per second of task time.
        animator = ValueAnimator.ofInt(currentTime, currentTime + time);
        animator.addUpdateListener((ValueAnimator animation)-> {
            onTimerUpdate(animation);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                super.onAnimationEnd(anim);
                // Reaching max_time submits the reward and leaves counting true, so no further run
                // can start.
                if (currentTime >= maxTime) {
                    // 触发提交到后台
                    requestReward();
                    return;
                }
                // Below max_time, the next scroll or tap may start another run from the current
                // value.
                counting = false;
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(time * 1000);
        animator.start();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling stops the running animation, so no more progress updates arrive after the
        // activity is destroyed.
        if (animator != null){
            animator.cancel();
            animator = null;
        }
    }

    private void onTimerUpdate(ValueAnimator animator){
        try {
            currentTime = (int) animator.getAnimatedValue();
            // Multiplying before dividing keeps integer precision. For example, a width of 1000
            // px, maxTime 60 and currentTime 15 give 250 px. A maxTime of 0 throws here, and the
            // catch leaves the bar as it was.
            progressParams.width = progressMaxWidth * currentTime / maxTime;
            progressView.setLayoutParams(progressParams);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void requestTaskInfo(){
        int point_id = getIntent().getIntExtra("id", 0);
        HttpRequest request = new HttpRequest(mContext, new HttpCallback(){
            @Override
            public void onSuccess(ArrayMap<String, Object> response) {
                // Counting is cleared just before the first run, which uses default_time seconds.
                counting = false;
                setText(R.id.tip, response.get("require_str"));
                // The ticket and task id are kept so requestReward can submit them.
                ticket = tostring(response.get("ticket"));
                taskId = parseint(response.get("id"));
                maxTime = parseint(response.get("max_time"));
                clickTime = parseint(response.get("click_time"));
                scrollTime = parseint(response.get("scroll_time"));
                startTimer(parseint(response.get("default_time")));
            }

            @Override
            public void onError(ArrayMap<String, Object> response, Context context) {
                super.onError(response, context);
            }
        }, "GET");
        request.request("https://api.task-center.example/api/v2/kan/click?id=" + point_id, null);
    }

    private void requestReward(){
        HttpRequest request = new HttpRequest(mContext, new HttpCallback(){
            @Override
            public void onSuccess(ArrayMap<String, Object> response) {
                // Completion is set only here on success. Until then, leaving still asks for
                // confirmation and returns no result.
                completed = true;
                setText(R.id.tip, "今日已完成，明天可再领");

                ticketResult = tostring(response.get("ticket"));
                coinResult = parseint(response.get("coin"));
                doubleResult = parseint(response.get("double"));
                messageResult = tostring(response.get("message"));
            }
        });
        request.request("https://api.task-center.example/api/v2/kan/index", "ticket=" + ticket + "&id=" + taskId);
    }
}
