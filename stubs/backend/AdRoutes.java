// Part of the backend stand-in (see Backend): the ad layer's reports.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class AdRoutes {
    /** Coins a verified video of a reward scene pays by itself (1: the doubled reward). */
    private static final Map<Integer, Integer> SCENE_COINS = Map.of(1, 100);

    private AdRoutes() {
    }

    static void register(Backend b) {
        b.route("/api/v2/ads/action/other", call -> {
            b.priceReports.add(call.params);
            return null;
        });
        b.route("/api/v2/ads/reward", call -> {
            Backend.User user = call.user();
            double[] pay = user.payouts.remove(call.param("code"));
            if (pay == null) pay = new double[]{SCENE_COINS.getOrDefault(call.intParam("type"), 0), 0};
            user.videosToday.put(call.intParam("type"), user.videos(call.intParam("type")) + 1);
            user.addCoins((int) pay[0], "看视频奖励");
            user.cash += pay[1];
            String ticket = UUID.randomUUID().toString();
            user.adTickets.add(ticket);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ticket", ticket);
            m.put("reward", (int) pay[0]);
            m.put("redbag", Backend.round(pay[1]));
            m.put("coupon", Backend.round(pay[1]));
            return m;
        });
    }
}
