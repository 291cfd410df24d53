/*
 * Posts the trimmed phone number to the phone login endpoint with a loading indicator showing. On
 * success the returned data goes to AppConfig.signIn and the screen closes.
 */
package cn.norlelia.wz.view;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

import config.AppConfig;
import http.HttpCallback;
import http.HttpRequest;
import util.AppUtils;

import top.torlemex.ydcy.R;

/**
 * Logs in with a phone number, to the same login state as the WeChat sign-in.
 */
public class PhoneLoginActivity extends BaseActivity {

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_login_phone);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setOnClickListener(new int[]{R.id.back, R.id.login_btn});
    }

    @Override
    public void onClick(View v) {
        // Only back and the login button are registered, so any other click here is a login.
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        // The number is trimmed and placed into the phone form field exactly as typed.
        String phone = ((EditText) findViewById(R.id.phone)).getText().toString().trim();
        AppUtils.showLoading(mContext);
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                AppConfig.signIn(data);
                finish();
            }

            @Override
            public void onFinish() {
                // The loading indicator is hidden in onFinish, apart from the sign-in done in
                // onSuccess; it pairs with showLoading above.
                AppUtils.hideLoading();
            }
        }).request("https://api.example/api/v2/user/phonelogin", "phone=" + phone);
    }
}
