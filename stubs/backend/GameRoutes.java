// Part of the backend stand-in (see Backend): the game's tasks, its level-pass red envelope and
// the prize wheel.
package backend;

import static backend.Backend.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GameRoutes {
    /** The game tasks: id, title, level-pass envelopes needed today, coins. */
    private static final Object[][] TASKS = {{1, "明日礼", 3, 100}, {2, "过关红包礼", 5, 200}, {3, "大奖", 10, 500}};
    static final int ENVELOPES_PER_DAY = 20;
    static final int SPINS_PER_DAY = 3;

    private GameRoutes() {
    }

    static void register(Backend b) {
        b.route("/api/v3/game/index", call -> {
            Backend.User u = call.user();
            int passed = TaskRoutes.count(u, "level");
            List<Map<String, Object>> tasks = new ArrayList<>();
            for (Object[] t : TASKS) {
                String state = u.state.containsKey("game" + t[0] + "@" + Backend.today()) ? "2" : passed >= (Integer) t[2] ? "1" : "0";
                tasks.add(map("id", t[0], "title", t[1], "num", t[2], "state", state));
            }
            return map("tasklist", tasks, "taskcount", passed, "status_red", passed < ENVELOPES_PER_DAY ? 1 : 0,
                    "taskid", 13, "shiwanid", TaskRoutes.doneToday(u, 31) ? 0 : 31);
        });
        b.route("/api/v3/game/task", call -> {
            Backend.User u = call.user();
            for (Object[] t : TASKS) {
                if ((Integer) t[0] != call.intParam("id")) continue;
                if (TaskRoutes.count(u, "level") < (Integer) t[2]) throw new Backend.Refusal(40316, "还需领" + ((Integer) t[2] - TaskRoutes.count(u, "level")) + "个过关红包");
                if (u.state.put("game" + t[0] + "@" + Backend.today(), true) != null) throw new Backend.Refusal(40307, "明天再领");
                u.addCoins((Integer) t[3], (String) t[1]);
                return map("coin", t[3], "redbag", "0");
            }
            throw new Backend.Refusal(40404, "任务不存在");
        });
        b.route("/api/v3/game/redbag", call -> {
            Backend.User u = call.user();
            if (TaskRoutes.count(u, "level") >= ENVELOPES_PER_DAY) throw new Backend.Refusal(40313, "今日过关红包已领完");
            u.state.put("level" + Backend.today(), TaskRoutes.count(u, "level") + 1);
            u.state.put("levels", GameLevels.passed(u) + 1);
            u.addCoins(20, "过关红包");
            u.cash += 0.01;
            return map("coin", 20, "redbag", "0.01");
        });
        b.route("/api/v3/zhuanpan/index", call -> {
            Backend.User u = call.user();
            int left = SPINS_PER_DAY - TaskRoutes.count(u, "spin");
            if ("GET".equals(call.method)) return map("chances", left);
            if (left <= 0) throw new Backend.Refusal(40313, "今日抽奖次数已用完");
            u.state.put("spin" + Backend.today(), TaskRoutes.count(u, "spin") + 1);
            int coin = 10 * (1 + new java.util.Random().nextInt(10));
            u.addCoins(coin, "幸运转盘");
            return map("prize", coin + "金币", "coin", coin, "redbag", "0");
        });
    }
}
