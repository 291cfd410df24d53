// Part of the backend stand-in (see Backend): the task list and the tasks it offers.
package backend;

import static backend.Backend.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class TaskRoutes {
    /** Trial tasks (video and try, register and try): seconds of use they need. */
    static final Map<Integer, Integer> TRIAL_SECONDS = Map.of(6, 60, 11, 60, 13, 60, 27, 60, 30, 60, 31, 60);
    static final int VIDEOS_PER_DAY = 5;

    private TaskRoutes() {
    }

    private static Map<String, Object> task(int id, int st, String title, String desc, Object jinbi, Object coupon, String text, String rate) {
        Map<String, Object> t = map("id", id, "st", st, "title", title, "desc", desc, "jinbi", jinbi, "coupon", coupon, "text", text, "time", 0);
        if (rate != null) t.put("rate", rate);
        return t;
    }

    /** 0 to do, 1 to claim, 2 done today. */
    private static int state(Backend.User u, String key, boolean reached) {
        if (u.state.containsKey(key + Backend.today())) return 2;
        return reached ? 1 : 0;
    }

    static boolean doneToday(Backend.User u, int taskId) {
        return u.state.containsKey("task" + taskId + "@" + Backend.today());
    }

    static void markDone(Backend.User u, int taskId) {
        u.state.put("task" + taskId + "@" + Backend.today(), true);
    }

    static int count(Backend.User u, String kind) {
        Object c = u.state.get(kind + Backend.today());
        return c == null ? 0 : (Integer) c;
    }

    static void register(Backend b) {
        b.route("/api/v2/zhuan/coupon", call -> {
            Backend.User u = call.user();
            List<Map<String, Object>> items = new ArrayList<>();
            items.add(task(10, u.lastSign == Backend.today() ? 2 : 0, "每日签到", "连续签到领现金", "", "", "去签到", null));
            int videos = u.videos(9);
            items.add(task(9, videos >= VIDEOS_PER_DAY ? 2 : 0, "看激励视频", "每天" + VIDEOS_PER_DAY + "次", 100, "0.05", videos >= VIDEOS_PER_DAY ? "已完成" : "去观看", videos + "$" + VIDEOS_PER_DAY));
            for (int id : new int[]{13, 6, 11}) {
                items.add(task(id, doneToday(u, id) ? 2 : 0, "看视频并试玩", "试玩" + TRIAL_SECONDS.get(id) + "秒", 300, "0.1", doneToday(u, id) ? "已完成" : "去试玩", null));
            }
            items.add(task(27, doneToday(u, 27) ? 2 : 0, "看视频下载APP试玩", "下载并试玩30秒", 500, "0.2", doneToday(u, 27) ? "已完成" : "去试玩", null));
            items.add(task(30, doneToday(u, 30) ? 2 : 0, "下载APP注册试玩", "注册并试玩30秒", 600, "0.3", doneToday(u, 30) ? "已完成" : "去试玩", null));
            items.add(task(31, doneToday(u, 31) ? 2 : 0, "试玩APP", "试玩60秒以上", 800, "0.3", doneToday(u, 31) ? "已完成" : "去试玩", null));
            int news = count(u, "news");
            int st = state(u, "claim24@", news >= NewsRoutes.ARTICLES);
            items.add(task(24, st, "新闻浏览", "阅读" + NewsRoutes.ARTICLES + "篇资讯", 200, "", st == 1 ? "去领取" : st == 2 ? "已完成" : "去阅读", Math.min(news, NewsRoutes.ARTICLES) + "$" + NewsRoutes.ARTICLES));
            int vids = count(u, "video");
            st = state(u, "claim22@", vids >= NewsRoutes.VIDEOS);
            items.add(task(22, st, "视频浏览", "观看" + NewsRoutes.VIDEOS + "个视频", 200, "", st == 1 ? "去领取" : st == 2 ? "已完成" : "去观看", Math.min(vids, NewsRoutes.VIDEOS) + "$" + NewsRoutes.VIDEOS));
            items.add(task(21, 0, "趣看看", "浏览页面领金币", 100, "", "去浏览", null));
            items.add(task(14, 0, "关注抖音号", "每关注一个领金币", 100, "", "去关注", null));
            items.add(task(16, 0, "支付宝领红包", "打开支付宝领红包", "", "", "去领取", null));
            items.add(task(18, 0, "美团领红包", "打开美团领红包", "", "", "去领取", null));
            items.add(task(17, 0, "外卖红包", "扫码领外卖红包", "", "", "去领取", null));
            items.add(task(8, 0, "看资讯", "首页资讯领金币", "", "", "去看看", null));
            items.add(task(7, 0, "刷视频", "刷视频领金币", "", "", "去看看", null));
            int cents = (int) Math.round(u.cash * 100);
            return map("items", items, "coupon", map("desc", "红包满1元可提现", "tip", cents >= 100 ? "可提现" : "", "rate", Math.min(cents, 100) + "$100"));
        });
        b.route("/api/v3/zhuan2/done", call -> {
            Backend.User u = call.user();
            int id = call.intParam("id");
            String key = "claim" + id + "@";
            boolean reached = id == 24 ? count(u, "news") >= NewsRoutes.ARTICLES : id == 22 && count(u, "video") >= NewsRoutes.VIDEOS;
            if (state(u, key, reached) != 1) throw new Backend.Refusal(40308, "任务尚未完成");
            u.state.put(key + Backend.today(), true);
            u.addCoins(200, "任务奖励");
            String ticket = UUID.randomUUID().toString();
            u.payouts.put(ticket, new double[]{200, 0});
            return map("double", 2, "coin", 200, "redbag", "0", "ticket", ticket);
        });
        b.route("/api/v2/zhuan/video", call -> {
            Backend.User u = call.user();
            if (u.videos(9) >= VIDEOS_PER_DAY) throw new Backend.Refusal(40309, "今日视频次数已用完");
            String ticket = UUID.randomUUID().toString();
            u.payouts.put(ticket, new double[]{100, 0.05});
            return map("ticket", ticket);
        });
        b.route("/api/v2/zhuan/aliaaa", call -> map("url", "alipays://platformapi/startapp?appId=20000067&u=" + call.user().id));
        b.route("/api/v2/zhuan/mt", call -> map("url", "imeituan://www.meituan.com/web?u=" + call.user().id));
        b.route("/api/v2/zhuan/mp", call -> map("url", b.picture("qr-" + call.user().id)));
        b.route("/api/v2/douyin/index", call -> map("url", "https://www.douyin.example/follow?u=" + call.user().id, "coin", 100));
        // Watch a video, then try the app (13/6/11): paid once per verified video ticket.
        b.route("/api/v2/videodown/index", call -> {
            Backend.User u = call.user();
            int id = call.intParam("id");
            if ("GET".equals(call.method)) return map("coin", 300, "coupon", "0.1");
            if (!u.adTickets.remove(call.param("ticket"))) throw new Backend.Refusal(40308, "请按要求完成任务");
            markDone(u, id);
            u.addCoins(300, "看视频试玩");
            u.cash += 0.1;
            return map("coin", 300, "coupon", "0.1");
        });
        // The video-download trial (27): the video pays once its app was clicked (the click's
        // ticket); the app, opened from the task, pays its budget after TRIAL_SECONDS of play.
        b.route("/api/v2/videodown2/index", call -> {
            Backend.User u = call.user();
            if ("GET".equals(call.method)) return map("coin", 500, "coupon", "0.2");
            if (u.state.remove("click" + call.param("ticket")) == null) throw new Backend.Refusal(40308, "请按要求完成任务");
            if (doneToday(u, 27)) throw new Backend.Refusal(40307, "今日任务已完成");
            u.addCoins(100, "看视频下载");
            return map("coin", 100, "coupon", 0, "budget_coin", 500, "budget_coupon", 0, "time", 0);
        });
        b.route("/api/v2/videodown2/click", call -> {
            String ticket = UUID.randomUUID().toString();
            call.user().state.put("click" + ticket, Backend.now());
            return map("ticket", ticket);
        });
        b.route("/api/v2/videodown2/down", call -> {
            call.user().state.put("down27", Backend.now());
            return null;
        });
        b.route("/api/v2/videodown2/start", call -> {
            String ticket = UUID.randomUUID().toString();
            call.user().state.put("start" + ticket, Backend.now());
            return map("ticket", ticket);
        });
        b.route("/api/v2/videodown2/end", call -> {
            Backend.User u = call.user();
            Object started = u.state.get("start" + call.param("ticket"));
            if (started == null) throw new Backend.Refusal(40308, "请按要求完成任务");
            Map<String, Object> m = trialEnd(u, 27, (Long) started);
            if (!m.containsKey("budget_coin")) u.state.remove("start" + call.param("ticket"));
            return m;
        });
    }

    /** Paid once the trial has run its seconds; before, the budget it will pay and the seconds played. */
    private static Map<String, Object> trialEnd(Backend.User u, int id, long started) throws Backend.Refusal {
        int played = (int) ((Backend.now() - started) / 1000);
        int need = TRIAL_SECONDS.get(id);
        if (played < need) return map("budget_coin", 500, "budget_coupon", 0, "coin", 0, "coupon", 0, "time", played);
        if (doneToday(u, id)) throw new Backend.Refusal(40307, "今日任务已完成");
        markDone(u, id);
        u.addCoins(500, "下载试玩");
        u.cash += 0.2;
        return map("coin", 500, "coupon", "0.2");
    }
}
