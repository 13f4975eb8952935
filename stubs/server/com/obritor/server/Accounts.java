package com.obritor.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend): accounts, log in, registration.
 */
public class Accounts {
    static void register(final Backend b) {
        b.route("User/Login/get_login", new Backend.Route() {
            @Override
            public Object handle(Backend.Request r) {
                Map<String, Object> u = b.userByMobile(r.str("username"));
                if (u == null || !r.str("password").equals(u.get("password"))) {
                    throw new Backend.Fail("账号或密码错误");
                }
                locate(u, r);
                return Backend.ok("登录成功", loginInfo(u));
            }
        });
    }

    /** Adds a user as a registration would: type 1 personal, 2 merchant, 3 media. */
    public static Map<String, Object> addUser(Backend b, String mobile, String password, String nickname, String type) {
        Map<String, Object> u = new LinkedHashMap<>();
        String id = b.newId();
        u.put("id", id);
        u.put("mobile", mobile);
        u.put("username", mobile);
        u.put("password", password);
        u.put("nickname", nickname);
        u.put("icon", "");
        u.put("gender", "1");
        u.put("type", type);
        u.put("r_token", "token-" + id);
        b.users.put(id, u);
        return u;
    }

    /** What the app keeps as LoginInfo: the user without the password. */
    static Map<String, Object> loginInfo(Map<String, Object> u) {
        Map<String, Object> info = new LinkedHashMap<>(u);
        info.remove("password");
        return info;
    }

    static void locate(Map<String, Object> u, Backend.Request r) {
        if (!r.str("latitude").isEmpty()) {
            u.put("latitude", r.str("latitude"));
            u.put("longitude", r.str("longitude"));
        }
    }
}
