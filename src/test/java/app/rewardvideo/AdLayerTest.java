/*
 * Robolectric tests of the reward video, interstitial, banner, feed and splash ad paths, run
 * against the AppTest backend. Static noFill and noPrice switches on the SDK classes decide
 * whether those classes return an ad and a price. fillAgain resets the switches after every test
 * so one test's settings never carry into the next. Each test signs in by phone, records callbacks
 * as strings in the events list and waits with await until the expected entries arrive.
 */
package app.rewardvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.ArrayMap;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alliance.ssp.ad.api.SAAllianceAdSdk;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.host.AdHost;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import ad.AdBanner;
import cn.norlelia.wz.view.PhoneLoginActivity;
import config.AppConfig;
import storage.LocalStorage;
import testing.AppTest;

public class AdLayerTest extends AppTest {
    /**
     * Callbacks from every listener in a test are appended here in arrival order; assertions check
     * either the entries or the list's text form.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void fillAgain() {
        // JUnit creates a new instance per test, so events always starts empty, but these static
        // switches would persist across tests without this reset.
        SAAllianceAdSdk.noFill = false;
        RewardVideoAd.noFill = false;
        RewardVideoAd.noPrice = false;
    }

    private Activity signedInActivity() {
        // The phone sign-in gives the ad requests a user, and PhoneLoginActivity serves only as a
        // live activity to host the ads.
        signInByPhone("13700000000");
        return Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
    }

    private RewardVideoManager.RewardCallback recorder() {
        return new RewardVideoManager.RewardCallback() {
            @Override
            public void onPreload() {
                // The ticket is read when the callback runs, so the entry records whichever ticket
                // AppConfig holds at preload time.
                events.add("preload:" + AppConfig.ticket);
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }

            @Override
            public void onServerResponse(ArrayMap<String, Object> data) {
                events.add("server:" + data.get("reward"));
            }
        };
    }

    @Test
    public void aRewardedVideoPlaysVerifiesAndReportsItsTicket() {
        Activity activity = signedInActivity();
        // The recorder should hear the server's reward first and then a preload.
        RewardVideoManager.getInstance().requestRewardAd(activity, 1, "", recorder());
        await(() -> events.size() == 2);
        assertEquals("server:100", events.get(0));
        assertTrue(events.get(1).startsWith("preload:"));
        String ticket = events.get(1).substring("preload:".length());
        // The reported ticket must be among the ad tickets of the user whose balance became 100,
        // which ties the preload to the verified view.
        assertTrue(backend.find(u -> u.coins == 100).adTickets.contains(ticket));
    }

    @Test
    public void withoutAnyFillTheCallerHearsOnFailed() {
        Activity activity = signedInActivity();
        // With both sources out of fill, the only callback is onFailed and no preload follows it.
        SAAllianceAdSdk.noFill = true;
        RewardVideoAd.noFill = true;
        RewardVideoManager.getInstance().requestRewardAd(activity, 2, "", recorder());
        await(() -> !events.isEmpty());
        // Comparing the list's text form checks both that the failure arrived and that nothing
        // else did.
        assertEquals("[failed]", events.toString());
    }

    @Test
    public void theBaiduAdapterServesWhenTheFirstHasNoFillAndReportsAFreshPrice() {
        Activity activity = signedInActivity();
        // Seeds a pipe-separated price record for the Baidu reward adapter, timestamped now so
        // that it counts as fresh.
        LocalStorage.getInstance(activity).putString("BaiduCustomerRewardVideo", "ks|12.9|" + System.currentTimeMillis());
        SAAllianceAdSdk.noFill = true;
        RewardVideoManager.getInstance().requestRewardAd(activity, 2, "", recorder());
        await(() -> events.size() == 2);
        assertEquals(1, backend.priceReports.size());
        // Exactly one price report must reach the backend, with the asserted fields including b as
        // "12" for the stored 12.9.
        assertEquals("10000", backend.priceReports.get(0).get("class"));
        assertEquals("4", backend.priceReports.get(0).get("a"));
        assertEquals("12", backend.priceReports.get(0).get("b"));
    }

    @Test
    public void aBaiduPriceOlderThanADayIsNotSent() {
        Activity activity = signedInActivity();
        // One day plus one minute in the past lies just outside a 24-hour window, so no report may
        // be sent, yet the ad still loads.
        long old = System.currentTimeMillis() - 86400000L - 60000;
        LocalStorage.getInstance(activity).putString("BaiduCustomerRewardVideo", "ks|12.9|" + old);
        SAAllianceAdSdk.noFill = true;
        RewardVideoManager.getInstance().requestRewardAd(activity, 2, "", recorder());
        await(() -> events.size() == 2);
        assertTrue(backend.priceReports.isEmpty());
        assertTrue(events.get(1).startsWith("preload:"));
    }

    @Test
    public void baiduAdsWithoutAPriceLoadAtZero() {
        Activity activity = signedInActivity();
        // noPrice makes the Baidu ads load without a price; with the first source out of fill,
        // both the splash and the reward ad must come from the Baidu adapters at ecpm 0.0.
        RewardVideoAd.noPrice = true;
        SAAllianceAdSdk.noFill = true;
        AdHost.Listener listener = new AdHost.Listener() {
            @Override
            public void onLoaded(AdHost.Ad ad) {
                events.add(ad.adapter + " " + ad.ecpm);
            }

            @Override
            public void onFailed(String message) {
                events.add("failed");
            }

            @Override
            public void onEvent(String event, Object value) {
            }
        };
        AdHost.load(activity, "splash", new AdSlot(), listener);
        // The two loads run one after the other, which fixes the event order checked in the final
        // assertion.
        await(() -> events.size() == 1);
        AdHost.load(activity, "reward", new AdSlot(), listener);
        await(() -> events.size() == 2);
        assertEquals("[cn.norlelia.wz.adn.baidu.BaiduCustomerSplash 0.0, cn.norlelia.wz.adn.baidu.BaiduCustomerRewardVideo 0.0]", events.toString());
    }

    @Test
    public void interstitialBannerAndFeedShowThroughTheirAdapters() {
        Activity activity = signedInActivity();
        boolean[] closed = {false};
        // Only onSuccess sets the flag; the one-element array lets the anonymous class write to
        // it.
        SdkManager.getInstance().showAd(activity, 18, new SdkManager.AdCallback() {
            @Override
            public void onSuccess() {
                closed[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        await(() -> closed[0]);

        LinearLayout banner = new LinearLayout(activity);
        new AdBanner(activity).attach(banner);
        // Banner and feed each pass once their adapter has added exactly one child view to the
        // given container.
        await(() -> banner.getChildCount() == 1);

        LinearLayout feed = new LinearLayout(activity);
        new AdViewLoader(activity).bindAdView(feed);
        await(() -> feed.getChildCount() == 1);
    }

    @Test
    public void theHostLoadsAndShowsASplash() {
        Activity activity = signedInActivity();
        FrameLayout container = new FrameLayout(activity);
        AdHost.load(activity, "splash", new AdSlot(), new AdHost.Listener() {
            @Override
            public void onLoaded(AdHost.Ad ad) {
                events.add("loaded:" + ad.adapter);
                assertTrue(ad.isReady());
                // The splash is shown from inside onLoaded, so the show and close events follow
                // the load entry in order.
                ad.show(activity, container);
            }

            @Override
            public void onFailed(String message) {
                events.add("failed");
            }

            @Override
            public void onEvent(String event, Object value) {
                events.add(event);
            }
        });
        await(() -> events.contains("close"));
        assertEquals("[loaded:cn.norlelia.wz.adn.baidu.BaiduCustomerSplash, show, close]", events.toString());
        // The splash view remains in the container after close, and no failure may be reported at
        // any point.
        assertEquals(1, container.getChildCount());
        assertFalse(events.contains("failed"));
    }
}
