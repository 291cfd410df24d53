/*
 * Robolectric tests of the sign-in flows: WeChat sign-in from the login page through
 * WXEntryActivity, the policy link, the case without WeChat, phone sign-in, WeChat binding,
 * profile reload and the three outcomes of HttpRequest. They use the inherited AppTest backend and
 * helpers (installWeChat, startNext, await, lastToast, signInByPhone) and check AppConfig's
 * session fields after each step.
 */
package cn.norlelia.wz.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import config.AppConfig;
import http.HttpCallback;
import http.HttpRequest;
import testing.AppTest;
import top.torlemex.ydcy.R;
import top.torlemex.ydcy.wxapi.WXEntryActivity;

public class LoginTest extends AppTest {

    @Test
    public void weChatButtonSignsInAndClosesThePage() {
        // Without this, the login page's WeChat check fails and nothing starts, as the test
        // without WeChat shows.
        installWeChat();
        ActivityController<WxLoginActivity> login = Robolectric.buildActivity(WxLoginActivity.class).setup();
        // Tapping login before the agreement box is ticked opens the agreement dialog instead of
        // starting anything.
        login.get().findViewById(R.id.login_btn).performClick();
        // not agreed yet: the agreement dialog's ok ticks the box and goes on
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Pressing the dialog's ok button ticks the box and sends the WeChat request.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();

        // The WeChat answer arrives as the next started activity, which closes itself once the
        // backend has answered.
        Activity entry = startNext();
        assertTrue(entry instanceof WXEntryActivity);
        await(entry::isFinishing);
        assertTrue(AppConfig.loggedIn);
        assertEquals("微信用户10001", AppConfig.userInfo.get("nickname"));
        // Once the entry page finishes, the session holds the WeChat user's profile with
        // has_wechat set to 1.
        assertEquals(1, AppConfig.userInfo.get("has_wechat"));

        // Pausing and resuming the login page acts as the return from WeChat; with a signed-in
        // session the page closes.
        login.pause().resume();
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void thePolicyLinksOpenInTheWebPage() {
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        login.findViewById(R.id.xieyi).performClick();
        Activity web = startNext();
        assertEquals("用户协议", ((android.widget.TextView) web.findViewById(R.id.name)).getText().toString());
        assertEquals("https://static.policy.example/prod-static/service.txt",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void withoutWeChatTheLoginStops() {
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        // Ticking the box first keeps the agreement dialog out of the way, so the click goes
        // straight to the WeChat check, which fails because installWeChat was not called.
        login.findViewById(R.id.gouxuan).performClick();
        login.findViewById(R.id.login_btn).performClick();
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals("登陆失败，请先安装微信", lastToast());
    }

    @Test
    public void phoneLoginOpensFromTheLoginPage() {
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        login.findViewById(R.id.phone_login).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The phone sign-in runs through signInByPhone; the resulting account has has_wechat 0 and
        // has_phone 1.
        signInByPhone("13800000000");
        assertEquals(0, AppConfig.userInfo.get("has_wechat"));
        assertEquals(1, AppConfig.userInfo.get("has_phone"));
    }

    @Test
    public void aWrongPhoneNumberShowsTheServersMessage() {
        Activity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((android.widget.EditText) a.findViewById(R.id.phone)).setText("123");
        a.findViewById(R.id.login_btn).performClick();
        // The refusal text comes from the server's reply and is shown as a toast, and the session
        // stays signed out.
        await(() -> "请输入正确的手机号".equals(lastToast()));
        assertFalse(AppConfig.loggedIn);
    }

    @Test
    public void bindingWeChatMarksTheUserAndAnotherUsersAccountIsRefused() {
        installWeChat();
        signInByPhone("13800000001");
        bind();
        assertEquals(1, AppConfig.userInfo.get("has_wechat"));

        signInByPhone("13800000002");
        // A second phone user binding through the same installed WeChat is refused with a toast,
        // and that user's has_wechat stays 0.
        bind();
        await(() -> "该微信已绑定其他账号".equals(lastToast()));
        assertEquals(0, AppConfig.userInfo.get("has_wechat"));
    }

    private void bind() {
        // The state must equal AppConfig.wxState for WXEntryActivity to treat the answer as a
        // bind; beyond that match, its text does not matter.
        AppConfig.wxState = "qmxx251030_bind_1";
        com.tencent.mm.opensdk.modelmsg.SendAuth.Req req = new com.tencent.mm.opensdk.modelmsg.SendAuth.Req();
        req.state = AppConfig.wxState;
        // After the request is sent, the answer is started as the next activity, which startNext
        // picks up.
        util.AppUtils.getWxApi(app).sendReq(req);
        Activity entry = startNext();
        await(entry::isFinishing);
    }

    @Test
    public void updateuserReloadsTheProfile() {
        signInByPhone("13800000003");
        // Changing the coins in the backend after sign-in shows that updateuser fetches fresh data
        // rather than reusing the session.
        backend.find(u -> u.phone.equals("13800000003")).coins = 120;
        Activity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((BaseActivity) a).updateuser();
        // The backend's coins come back in the profile as "point"; putting Integer.valueOf on the
        // left lets the check run safely while the value is still null.
        await(() -> Integer.valueOf(120).equals(AppConfig.userInfo.get("point")));
    }

    @Test
    public void theEnvelopeGivesDataRefusalOrNetworkError() {
        Context ctx = app;
        // Index 0 receives success data and index 1 a refusal reply; arrays let the anonymous
        // callback store results that the test then reads.
        ArrayMap<String, Object>[] got = new ArrayMap[2];
        boolean[] networkError = {false};
        HttpCallback cb = new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                got[0] = data;
            }

            @Override
            public void onError(ArrayMap<String, Object> reply, Context context) {
                got[1] = reply;
            }

            @Override
            public void onError() {
                networkError[0] = true;
            }
        };
        // A phone sign-in POST returns the user data through onSuccess.
        new HttpRequest(ctx, cb).request("https://api.example/api/v2/user/phonelogin", "phone=13900000000");
        await(() -> got[0] != null);
        assertEquals("用户10001", got[0].get("nickname"));

        // Fetching the profile at this point is refused by the backend, and the refusal reaches
        // the two-argument onError with its code and message.
        new HttpRequest(ctx, cb, "GET").request("https://api.example/api/v2/user/info", null);
        await(() -> got[1] != null);
        assertEquals(40100, got[1].get("code"));
        assertEquals("请先登录", got[1].get("message"));

        // With the backend stopped, the request gets no reply, so the no-argument onError reports
        // the network failure.
        backend.stop();
        new HttpRequest(ctx, cb, "GET").request("https://api.example/api/v2/user/info", null);
        await(() -> networkError[0]);
    }
}
