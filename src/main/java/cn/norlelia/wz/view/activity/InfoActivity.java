/*
 * Shows the user's profile and lets them bind a phone number or a WeChat account. onLoad wires the
 * rows first, then setProfile fills in the avatar, id and name from the cached AppConfig.userInfo
 * and disables rows that are already bound. A WeChat bind sends an auth request with a fresh state
 * string, which is also kept in AppConfig.wxState. onResume hides the spinner that request left
 * and calls updateuser when the user returns.
 */
package cn.norlelia.wz.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norlelia.wz.view.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import config.AppConfig;

import java.security.SecureRandom;

import util.AppUtils;

import top.torlemex.ydcy.R;

public class InfoActivity extends BaseActivity {
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_info);
        setStatusBarFullTransparent(true);
        TextView statusbar = (TextView)findViewById(R.id.topheight);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusbar.getLayoutParams();
        params.height = getStatusBarHeight();
        statusbar.setLayoutParams(params);
    }

    @Override
    protected void onLoad(Bundle state) {
        // Set before the profile: a row that is already bound has its listener cleared by
        // setProfile, so it stops responding.
        setOnClickListener(new int[]{R.id.back, R.id.bindphone, R.id.bindwx});
        ArrayMap<String, Object> profile = AppConfig.userInfo;
        if (profile != null){
            setProfile(profile);
        }
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.bindphone:
                startActivity(new Intent(this, SettingPhoneActivity.class));
                break;
            case R.id.bindwx:
                // If WeChat is not installed, the bind stops here before any spinner is shown.
                if (!AppUtils.checkWeChatInstalled(mContext, false, "绑定失败，请先安装微信")){
                    return;
                }
                AppUtils.showLoading(mContext);
                // nextInt(899999999) returns 0 to 899999998, so adding 100000000 always gives a
                // nine-digit suffix from 100000000 to 999999998. The same string goes into
                // AppConfig and into the request state.
                AppConfig.wxState = "qmxx251030_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = AppConfig.wxState;
                AppUtils.getWxApi(mContext).sendReq(req);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This hides the spinner started by a WeChat bind once the screen is in front again.
        AppUtils.hideLoading();
        updateuser();
    }

    @Override
    protected void setProfile(ArrayMap<String, Object> user) {
        if (user == null){
            return;
        }
        RequestOptions options = new RequestOptions();
        options.transform(new CircleCrop());
        // Nothing is loaded while the activity is finishing or when the avatar value is empty, so
        // the image from the layout stays.
        if (!mActivity.isFinishing() && !strempty(tostring(user.get("avatar")))) {
            Glide.with(mContext).load(tostring(user.get("avatar"))).apply(options).into((ImageView) findViewById(R.id.avatar));
        }
        setText(R.id.uid, tostring(user.get("uuid")));
        setText(R.id.username, tostring(user.get("nickname")));

        TextView bindphone = (TextView)findViewById(R.id.bindphone_text);
        // Only a has_phone value of 1 changes this row. Otherwise the row keeps the layout's text
        // and arrow and stays clickable.
        if (parseint(user.get("has_phone")) == 1){
            bindphone.setText("已绑定");
            bindphone.setTextColor(getResources().getColor(R.color.tipcolor));
            findViewById(R.id.phone_right_arrow).setVisibility(View.GONE);
            findViewById(R.id.bindphone).setOnClickListener(null);
        }
        TextView bindwx = (TextView)findViewById(R.id.bindwx_text);
        // has_wechat follows the same rule as has_phone, for the WeChat row.
        if (parseint(user.get("has_wechat")) == 1){
        bindwx.setText("已绑定");
        bindwx.setTextColor(getResources().getColor(R.color.tipcolor));
        findViewById(R.id.wx_right_arrow).setVisibility(View.GONE);
        findViewById(R.id.bindwx).setOnClickListener(null);
    }
    }
}
