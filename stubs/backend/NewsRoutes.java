// Part of the backend stand-in (see Backend): news and video reading, the reading ring's coins,
// its red envelopes and the lucky bag.
package backend;

import static backend.Backend.map;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class NewsRoutes {
    static final int ARTICLES = 5;
    static final int VIDEOS = 5;
    /** Seconds of reading a ring turn takes (a setting of this stand-in). */
    public static volatile int ringSeconds = 10;
    static final int RING_COINS = 10;
    static final int RINGS_PER_DAY = 10;
    static final int RINGS_PER_ENVELOPE = 3;
    static final int POCKETS_PER_DAY = 3;
    static final int POCKET_WAIT_SECONDS = 1800;

    private NewsRoutes() {
    }

    private static void add(Backend.User u, String kind, int n) {
        u.state.put(kind + Backend.today(), TaskRoutes.count(u, kind) + n);
    }

    /** The reading ring's state, with a fresh ticket for its next turn. */
    private static Map<String, Object> ring(Backend.User u) {
        int rings = TaskRoutes.count(u, "ring");
        boolean envelope = TaskRoutes.count(u, "envelope") < rings / RINGS_PER_ENVELOPE;
        String ticket = UUID.randomUUID().toString();
        u.state.put("ringticket", ticket);
        u.state.put("ringstart", Backend.now());
        return map("type", envelope ? 2 : 1, "status", rings >= RINGS_PER_DAY ? 1 : envelope ? 2 : 0, "time", ringSeconds,
                "ticket", ticket, "count", rings % RINGS_PER_ENVELOPE, "target", RINGS_PER_ENVELOPE, "single_num", 5,
                "today_news_coin", String.valueOf(rings * RING_COINS), "today_news_total", String.valueOf(rings),
                "tip", "阅读资讯，每转一圈领" + RING_COINS + "金币");
    }

    static void register(Backend b) {
        List<Map<String, Object>> channels = List.of(map("title", "推荐", "channel", 1022), map("title", "娱乐", "channel", 1001),
                map("title", "体育", "channel", 1002), map("title", "财经", "channel", 1006), map("title", "热门视频", "channel", 1057));
        b.route("/api/v2/news/channels/android", call -> map("list", channels, "result", channels));
        b.route("/api/v2/news/sdk/zhuan/count", call -> {
            Backend.User u = call.user();
            if ("0".equals(call.param("isfirstopen"))) add(u, "news", 1);
            return map("count", TaskRoutes.count(u, "news"), "max", ARTICLES, "interval", ringSeconds);
        });
        b.route("/api/v2/video/sdk/zhuan/count", call -> {
            Backend.User u = call.user();
            if (!call.param("vid").isEmpty() && u.state.put("vid" + call.param("vid") + "@" + Backend.today(), true) == null) add(u, "video", 1);
            return map("count", TaskRoutes.count(u, "video"), "max", VIDEOS);
        });
        b.route("/api/v2/news/count", call -> {
            add(call.user(), "news", call.intParam("v"));
            return null;
        });
        b.route("/api/v2/news/coin", call -> {
            Backend.User u = call.user();
            if (call.param("ticket").isEmpty()) return ring(u);
            if (!call.param("ticket").equals(u.state.get("ringticket"))) throw new Backend.Refusal(40311, "奖励已领取");
            if (Backend.now() - (Long) u.state.get("ringstart") < (ringSeconds - 1) * 1000L) throw new Backend.Refusal(40312, "阅读时间不足");
            if (TaskRoutes.count(u, "ring") >= RINGS_PER_DAY) throw new Backend.Refusal(40313, "今日阅读奖励已领完");
            add(u, "ring", 1);
            u.addCoins(RING_COINS, "阅读资讯");
            Map<String, Object> m = ring(u);
            m.put("reward", RING_COINS);
            return m;
        });
        b.route("/api/v2/news/redenv", call -> {
            Backend.User u = call.user();
            if (TaskRoutes.count(u, "envelope") >= TaskRoutes.count(u, "ring") / RINGS_PER_ENVELOPE) throw new Backend.Refusal(40314, "继续阅读可领红包");
            add(u, "envelope", 1);
            u.addCoins(50, "阅读红包");
            u.cash += 0.1;
            Map<String, Object> m = ring(u);
            m.put("reward", 50);
            m.put("coupon", "0.1");
            return m;
        });
        b.route("/api/v2/reward/pocket", call -> {
            Backend.User u = call.user();
            Object next = u.state.get("pocketnext");
            int wait = next == null ? 0 : (int) Math.max(0, ((Long) next - Backend.now()) / 1000);
            int left = POCKETS_PER_DAY - TaskRoutes.count(u, "pocket");
            if ("GET".equals(call.method)) return map("status", left > 0 ? 1 : 0, "interval", wait);
            if (left <= 0) throw new Backend.Refusal(40313, "今日福袋已领完");
            if (wait > 0) throw new Backend.Refusal(40315, "福袋还未开启");
            add(u, "pocket", 1);
            u.state.put("pocketnext", Backend.now() + POCKET_WAIT_SECONDS * 1000L);
            u.addCoins(100, "福袋");
            u.cash += 0.05;
            return map("coin", 100, "coupon", "0.05");
        });
    }
}
