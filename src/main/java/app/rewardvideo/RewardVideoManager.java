package app.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.host.AdHost;

import java.util.Map;

import cn.norlelia.wz.view.custom.CustomApplication;
import config.AppConfig;
import http.HttpCallback;
import http.HttpRequest;
import storage.LocalStorage;

/**
 * Plays a rewarded video through the mediation host. A verified reward is reported to the
 * backend, whose ticket is kept in AppConfig.ticket and whose answer goes to onServerResponse;
 * when the video has closed (and the report is answered) the callback gets onGatherResult and
 * onPreload, the caller's cue to claim; a video that can't be had gives onFailed.
 */
public class RewardVideoManager {
    private static final RewardVideoManager INSTANCE = new RewardVideoManager();

    public static RewardVideoManager getInstance() {
        return INSTANCE;
    }

    /** The hooks of one rewarded video; each does nothing unless overridden. */
    public static class RewardCallback {
        public void onPreload() {
        }

        public void onFailed() {
        }

        public void onVideoClick() {
        }

        public void onServerResponse(ArrayMap<String, Object> data) {
        }

        /** The shown ad's details; null while the detail gathering is not in the app. */
        public void onGatherResult(Map result) {
        }
    }

    /**
     * @param type     the reward scene, which the backend pays by
     * @param adCodeId a backend ticket this video pays for, or ""
     */
    public void requestRewardAd(Context context, int type, String adCodeId, RewardCallback callback) {
        // A null callback becomes one whose hooks do nothing, so the listener never checks for
        // null.
        RewardCallback cb = callback == null ? new RewardCallback() : callback;
        Activity activity = context instanceof Activity ? (Activity) context : CustomApplication.getActivity();
        // Cleared first, so a ticket from an earlier video never stands for this one; only an
        // answered report sets it again.
        AppConfig.ticket = "";
        // Without user info the user ID is empty.
        Object uuid = AppConfig.userInfo == null ? "" : AppConfig.userInfo.get("uuid");
        // Scene and ticket travel as "type|adCodeId", e.g. 3 with "" gives "3|".
        AdSlot slot = new AdSlot().setUserID(String.valueOf(uuid)).setExtra("baidu", type + "|" + adCodeId);
        AdHost.load(activity, "reward", slot, new AdHost.Listener() {
            // verified: reward seen; reported: its report answered; closed: video closed; done:
            // the caller has had its one outcome, either onFailed or the closing pair.
            Double ecpm;
            boolean verified;
            boolean reported;
            boolean closed;
            boolean done;

            @Override
            public void onLoaded(AdHost.Ad ad) {
                // An ad that loads but isn't ready counts as a failure.
                if (!ad.isReady()) {
                    onFailed("not ready");
                    return;
                }
                ecpm = ad.ecpm;
                // Only an ad with an eCPM records "source|ecpm|millis"; the source is "baidu" when
                // the adapter name contains ".baidu.", else "other".
                if (ad.ecpm != null) {
                    String source = ad.adapter.contains(".baidu.") ? "baidu" : "other";
                    LocalStorage.getInstance(activity).putString("BaiduCustomerRewardVideo",
                            source + "|" + ad.ecpm + "|" + System.currentTimeMillis());
                }
                ad.show(activity);
            }

            @Override
            public void onFailed(String message) {
                // Once an outcome is given, later failures are dropped.
                if (done) return;
                done = true;
                cb.onFailed();
            }

            @Override
            public void onEvent(String event, Object value) {
                switch (event) {
                    case "click":
                        cb.onVideoClick();
                        break;
                    case "reward":
                        verified = true;
                        report();
                        break;
                    case "close":
                        closed = true;
                        finish();
                        break;
                    case "error":
                        onFailed("video error");
                        break;
                    default:
                        break;
                }
            }

            private void report() {
                new HttpRequest(activity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> data) {
                        // A missing ticket is stored as the text "null".
                        AppConfig.ticket = String.valueOf(data.get("ticket"));
                        // A bidding video's ticket lets the next reward dialog ask for a raise.
                        if (ecpm != null) LocalStorage.getInstance(activity).putString("dbiddingtid", AppConfig.ticket);
                        cb.onServerResponse(data);
                    }

                    @Override
                    public void onFinish() {
                        // Marks the report answered and retries finish, which waits for it when a
                        // reward was verified.
                        reported = true;
                        finish();
                    }
                }).request("https://api.example/api/v2/ads/reward", "type=" + type + "&code=" + adCodeId + (ecpm == null ? "" : "&ecpm=" + ecpm));
            }

            private void finish() {
                // Waits for the close and, if a reward was verified, its report's answer,
                // whichever comes last; without a reward a close alone finishes.
                if (done || !closed || (verified && !reported)) return;
                done = true;
                cb.onGatherResult(null);
                cb.onPreload();
            }
        });
    }
}
