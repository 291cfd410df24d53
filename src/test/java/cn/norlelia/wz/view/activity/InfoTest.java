/*
 * Drives the profile screen, its phone and WeChat binding flows, and WebActivity through
 * Robolectric, with each test signing in first. Labels are read as the backend answers arrive.
 * Waits go through await with a lambda, so the condition is re-read until the asynchronous load
 * has landed. Bind flows are checked by building the next started activity, letting it finish,
 * then resuming the profile so it reloads. The web-page test calls the shadow WebViewClient,
 * WebChromeClient and DownloadListener directly instead of loading real pages.
 */
package cn.norlelia.wz.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.norlelia.wz.view.WebActivity;
import testing.AppTest;
import top.torlemex.ydcy.R;

/** Personal info, binding a phone number and WeChat, and the web page. */
public class InfoTest extends AppTest {


    @Test
    public void theProfileShowsAndBindsWeChat() {
        installWeChat();
        signInByPhone("13200000000");
        ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class).setup();
        // The username is awaited, not asserted, because it fills in only after the profile
        // request returns; the two bind rows are then read from that same load.
        await(() -> "用户10001".equals(text(info.get(), R.id.username)));
        assertEquals("已绑定", text(info.get(), R.id.bindphone_text));
        assertEquals("去绑定", text(info.get(), R.id.bindwx_text));
        info.get().findViewById(R.id.bindwx).performClick();
        // startNext builds the activity the bind click started, and the test waits until it
        // finishes on its own before going back to the profile.
        Activity entry = startNext();
        await(entry::isFinishing);
        // Pausing and resuming re-runs the profile's onResume; the WeChat row is only expected to
        // switch to bound after this cycle.
        info.pause().resume();
        await(() -> "已绑定".equals(text(info.get(), R.id.bindwx_text)));
        // Once bound, the WeChat row has no click listener left, so it cannot start a second
        // binding.
        assertFalse(info.get().findViewById(R.id.bindwx).hasOnClickListeners());
    }

    @Test
    public void aPhoneIsBoundOnceAndAnotherUsersNumberIsRefused() {
        signInByPhone("13200000001");
        installWeChat();
        // The WeChat login reports this openid, which differs from the phone account signed in
        // above, so the login leads to a second account without a phone.
        com.tencent.mm.opensdk.openapi.WXAPIFactory.ACCOUNT = "wx-openid-2";
        ActivityController<cn.norlelia.wz.view.WxLoginActivity> login = Robolectric.buildActivity(cn.norlelia.wz.view.WxLoginActivity.class).setup();
        // Cleared first so the wait below only passes once this login has set the flag again.
        config.AppConfig.loggedIn = false;
        login.get().findViewById(R.id.login_btn).performClick();
        Activity entry = startNext();
        await(() -> entry.isFinishing() && config.AppConfig.loggedIn);
        // The factory field is static, so it is set to another openid once this login is done
        // rather than staying on openid 2.
        com.tencent.mm.opensdk.openapi.WXAPIFactory.ACCOUNT = "wx-openid-1";

        ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class).setup();
        // The profile now belongs to the WeChat account, whose phone row offers binding.
        await(() -> "去绑定".equals(text(info.get(), R.id.bindphone_text)));
        info.get().findViewById(R.id.bindphone).performClick();
        Activity bind = startNext();
        ((EditText) bind.findViewById(R.id.phone)).setText("13200000001");
        bind.findViewById(R.id.ok).performClick();
        await(() -> "该手机号已绑定其他账号".equals(lastToast()));
        ((EditText) bind.findViewById(R.id.phone)).setText("13200000002");
        bind.findViewById(R.id.ok).performClick();
        await(bind::isFinishing);
        info.pause().resume();
        await(() -> "已绑定".equals(text(info.get(), R.id.bindphone_text)));
    }

    @Test
    public void theWebPageGoesBackRoutesLinksAndAnswersTheFileChooser() throws Exception {
        // The title extra becomes the header text and ref is the page address.
        Intent intent = new Intent(app, WebActivity.class).putExtra("title", "活动").putExtra("ref", "https://static.policy.example/a.html");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("活动", text(page, R.id.name));

        // A non-web scheme given to shouldOverrideUrlLoading is handed to another activity with
        // that URI instead of being loaded in the view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business");
        assertEquals("weixin", shadowOf(app).getNextStartedActivity().getData().getScheme());

        // With history in the view, back stays inside the page and the activity lives on; without
        // history, back finishes the activity.
        shadowOf(web).setCanGoBack(true);
        page.findViewById(R.id.back).performClick();
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.findViewById(R.id.back).performClick();
        org.junit.Assert.assertTrue(page.isFinishing());

        // A one-slot array lets the lambda store the result, since a captured local must be
        // effectively final.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        // The chooser answer comes back through the activity result, so the test takes the pick
        // intent the page started for result and feeds it a reply.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        // Multiple picks arrive as ClipData items rather than as the intent data, so the single
        // item's URI is what the callback must receive.
        result.setClipData(new ClipData("a", new String[]{"image/png"}, new ClipData.Item(Uri.parse("content://x/1"))));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("content://x/1", chosen[0][0].toString());

        // A download from the web view is queued with the system DownloadManager, counted here as
        // one request.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/a.apk", "", "", "", 1);
        assertEquals(1, shadowOf((android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
