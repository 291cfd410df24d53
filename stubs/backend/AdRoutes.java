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
        // A bidding video's ticket raises the next reward by a fifth, once.
        b.route("/api/v2/rise/index", call -> {
            Backend.User user = call.user();
            boolean raise = user.state.remove("bid" + call.param("tid")) != null;
            int coin = raise ? call.intParam("coin") / 5 : 0;
            double redbag = raise ? Backend.round(Double.parseDouble(call.param("redbag").isEmpty() ? "0" : call.param("redbag")) / 5) : 0;
            user.addCoins(coin, "奖励提升");
            user.cash += redbag;
            return Backend.map("coin", coin, "redbag", String.valueOf(redbag));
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
            if (!call.param("ecpm").isEmpty()) user.state.put("bid" + ticket, true);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ticket", ticket);
            m.put("reward", (int) pay[0]);
            m.put("redbag", Backend.round(pay[1]));
            m.put("coupon", Backend.round(pay[1]));
            return m;
        });
    }
}
