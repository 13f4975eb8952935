// Part of the stand-in for the app's backend, which can't be had (see Backend).
package com.obritor.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend): accounts, log in, registration, SMS codes, and the
 * small tables the account screens pick from: regions, shop services and labels.
 * <p>
 * A registration keeps on the user, besides the keys of Backend: merchants and media store_name,
 * shop_tel, shop_content, media_lable (List of {id, title}); merchants also inviter_code,
 * province, city, area (region ids), address (their names), detailed_address, latitude,
 * longitude, card_num, card_img, shop_right, shop_right_img (URLs), service_type (ids "1,2"),
 * service_type_text (List of {id, title}), remarks, hours. Third-party users keep qq_open_id or
 * weixin_open_id and have no mobile.
 */
public class Accounts {
    /** Regions: id, pid ("0" for provinces), title. */
    static final List<Map<String, Object>> REGIONS = new ArrayList<>();
    static final List<Map<String, Object>> SERVICES = new ArrayList<>();
    /**
     * Labels (GETLABEL, SPECIAL_SORT): id, type (table_type), pid, title, is_display, category_id
     * (for the interests, types 5 to 10, the group "1" to "6" the profile editor shows them in;
     * else the type), member_id ("" for all).
     */
    static final List<Map<String, Object>> LABELS = new ArrayList<>();

    static {
        String[][] regions = {{"1", "0", "北京市"}, {"11", "1", "北京市"}, {"111", "11", "朝阳区"}, {"112", "11", "海淀区"},
                {"2", "0", "广东省"}, {"21", "2", "广州市"}, {"211", "21", "天河区"}, {"212", "21", "越秀区"},
                {"22", "2", "深圳市"}, {"221", "22", "南山区"}, {"222", "22", "福田区"},
                {"3", "0", "湖北省"}, {"31", "3", "武汉市"}, {"311", "31", "武昌区"}, {"312", "31", "洪山区"}};
        for (String[] r : regions) {
            REGIONS.add(row("id", r[0], "pid", r[1], "title", r[2]));
        }
        String[] services = {"宠物寄养", "宠物美容", "宠物医疗", "宠物用品", "宠物训练"};
        for (int i = 0; i < services.length; i++) {
            SERVICES.add(row("id", String.valueOf(i + 1), "title", services[i]));
        }
        String[][] labels = {{"1", "互联网", "金融", "教育", "医疗"}, {"2", "产品", "设计", "开发", "市场"},
                {"3", "北京", "广东"}, {"4", "爱狗人士", "猫奴", "吃货", "摄影"}, {"5", "跑步", "游泳"},
                {"6", "流行", "民谣"}, {"7", "川菜", "甜点"}, {"8", "喜剧", "科幻"}, {"9", "小说", "历史"},
                {"10", "海岛", "古镇"}, {"11", "新闻", "娱乐", "科技"}, {"12", "宠物店", "宠物医院", "宠物美容"}};
        for (String[] l : labels) {
            for (int i = 1; i < l.length; i++) {
                addLabel(String.valueOf(LABELS.size() + 1), l[0], "0", l[i], "");
            }
        }
        Map<String, Object> guangdong = Backend.find(LABELS, "title", "广东");
        guangdong.put("is_display", "1");
        addLabel(String.valueOf(LABELS.size() + 1), "3", (String) guangdong.get("id"), "广州", "");
        addLabel(String.valueOf(LABELS.size() + 1), "3", (String) guangdong.get("id"), "深圳", "");
    }

    static void register(final Backend b) {
        b.route("User/Login/get_login", r -> {
            Map<String, Object> u = b.userByMobile(r.str("username"));
            if (u == null || !r.str("password").equals(u.get("password"))) {
                throw new Backend.Fail("账号或密码错误");
            }
            locate(u, r);
            return Backend.ok("登录成功", loginInfo(u));
        });
        b.route("User/Login/get_tencent_login", r -> {
            String key = !r.str("qq_open_id").isEmpty() ? "qq_open_id" : !r.str("weixin_open_id").isEmpty() ? "weixin_open_id" : null;
            if (key == null) {
                throw new Backend.Fail("授权失败");
            }
            Map<String, Object> u = Backend.find(new ArrayList<>(b.users.values()), key, r.str(key));
            if (u == null) {
                u = addUser(b, "", null, r.str("nickname"), "1");
                u.put("icon", r.str("head_img"));
                u.put("gender", "m".equals(r.str("gender")) ? "1" : "f".equals(r.str("gender")) ? "2" : r.str("gender"));
                u.put(key, r.str(key));
            }
            locate(u, r);
            return Backend.ok("登录成功", loginInfo(u));
        });
        b.route("User/Register/get_register_code", r -> {
            String mobile = r.need("mobile", "手机号不能为空");
            if (!mobile.matches("1\\d{10}")) {
                throw new Backend.Fail("手机号格式不正确");
            }
            if (b.userByMobile(mobile) != null) {
                throw new Backend.Fail("手机号已注册");
            }
            b.sendSms(mobile);
            return Backend.ok("验证码已发送", null);
        });
        b.route("User/Register/get_code", r -> {
            if (b.userByMobile(r.need("mobile", "手机号不能为空")) == null) {
                throw new Backend.Fail("该手机号未注册");
            }
            b.sendSms(r.str("mobile"));
            return Backend.ok("验证码已发送", null);
        });
        b.route("User/Register/get_rule_codes", r -> {
            checkCode(b, r);
            return Backend.ok("验证成功", null);
        });
        b.route("User/Register/get_register", r -> {
            String mobile = r.need("mobile", "手机号不能为空");
            if (b.userByMobile(mobile) != null) {
                throw new Backend.Fail("手机号已注册");
            }
            checkCode(b, r);
            String type = r.str("type");
            if (!type.matches("[123]")) {
                throw new Backend.Fail("注册类型错误");
            }
            String nickname = "1".equals(type) ? r.need("nickname", "昵称不能为空") : r.need("store_name", "名称不能为空");
            if (r.fileUrls("head_img").isEmpty()) {
                throw new Backend.Fail("头像不能为空");
            }
            Map<String, Object> u = addUser(b, mobile, checkPassword(r), nickname, type);
            u.put("icon", r.fileUrls("head_img").get(0));
            if ("1".equals(type)) {
                u.put("gender", r.str("gender"));
            } else {
                for (String key : new String[]{"store_name", "shop_tel", "shop_content"}) {
                    u.put(key, r.str(key));
                }
                u.put("media_lable", labels(r.str("media_lable")));
            }
            if ("2".equals(type)) {
                for (String key : new String[]{"inviter_code", "province", "city", "area", "detailed_address", "card_num", "shop_right", "service_type", "remarks", "hours"}) {
                    u.put(key, r.str(key));
                }
                u.put("address", region(r.str("province")) + region(r.str("city")) + region(r.str("area")));
                u.put("card_img", r.fileUrls("card_img").isEmpty() ? "" : r.fileUrls("card_img").get(0));
                u.put("shop_right_img", r.fileUrls("shop_right_img").isEmpty() ? "" : r.fileUrls("shop_right_img").get(0));
                u.put("service_type_text", services(r.str("service_type")));
            }
            locate(u, r);
            return Backend.ok("注册成功", loginInfo(u));
        });
        b.route("User/Register/get_password_back", r -> {
            Map<String, Object> u = b.userByMobile(r.need("mobile", "手机号不能为空"));
            if (u == null) {
                throw new Backend.Fail("该手机号未注册");
            }
            checkCode(b, r);
            u.put("password", checkPassword(r));
            return Backend.ok("密码已重置", null);
        });
        b.route("User/Attach/get_address_list", r -> {
            String pid = r.str("pid").isEmpty() ? "0" : r.str("pid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> region : REGIONS) {
                if (pid.equals(region.get("pid"))) {
                    list.add(region);
                }
            }
            return Backend.ok(list);
        });
        b.route("User/Attach/get_service_list", r -> Backend.ok(SERVICES));
        b.route("User/Personal/edit_pesonal_select", r -> {
            String pid = r.str("pid").isEmpty() ? "0" : r.str("pid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> l : LABELS) {
                if (l.get("type").equals(r.str("table_type")) && pid.equals(l.get("pid"))
                        && ("".equals(l.get("member_id")) || l.get("member_id").equals(r.str("member_id")))) {
                    list.add(l);
                }
            }
            return Backend.ok(list);
        });
        b.route("Home/Label/get_label", r -> {
            String title = r.need("title", "标签不能为空"), type = r.need("type", "标签类型不能为空");
            for (Map<String, Object> l : LABELS) {
                if (l.get("type").equals(type) && l.get("title").equals(title)
                        && ("".equals(l.get("member_id")) || l.get("member_id").equals(r.str("member_id")))) {
                    return Backend.ok(l);
                }
            }
            return Backend.ok(addLabel(b.newId(), type, "0", title, r.str("member_id")));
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
        for (String key : new String[]{"qq_open_id", "weixin_open_id", "sina_open_id"}) {
            u.put(key, "");
        }
        b.users.put(id, u);
        return u;
    }

    /** The labels with the ids ("3,7," as the app sends them), as {id, title}. */
    public static List<Map<String, Object>> labels(String ids) {
        return pick(LABELS, ids);
    }

    /** The shop services with the ids ("1,2"), as {id, title}. */
    public static List<Map<String, Object>> services(String ids) {
        return pick(SERVICES, ids);
    }

    /** The name of the region with the id, or "". */
    public static String region(String id) {
        Map<String, Object> r = Backend.find(REGIONS, "id", id);
        return r == null ? "" : (String) r.get("title");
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

    private static void checkCode(Backend b, Backend.Request r) {
        String code = r.need("code", "验证码不能为空");
        if (!code.equals(b.smsCode(r.str("mobile")))) {
            throw new Backend.Fail("验证码错误");
        }
    }

    private static String checkPassword(Backend.Request r) {
        String pwd = r.need("password", "密码不能为空");
        if (pwd.length() < 6) {
            throw new Backend.Fail("密码不能低于六位");
        }
        return pwd;
    }

    private static synchronized Map<String, Object> addLabel(String id, String type, String pid, String title, String memberId) {
        int t = Integer.parseInt(type);
        String category = t >= 5 && t <= 10 ? String.valueOf(t - 4) : type;
        Map<String, Object> l = row("id", id, "type", type, "pid", pid, "title", title, "is_display", "0", "category_id", category);
        l.put("member_id", memberId);
        LABELS.add(l);
        return l;
    }

    private static List<Map<String, Object>> pick(List<Map<String, Object>> table, String ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            Map<String, Object> m = Backend.find(table, "id", id);
            if (m != null) {
                list.add(row("id", m.get("id"), "title", m.get("title")));
            }
        }
        return list;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
