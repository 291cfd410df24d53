// Part of the backend stand-in (see Backend): the daily sign-in, its streak, bonuses and cash.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class SignRoutes {
    /** Streak milestones: id, days, cash. */
    private static final double[][] BONUS = {{1, 3, 0.3}, {2, 7, 1}, {3, 30, 5}};

    private SignRoutes() {
    }

    static int streak(Backend.User u) {
        return u.lastSign >= Backend.today() - 1 ? u.signDays : 0;
    }

    static void register(Backend b) {
        b.route("/api/v3/reward/sign", call -> "GET".equals(call.method) ? page(b, call.user()) : sign(b, call.user()));
        b.route("/api/v2/reward/sign/red_envelope", call -> {
            Backend.User u = call.user();
            for (double[] bonus : BONUS) {
                if (bonus[0] != call.intParam("id")) continue;
                if (streak(u) < bonus[1]) throw new Backend.Refusal(40302, "还需连续签到" + (int) (bonus[1] - streak(u)) + "天");
                if (u.state.containsKey("bonus" + (int) bonus[0])) throw new Backend.Refusal(40303, "已领取");
                if (u.openid.isEmpty()) throw new Backend.Refusal(40304, "请先绑定微信");
                u.state.put("bonus" + (int) bonus[0], true);
                u.cash += bonus[2];
                u.cashout(bonus[2], "连续签到红包");
                return cashResult(bonus[2]);
            }
            throw new Backend.Refusal(40404, "红包不存在");
        });
        b.route("/api/v2/reward/sign/red_envelope/done", call -> {
            Backend.User u = call.user();
            Object amount = u.state.remove("envelope" + call.intParam("id"));
            if (amount == null) throw new Backend.Refusal(40303, "红包已领取");
            if (u.openid.isEmpty()) {
                u.state.put("envelope" + call.intParam("id"), amount);
                throw new Backend.Refusal(40304, "请先绑定微信");
            }
            u.cash += (Double) amount;
            u.cashout((Double) amount, "签到红包");
            return cashResult((Double) amount);
        });
        b.route("/api/v2/app/share", call -> Backend.map("title", "一起来领现金红包", "desc", "签到、看资讯、玩游戏都能领现金",
                "ref", "https://share.example/invite?u=" + call.user().id, "img_url", b.picture("share")));
        b.route("/api/v2/cash/exchange/state", call -> {
            Backend.User u = call.user();
            Map<String, Object> m = new LinkedHashMap<>();
            double[] last = null;
            for (double[] c : u.cashouts.values()) last = c;
            if (last != null && Backend.now() - last[2] >= Backend.PAYOUT_MILLIS) last[1] = 3;
            m.put("state", last == null ? 0 : (int) last[1]);
            return m;
        });
        b.route("/api/v2/calendar/index", call -> {
            Backend.User u = call.user();
            if (!"GET".equals(call.method)) {
                u.state.put("calendar", true);
                return null;
            }
            long tomorrow8 = java.time.LocalDate.ofEpochDay(Backend.today() + 1).atTime(8, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("title", "签到领现金提醒");
            e.put("description", "今天还没签到，签到领现金红包");
            e.put("remindertime", tomorrow8);
            e.put("enddate", tomorrow8 + 30L * 86400);
            e.put("previousdate", 0);
            e.put("is_repeat", 1);
            e.put("is_del", 0);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("data", List.of(e));
            return m;
        });
    }

    private static Map<String, Object> cashResult(double amount) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("amount", String.valueOf(Backend.round(amount)));
        m.put("status", 1);
        return m;
    }

    /** Day n of the week's cycle pays coins, day 7 a red envelope. */
    private static double envelope(int day) {
        return day % 7 == 0 ? 0.3 : 0;
    }

    private static Map<String, Object> page(Backend b, Backend.User u) {
        int streak = streak(u);
        boolean signed = u.lastSign == Backend.today();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("days", streak);
        m.put("state", String.valueOf(signed));
        m.put("adv", b.signAdv);
        m.put("task_total", b.signVideosNeeded);
        m.put("task_progress", Math.min(u.videos(5), b.signVideosNeeded));
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("id", 1);
        task.put("name", "看一个视频");
        task.put("note", "看完视频即可签到");
        task.put("num", b.signVideosNeeded);
        task.put("progress", Math.min(u.videos(5), b.signVideosNeeded));
        m.put("task", b.signVideosNeeded > 0 ? List.of(task) : List.of());
        int first = streak - (signed ? 1 : 0) - ((streak - (signed ? 1 : 0)) % 7);
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            int day = first + i;
            boolean done = day <= streak;
            boolean isToday = signed ? day == streak : day == streak + 1;
            Map<String, Object> it = new LinkedHashMap<>();
            it.put("days", isToday ? "今天" : day + "天");
            it.put("status", String.valueOf(done));
            it.put("wx", "0");
            it.put("fragment", String.valueOf(day % 7 == 3));
            it.put("coin", String.valueOf(envelope(day) == 0 && day % 7 != 3));
            it.put("re", String.valueOf(envelope(day)));
            items.add(it);
        }
        m.put("items", items);
        List<Map<String, Object>> ext = new ArrayList<>();
        for (double[] bonus : BONUS) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("id", (int) bonus[0]);
            e.put("days", (int) bonus[1]);
            e.put("title", "连续签到" + (int) bonus[1] + "天");
            e.put("desc", "领" + bonus[2] + "元现金红包");
            e.put("tip", bonus[2] + "元");
            e.put("r", String.valueOf(bonus[2]));
            e.put("status", u.state.containsKey("bonus" + (int) bonus[0]) ? 3 : streak >= bonus[1] ? 2 : 1);
            ext.add(e);
        }
        m.put("ext_items", ext);
        return m;
    }

    private static Map<String, Object> sign(Backend b, Backend.User u) throws Backend.Refusal {
        if (u.lastSign == Backend.today()) throw new Backend.Refusal(40301, "今天已经签过到了");
        if (u.videos(5) < b.signVideosNeeded) {
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("title", "签到任务未完成");
            details.put("vdown_id", 13);
            throw new Backend.Refusal(40360, "看一个视频后即可签到", details);
        }
        u.signDays = streak(u) + 1;
        u.lastSign = Backend.today();
        int day = u.signDays;
        Map<String, Object> m = new LinkedHashMap<>();
        int coins = 20 + 10 * Math.min(day, 7);
        boolean fragment = day % 7 == 3;
        u.addCoins(coins, "签到");
        if (fragment) {
            u.fragments += 0.5;
            u.earn("suipian", "签到", "+0.5");
        }
        String ticket = UUID.randomUUID().toString();
        u.payouts.put(ticket, new double[]{coins, 0});
        m.put("double", 2);
        m.put("coin", coins);
        m.put("fragment", fragment ? "0.5" : "0");
        m.put("amount", "0");
        m.put("ticket", ticket);
        if (envelope(day) > 0) {
            int rid = u.signDays;
            u.state.put("envelope" + rid, envelope(day));
            m.put("rid", rid);
            m.put("amount_re", String.valueOf(envelope(day)));
        }
        return m;
    }
}
