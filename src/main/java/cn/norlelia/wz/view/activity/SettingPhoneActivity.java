/*
 * Posts the trimmed phone number to the bind endpoint. On success the returned data replaces the
 * user in AppConfig, a toast confirms the bind and the screen closes. Only success is handled
 * here.
 */
package cn.norlelia.wz.view.activity;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

import cn.norlelia.wz.view.BaseActivity;
import config.AppConfig;
import http.HttpCallback;
import http.HttpRequest;

import top.torlemex.ydcy.R;

/**
 * Binds a phone number to the signed-in user.
 */
public class SettingPhoneActivity extends BaseActivity {

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_setting_phone);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setOnClickListener(new int[]{R.id.back, R.id.ok});
    }

    @Override
    public void onClick(View v) {
        // Only back and ok are registered, so any other click is the bind button.
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        String phone = ((EditText) findViewById(R.id.phone)).getText().toString().trim();
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // The response is stored as the current user, so other screens see the bound
                // number.
                AppConfig.setUser(data);
                showToast("绑定成功");
                finish();
            }
        }).request("https://api.example/api/v2/user/bindphone", "phone=" + phone);
    }
}
