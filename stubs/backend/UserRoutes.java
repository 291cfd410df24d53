// Part of the backend stand-in (see Backend): sign-in, binding and the user's profile.
package backend;

import java.util.Map;

final class UserRoutes {
    private UserRoutes() {
    }

    static void register(Backend b) {
        b.route("/api/v2/user/wxlogin", call -> {
            String openid = openid(call.param("code"));
            Backend.User user = b.find(u -> openid.equals(u.openid));
            if (user == null) {
                user = b.newUser();
                user.openid = openid;
                user.nickname = "微信用户" + user.id;
            }
            return signedIn(b, user);
        });
        b.route("/api/v2/user/phonelogin", call -> {
            String phone = phone(call.param("phone"));
            Backend.User user = b.find(u -> phone.equals(u.phone));
            if (user == null) {
                user = b.newUser();
                user.phone = phone;
            }
            return signedIn(b, user);
        });
        b.route("/api/v2/user/bindwx", call -> {
            Backend.User user = call.user();
            String openid = openid(call.param("code"));
            if (b.find(u -> u != user && openid.equals(u.openid)) != null) {
                throw new Backend.Refusal(40003, "该微信已绑定其他账号");
            }
            user.openid = openid;
            return user.profile(b);
        });
        b.route("/api/v2/user/bindphone", call -> {
            Backend.User user = call.user();
            String phone = phone(call.param("phone"));
            if (b.find(u -> u != user && phone.equals(u.phone)) != null) {
                throw new Backend.Refusal(40003, "该手机号已绑定其他账号");
            }
            user.phone = phone;
            return user.profile(b);
        });
        b.route("/api/v2/user/info", call -> call.user().profile(b));
    }

    /** The WeChat stand-in's code is the account id, a dot and a one-time part. */
    private static String openid(String code) throws Backend.Refusal {
        int dot = code.indexOf('.');
        if (dot <= 0) throw new Backend.Refusal(40001, "微信授权失败");
        return code.substring(0, dot);
    }

    static String phone(String phone) throws Backend.Refusal {
        if (!phone.matches("1\\d{10}")) throw new Backend.Refusal(40002, "请输入正确的手机号");
        return phone;
    }

    private static Map<String, Object> signedIn(Backend b, Backend.User user) {
        Map<String, Object> m = user.profile(b);
        m.put("token", b.newToken(user));
        return m;
    }
}
