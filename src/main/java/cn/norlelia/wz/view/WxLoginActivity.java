/*
 * Login screen that starts WeChat authorization only after the user has accepted the user
 * agreement and privacy policy. The consent flag starts from AppConfig.agreeProtocol and is
 * toggled by the check icon. Tapping login without consent opens a dialog, and its confirm button
 * sets consent and taps login again. A login builds a random state value, stores it in
 * AppConfig.wxLoginState and sends a SendAuth request through the API object from AppUtils. On
 * every resume, AppUtils.afterWxLogin runs, and when AppConfig.wxLoginSuccess is set the screen
 * returns RESULT_OK and closes.
 */
package cn.norlelia.wz.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import config.AppConfig;

import java.security.SecureRandom;

import util.AppUtils;

import top.torlemex.ydcy.R;

/**
 * 微信登录页
 */
public class WxLoginActivity extends BaseActivity {
    /**
     * Its initial true is overwritten in onLoad by AppConfig.agreeProtocol; the login_btn branch
     * proceeds only while it is true.
     */
    private boolean agreed = true;//是否同意协议
    /**
     * Consent is set before performClick so the re-triggered login passes the check instead of
     * reopening this dialog.
     */
    private void onAgreeClick(AlertDialog dialog, View v) {
        agreed = true;
        ((ImageView)findViewById(R.id.gouxuan)).setImageResource(agreed?R.drawable.login_check_ok:R.drawable.login_check_no);
        findViewById(R.id.login_btn).performClick();
        dialog.dismiss();
    }
    /**
     * Cancel action of the consent dialog; it closes the dialog and leaves consent unchanged.
     */
    private static void onDismissClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }
    private void showAgreementDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The custom layout is installed only after show(), because AlertDialog builds its own
            // content the first time it is shown, and an earlier setContentView would be replaced.
            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_xieyi_tip);
            window.findViewById(R.id.ok).setOnClickListener((View v) -> onAgreeClick(dialog, v));
            window.findViewById(R.id.channel).setOnClickListener((View view) -> onDismissClick(dialog, view));
            TextView tv_msg = window.findViewById(R.id.msg);
            // A transparent highlight hides the tint that a tapped ClickableSpan would otherwise
            // show.
            tv_msg.setHighlightColor(getResources().getColor(android.R.color.transparent));
            SpannableString text = new SpannableString("已阅读并同意《用户协议》以及《隐私政策》，我们将严格保护你的个人信息安全。");
            // The end-exclusive ranges 6–12 and 14–20 each cover one bracketed title, brackets
            // included; index 6 is the first 《 and index 11 its closing 》.
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#4660F5")), 6,12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#4660F5")), 14,20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The clickable span covers the same range as the colour span; updateDrawState keeps
            // the blue colour and turns off the underline that ClickableSpan draws by default.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent it = new Intent(mContext,WebActivity.class);
                    it.putExtra("title","用户协议");
                    it.putExtra("ref","https://static.policy.example/prod-static/service.txt");
                    startActivity(it);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#4660F5"));
                    ds.setUnderlineText(false);
                }
            }, 6,12,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent it = new Intent(mContext,WebActivity.class);
                    it.putExtra("title","隐私政策");
                    it.putExtra("ref","https://static.policy.example/prod-static/privacy.txt");
                    startActivity(it);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#4660F5"));
                    ds.setUnderlineText(false);
                }
            }, 14,20,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_msg.setText(text);
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        Intent it;
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.zhengce:
                it = new Intent(mContext,WebActivity.class);
                it.putExtra("title","隐私政策");
                it.putExtra("ref","https://static.policy.example/prod-static/privacy.txt");
                startActivity(it);
                break;
            case R.id.xieyi:
                it = new Intent(mContext,WebActivity.class);
                it.putExtra("title","用户协议");
                it.putExtra("ref","https://static.policy.example/prod-static/service.txt");
                startActivity(it);
                break;
            case R.id.phone_login:
                startActivity(new Intent(mContext, PhoneLoginActivity.class));
                break;
            case R.id.login_btn:
                // Without consent, only the dialog appears and no request is sent.
                if(!agreed){
                    showAgreementDialog();
                    return;
                }
                // Login goes on only if AppUtils.checkWeChatInstalled returns true.
                if(!AppUtils.checkWeChatInstalled(mContext,false,"登陆失败，请先安装微信"))return;
                AppUtils.beforeWxLogin(mContext);
                MobclickAgent.onEvent(mContext,"wx_login");
                // nextInt(899999999) yields 0 to 899999998, so the suffix runs from 100000000 to
                // 999999998 and always has nine digits; SecureRandom makes it hard to predict.
                String state = "qmxx251030_login_"+(100000000+new SecureRandom().nextInt(899999999));
                // The same state is stored in AppConfig and sent in the request.
                AppConfig.wxLoginState = state;
                SendAuth.Req req = new SendAuth.Req();
                // The snsapi_userinfo scope asks WeChat for access to the user's profile
                // information, not just a login code.
                req.scope = "snsapi_userinfo";
                req.state = state;
                IWXAPI mIwxapi = AppUtils.getWxApi(mContext);
                mIwxapi.sendReq(req);

                break;
            case R.id.gouxuan:
                // Toggling updates only this screen's flag and icon.
                agreed = !agreed;
                ((ImageView)view).setImageResource(agreed?R.drawable.login_check_ok:R.drawable.login_check_no);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Restores consent from AppConfig so the icon matches the stored choice on every load.
        agreed = AppConfig.agreeProtocol;
        ((ImageView)findViewById(R.id.gouxuan)).setImageResource(agreed?R.drawable.login_check_ok:R.drawable.login_check_no);
        setOnClickListener(new int[]{R.id.back,R.id.gouxuan,R.id.xieyi,R.id.zhengce,R.id.login_btn,R.id.phone_login});
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_login_wx);
        setStatusBarFullTransparent(true);
        // The status bar is made fully transparent, so this spacer is sized to the status-bar
        // height to push content below it; the cast requires a RelativeLayout parent.
        TextView tv_top = (TextView)findViewById(R.id.topheight);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_top.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        tv_top.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from WeChat; success closes the screen with
        // RESULT_OK and an empty Intent.
        AppUtils.afterWxLogin();
        if(AppConfig.wxLoginSuccess){
            setResult(RESULT_OK,new Intent());
            finish();
        }
    }
}
