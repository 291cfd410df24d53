/*
 * Promotion screen that shows an app's logo and name from intent extras, downloads its APK through
 * ApkDownloader on tap, and offers installation. Progress, success and failure callbacks rewrite
 * the button text and replace its click listener, so a tap does whatever the latest download state
 * calls for. onPause records a timestamp. Once the package named by "uninstallPkg" is installed,
 * onResume adds the time spent away to awaySeconds and checks it against a 60-second threshold.
 * The back key is ignored, and only the on-screen back view cancels any download and closes with
 * RESULT_OK. A pulse animation on the download button runs from onStart to onStop.
 */
package cn.norlelia.wz.view.activity;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norlelia.wz.view.BaseActivity;

import com.bumptech.glide.Glide;

import util.AnimUtils;
import util.ApkDownloader;
import util.DownloadListener2;
import util.AppUtils;

import top.torlemex.ydcy.R;

public class DaoliuActivity extends BaseActivity {
    /**
     * Replaced in onLoad by the "uninstallPkg" extra, which is null if the extra is absent;
     * onResume checks installation against it.
     */
    private String uninstallPkg = "";
    private AnimatorSet animatorSet;
    /**
     * Builds the scale animation once and reuses it until stopPulse discards it; the isRunning
     * check avoids restarting an animation that is already running.
     */
    private void startPulse(){
        if(animatorSet==null){
            animatorSet = AnimUtils.createScaleAnim(findViewById(R.id.rl_daoliu_btn),1,0.8f,500,true);
        }
        if(!animatorSet.isRunning())animatorSet.start();
    }
    private void stopPulse(){
        if(animatorSet!=null){
            // end() and then null, so the next onStart creates a fresh animator.
            animatorSet.end();
            animatorSet = null;
        }
    }
    @Override
    public void onBackPressed() {
    }
    /**
     * -1 means the screen has not paused yet, so onResume skips the time count until the first
     * onPause.
     */
    private long pauseTime = -1;
    private ApkDownloader downloader;
    /**
     * Stops a second download from starting while one runs; onFailed clears it.
     */
    private boolean downloading;
    /**
     * Set in onSuccess; onResume needs it to offer installation again.
     */
    private boolean downloaded;
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        progressBar = (ProgressBar) findViewById(R.id.download_jindu);
        String logo = getIntent().getStringExtra("logo");
        String downloadUrl = getIntent().getStringExtra("downloadUrl");
        String appName = getIntent().getStringExtra("name");
        uninstallPkg = getIntent().getStringExtra("uninstallPkg");
        findViewById(R.id.back).setOnClickListener((v)-> onBackClick(v));
        Glide.with(mContext).load(logo).into((ImageView) findViewById(R.id.iv_logo));
        ((TextView) findViewById(R.id.tv_name)).setText(appName);
        ((TextView) findViewById(R.id.tv_content)).setText("点击任意区域下载安装"+appName+"，关闭本页可领奖");
        findViewById(R.id.iv_xiazai).setOnClickListener((v)-> onDownloadClick(downloadUrl, appName, v));
    }

    private void onDownloadClick(String downloadUrl, String appName, View v) {
        // Taps are ignored while a download is running.
        if(!downloading)startDownload(downloadUrl,appName,true);
    }

    private void onBackClick(View v) {
        // Cancels any active download first, and returns RESULT_OK whether or not anything was
        // installed.
        if(downloader!=null){
            downloader.cancelDownload();
        }
        setResult(RESULT_OK);
        finish();
    }

    private void executeDownload(String webUrl){
        if(downloader!=null){
            // downloading is set before execute so a quick second tap cannot start another
            // download.
            downloading = true;
            downloader.execute(webUrl);
        }
    }
    private ProgressBar progressBar;
    private void startDownload(final String webUrl,final String appName,boolean restart){
        // Each call replaces the field, so the listener's references to downloader reach the
        // newest instance.
        downloader = new ApkDownloader(new DownloadListener2(){

            @Override
            public void onProgress(int currentProgress) {
                Log.i("testDownload", ""+currentProgress);
                progressBar.setProgress(currentProgress);
                setText(R.id.iv_xiazai,"下载中("+currentProgress+"%)");
                // The listener is replaced on every progress tick; a tap below 100% shows a toast,
                // and at 100% it does nothing.
                findViewById(R.id.iv_xiazai).setOnClickListener((v)-> onProgressTapped(currentProgress, v));
            }

            private void onProgressTapped(int currentProgress, View v) {
                if(currentProgress<100){
                    AppUtils.showToast(mContext,"正在下载");
                }
            }

            @Override
            public void onCanceled() {
                Log.i("testDownload", "onCanceled");
            }

            @Override
            public void onPaused() {
                Log.i("testDownload", "onPaused");
            }

            @Override
            public void onSuccess() {
                downloaded = true;
                setText(R.id.iv_xiazai,"点击安装");
                setText(R.id.tv_content,"安装后关闭本页可继续领奖");
                // Installation starts only if the file exists on disk; after that, a tap on the
                // button starts a new download through retryDownload.
                if(downloader.isApkExists()){
                    downloader.installApk(mContext);
                    findViewById(R.id.iv_xiazai).setOnClickListener((v)-> retryDownload(webUrl, appName, v));
                }
                Log.i("testDownload", "onSuccess");
            }

            private void retryDownload(String webUrl, String appName, View v) {
                startDownload(webUrl,appName,true);
            }

            @Override
            public void onFailed() {
                // Restores the idle texts and clears downloading so both this button and
                // onDownloadClick can start again.
                if(downloader!=null){
                    downloader.cancelDownload();
                    setText(R.id.iv_xiazai,"下载失败点击重试");
                    ((TextView) findViewById(R.id.tv_content)).setText("点击任意区域下载安装"+appName+"，关闭本页可领奖");
                    downloading = false;
                    findViewById(R.id.iv_xiazai).setOnClickListener((v)-> cancelAndRetry(webUrl, appName, v));
                }
                Log.i("testDownload", "onFailed");
            }

            private void cancelAndRetry(String webUrl, String appName, View v) {
                if(!downloading){
                    // Cancels the old downloader before startDownload replaces it.
                    downloader.cancelDownload();
                    startDownload(webUrl,appName,true);
                }
            }

        },appName,mContext);
        executeDownload(webUrl);
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_daoliu);
        setStatusBarFullTransparent(true);
        TextView tv_top = (TextView)findViewById(R.id.topheight);
        // The spacer is sized to the status bar as on the login screen; here the cast requires a
        // LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_top.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        tv_top.setLayoutParams(layoutParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseTime = System.currentTimeMillis();
    }
    private int awaySeconds = 0;
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume; once the app is installed, a tap on the button leaves through
        // onReturnClick.
        if(AppUtils.isAppInstalled(mContext,uninstallPkg)){
            setText(R.id.iv_xiazai,"安装完成");
            setText(R.id.tv_content,"关闭本页后可继续领奖");
            findViewById(R.id.iv_xiazai).setOnClickListener((v)-> onReturnClick(v));
            if(pauseTime!=-1){
                // Each absence is truncated to whole seconds and added to awaySeconds. For example,
                // 45 s away and then 20 s away gives 65, which reaches the 60-second threshold.
                long v = (System.currentTimeMillis() - pauseTime)/1000;
                awaySeconds+= v;
                if(awaySeconds>=60){
                    setText(R.id.iv_xiazai,"安装完成");
                    setText(R.id.tv_content,"关闭本页后可继续领奖");
                   onRewardTimeout(uninstallPkg);
                }else{
                    setText(R.id.iv_xiazai,"安装完成");
                    setText(R.id.tv_content,"关闭本页后可继续领奖");
                }
            }
        }else{
            // downloader is null before any download, and downloaded stays false until onSuccess,
            // so the install prompt returns only for a finished APK that is still on disk.
            if(downloader!=null&&downloaded&&downloader.isApkExists()){
                Log.i("testDownloadJindu","安装包存在");
                setText(R.id.iv_xiazai,"点击安装");
                setText(R.id.tv_content,"安装后关闭本页可继续领奖");
                findViewById(R.id.iv_xiazai).setOnClickListener((v)->onInstallClick(v));

            }
        }
    }
    private void onRewardTimeout(String uninstallPkg) {
    }

    private void onInstallClick(View v) {
        downloader.installApk(mContext);
    }

    private void onReturnClick(View v) {
        // Refreshes pauseTime, then taps the back view so the close goes through onBackClick,
        // which cancels any download and sets RESULT_OK.
        pauseTime = System.currentTimeMillis();
        findViewById(R.id.back).performClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The pulse runs only while the screen is visible, and stopping it in onStop pairs with
        // this start.
        startPulse();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPulse();
    }
}
