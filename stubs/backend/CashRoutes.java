// Part of the backend stand-in (see Backend): withdrawals, the register-and-try trials, the
// records, the browse tasks and the red-packet group.
package backend;

import static backend.Backend.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class CashRoutes {
    static final int COINS_PER_YUAN = 10000;
    static final int SPEEDUPS_PER_DAY = 3;
    /** Coin tiles: yuan, badge; red-envelope tiles: yuan, badge, condition, target. */
    private static final Object[][] COIN_TILES = {{"0.3", 1}, {"1", 4}, {"5", 0}};
    private static final Object[][] CASH_TILES = {{"0.3", 2, "", 0}, {"1", 0, "sign", 3}, {"5", 0, "eliminate", 20}, {"10", 4, "jinbi", 0}};
    /** The browse tasks: id, title, coins, seconds needed. */
    private static final Object[][] KAN = {{1, "浏览商品页", 50, 30}, {2, "浏览活动页", 80, 40}};

    private CashRoutes() {
    }

    static void register(Backend b) {
        b.route("/api/v3/videodown/dialog_for_tixian", call -> map("vdown_id", TaskRoutes.doneToday(call.user(), 31) ? 0 : 31));
        b.route("/api/v3/videodown3/index", call -> {
            Backend.User u = call.user();
            int id = call.intParam("id");
            if (call.param("ticket").isEmpty()) return map("coin", 600, "coupon", "0.3", "amount", "0.3");
            return trial(u, id, call.param("ticket"), call.param("t"), "3".equals(call.param("type")));
        });
        b.route("/api/v3/videodown3/start", call -> {
            Backend.User u = call.user();
            if (TaskRoutes.doneToday(u, call.intParam("id"))) throw new Backend.Refusal(40307, "今日任务已完成");
            String ticket = UUID.randomUUID().toString();
            u.state.put("trial" + ticket, call.intParam("id"));
            return map("ticket", ticket);
        });
        b.route("/api/v3/cash/union", call -> "GET".equals(call.method) ? page(b, call.user()) : withdraw(call));
        b.route("/api/v3/speed/index", call -> {
            Backend.User u = call.user();
            if (TaskRoutes.count(u, "speed") >= SPEEDUPS_PER_DAY) throw new Backend.Refusal(40354, "今日加速次数已用完");
            u.state.put("speed" + Backend.today(), TaskRoutes.count(u, "speed") + 1);
            String ticket = UUID.randomUUID().toString();
            u.payouts.put(ticket, new double[]{1000, 0});
            return map("ticket", ticket);
        });
        b.route("/api/v2/user/records", call -> map("items", call.user().records.getOrDefault(call.param("act"), List.of())));
        b.route("/api/v2/user/progress", call -> {
            Backend.User u = call.user();
            return map("fragment_quota", 10, "fragment", Backend.round(u.fragments), "exchange_need", 3000, "point", u.coins, "exchange_need_desc", "0.3元");
        });
        b.route("/api/v2/kan/index", call -> {
            Backend.User u = call.user();
            if ("GET".equals(call.method)) {
                List<Map<String, Object>> items = new ArrayList<>();
                for (Object[] k : KAN) {
                    items.add(map("id", k[0], "title", k[1], "jinbi", k[2], "ref", "https://shop.example/page/" + k[0],
                            "is_ok", u.state.containsKey("kan" + k[0] + "@" + Backend.today()) ? 1 : 0));
                }
                return map("items", items);
            }
            Object[] k = kan(call.intParam("id"));
            Object started = u.state.remove("kanticket" + call.param("ticket"));
            if (started == null) throw new Backend.Refusal(40308, "请按要求完成任务");
            if ((Backend.now() - (Long) started) / 1000 < (Integer) k[3] - 1) throw new Backend.Refusal(40310, "浏览时间不足");
            if (u.state.put("kan" + k[0] + "@" + Backend.today(), true) != null) throw new Backend.Refusal(40307, "今日已完成，明天可再领");
            u.addCoins((Integer) k[2], "趣看看");
            String payout = UUID.randomUUID().toString();
            u.payouts.put(payout, new double[]{(Integer) k[2], 0});
            return map("ticket", payout, "coin", k[2], "double", 2, "message", "看视频翻倍");
        });
        b.route("/api/v2/kan/click", call -> {
            Object[] k = kan(call.intParam("id"));
            String ticket = UUID.randomUUID().toString();
            call.user().state.put("kanticket" + ticket, Backend.now());
            return map("require_str", "浏览满" + k[3] + "秒可领" + k[2] + "金币", "ticket", ticket, "id", k[0],
                    "max_time", k[3], "click_time", 5, "scroll_time", 3, "default_time", 10);
        });
        b.route("/api/v2/qun/index", call -> {
            Backend.User u = call.user();
            if ("GET".equals(call.method)) {
                List<Map<String, Object>> items = new ArrayList<>();
                for (int id = 1; id <= 6; id++) items.add(map("id", id, "state", u.state.containsKey("qun" + id + "@" + Backend.today()) ? 1 : 0, "adv", id % 2 == 0 ? 1 : 0));
                return map("item", items, "status", TaskRoutes.count(u, "qun") >= 6 ? 0 : 1);
            }
            int id = call.intParam("id");
            if (id < 1 || id > 6 || u.state.put("qun" + id + "@" + Backend.today(), true) != null) throw new Backend.Refusal(40307, "红包已领取");
            u.state.put("qun" + Backend.today(), TaskRoutes.count(u, "qun") + 1);
            u.addCoins(30 + id * 10, "红包群");
            return map("status", TaskRoutes.count(u, "qun") >= 6 ? 0 : 1, "coin", 30 + id * 10);
        });
    }

    private static Object[] kan(int id) throws Backend.Refusal {
        for (Object[] k : KAN) if ((Integer) k[0] == id) return k;
        throw new Backend.Refusal(40404, "任务不存在");
    }

    /**
     * A trial's result: the seconds used so far while short, else its reward, once per ticket;
     * the withdrawal page's trial (type 3) pays its cash straight to WeChat.
     */
    private static Map<String, Object> trial(Backend.User u, int id, String ticket, String t, boolean cashout) throws Backend.Refusal {
        Object task = u.state.get("trial" + ticket);
        if (task == null || (Integer) task != id) throw new Backend.Refusal(40307, "任务已完成或已失效");
        String uuid = String.valueOf(u.id);
        if (!t.endsWith(uuid) || t.length() < uuid.length() + 3) throw new Backend.Refusal(40308, "请按要求完成任务");
        long millis = Long.parseLong(t.substring(0, t.length() - uuid.length() - 2));
        int seconds = (int) (millis / 1000);
        if (seconds < TaskRoutes.TRIAL_SECONDS.get(id)) return map("time", seconds);
        u.state.remove("trial" + ticket);
        TaskRoutes.markDone(u, id);
        u.addCoins(600, "试玩奖励");
        u.cash += 0.3;
        if (cashout) u.cashout(0.3, "试玩提现");
        return map("coin", 600, "coupon", "0.3", "redbag", "0.3", "amount", "0.3", "status", 1);
    }

    private static Map<String, Object> page(Backend b, Backend.User u) {
        List<Map<String, Object>> coins = new ArrayList<>();
        for (Object[] c : COIN_TILES) {
            coins.add(map("jine", c[0], "badge", c[1], "num", 1, "tip", "最高", "cond_type", "jinbi", "cond", (int) (Double.parseDouble((String) c[0]) * COINS_PER_YUAN)));
        }
        List<Map<String, Object>> cash = new ArrayList<>();
        for (Object[] c : CASH_TILES) cash.add(map("jine", c[0], "badge", c[1], "num", 1, "tip", (Integer) c[1] == 4 ? "最高" : "", "cond_type", c[2], "cond", c[3]));
        return map("has_wechat", u.openid.isEmpty() ? 0 : 1, "nickname", u.nickname, "avatar", "",
                "caref_tip", u.openid.isEmpty() ? "提现前请先绑定微信" : "", "sign_in_days", SignRoutes.streak(u), "items_1", coins,
                "point", u.coins, "items_2", cash, "sign_in_status", u.lastSign == Backend.today() ? 1 : 0,
                "eliminate_c", GameLevels.passed(u), "cash_balance", String.valueOf(Backend.round(u.cash)));
    }

    private static Map<String, Object> withdraw(Backend.Call call) throws Backend.Refusal {
        Backend.User u = call.user();
        String amount = call.param("amount");
        if (u.openid.isEmpty()) throw new Backend.Refusal(40304, "请先绑定微信");
        Object[] tile = null;
        for (Object[] c : call.intParam("pos") == 1 ? COIN_TILES : CASH_TILES) if (c[0].equals(amount)) tile = c;
        if (tile == null) throw new Backend.Refusal(40306, "提现金额不存在", map("title", "温馨提示"));
        double yuan = Double.parseDouble(amount);
        if ("0.3".equals(amount) && u.state.containsKey("new" + call.intParam("pos"))) {
            throw new Backend.Refusal(40306, "新人专享仅可提现一次", map("title", "温馨提示"));
        }
        if (call.intParam("pos") == 1) {
            int need = (int) (yuan * COINS_PER_YUAN);
            if (u.coins < need) {
                int left = SPEEDUPS_PER_DAY - TaskRoutes.count(u, "speed");
                throw new Backend.Refusal(40354, "金币不足，还差" + (need - u.coins) + "金币", map("count", left, "title", "金币不足"));
            }
            if (yuan >= 1 && !TaskRoutes.doneToday(u, 13)) {
                throw new Backend.Refusal(40360, "完成一次看视频试玩后可提现", map("title", "还差一步", "vdown_id", 13));
            }
            u.coins -= need;
            u.earn("jinbi", "提现", "-" + need);
            u.cash += yuan;
        } else {
            if ("sign".equals(tile[2]) && SignRoutes.streak(u) < (Integer) tile[3]) {
                throw new Backend.Refusal(40305, "连续签到" + tile[3] + "天可提现", map("title", "签到未达标"));
            }
            if ("eliminate".equals(tile[2]) && GameLevels.passed(u) < (Integer) tile[3]) {
                throw new Backend.Refusal(40361, "需过" + tile[3] + "关游戏并领取过关红包", map("title", "关卡未达标"));
            }
            if (u.cash < yuan) throw new Backend.Refusal(40306, "红包余额不足", map("title", "余额不足"));
            if ("jinbi".equals(tile[2]) && !TaskRoutes.doneToday(u, 31)) {
                if (call.param("ban").isEmpty()) {
                    throw new Backend.Refusal(40362, "完成试玩任务可全额提现", map("vdown_id", 31, "money", Backend.round(yuan / 2) + "元"));
                }
                yuan = yuan / 2;
            }
        }
        if ("0.3".equals(amount)) u.state.put("new" + call.intParam("pos"), true);
        u.cashout(yuan, "提现");
        return map("amount", String.valueOf(Backend.round(yuan)), "status", 1);
    }
}
