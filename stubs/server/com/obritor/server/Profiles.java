// Part of the stand-in for the app's backend, which can't be had (see Backend).
package com.obritor.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.obritor.server.Backend.list;
import static com.obritor.server.Backend.newest;
import static com.obritor.server.Backend.s;

/**
 * Part of the backend stand-in (see Backend): the "me" tabs and profiles of users, merchants and
 * media, profile photos and avatar, member timelines, collected posts and users, friend requests,
 * nearby merchants, participants by search. Labels, services and regions are the tables of
 * Accounts; the shop data is kept with the keys Accounts' registration uses.
 * Keys it adds to b.users: birthday, description, workplace, often_place, industry_id, field_id,
 * from_id (label ids), label_id, interest_id (List of label ids), photos (List of URLs),
 * friend_requests (List of records: id, member_id (who asks), add_time); it reads privacy_type
 * and is_real when present. Records of collects and userCollects get id when listed.
 */
public class Profiles {
    static final List<Map<String, Object>> labels = Accounts.LABELS;
    private static final int PAGE = 10;

    static void register(final Backend b) {
        b.route("User/Personal/get_personal_info", r -> Backend.ok(geren(b.user(r.need("member_id", "用户不存在")))));
        b.route("User/Personal/submit_personal_info", r -> savePersonal(b, me(b, r), r));
        b.route("User/Personal/del_user_pic", r -> {
            List<String> photos = strings(me(b, r), "photos");
            int i = r.str("pic_id").matches("\\d+") ? Integer.parseInt(r.str("pic_id")) : -1;
            if (i < 0 || i >= photos.size()) {
                throw new Backend.Fail("图片不存在");
            }
            photos.remove(i);
            return Backend.ok("删除成功", null);
        });
        b.route("User/Personal/edit_head_img", r -> {
            Map<String, Object> u = me(b, r);
            List<String> urls = r.fileUrls("head_img");
            if (urls.isEmpty()) {
                throw new Backend.Fail("请选择头像");
            }
            u.put("icon", urls.get(0));
            return Backend.ok("头像修改成功", geren(u));
        });
        b.route("User/User/get_business_info", r -> Backend.ok(business(typed(b, r.need("member_id", "商家不存在"), "2", "商家不存在"))));
        b.route("User/User/get_media_info", r -> Backend.ok(media(typed(b, r.need("member_id", "媒体不存在"), "3", "媒体不存在"))));
        b.route("User/Personal/business_view", r -> Backend.ok(shopView(me(b, r))));
        b.route("User/Personal/business_edit", r -> {
            Map<String, Object> u = me(b, r);
            if (!"2".equals(u.get("type")) && !"3".equals(u.get("type"))) {
                throw new Backend.Fail("只有商家和媒体可以修改资料");
            }
            if (r.str("store_name").trim().isEmpty()) {
                throw new Backend.Fail("请填写名称");
            }
            if (r.str("shop_tel").trim().isEmpty()) {
                throw new Backend.Fail("请填写联系方式");
            }
            saveShop(u, r);
            return Backend.ok("修改成功", null);
        });
        b.route("User/User/get_homepage", r -> {
            Map<String, Object> u = b.user(r.need("member_id", "用户不存在"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("type", u.get("type"));
            info.put("head_img", s(u.get("icon")));
            info.put("nickname", u.get("nickname"));
            info.put("store_name", u.get("store_name"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : newest(b.posts)) {
                if (u.get("id").equals(p.get("member_id")) && ("1".equals(r.str("type")) || !"3".equals(s(p.get("status"))))) {
                    list.add(article(p));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("info", info);
            data.put("list", r.page(list, PAGE));
            return Backend.ok(data);
        });
        b.route("Home/Feed/del_feed", r -> {
            Map<String, Object> p = Backend.find(b.posts, "id", r.need("feed_id", "文章不存在"));
            if (p == null) {
                throw new Backend.Fail("文章不存在");
            }
            if (!p.get("member_id").equals(me(b, r).get("id"))) {
                throw new Backend.Fail("只能删除自己的文章");
            }
            b.posts.remove(p);
            b.collects.removeIf(c -> p.get("id").equals(c.get("feed_id")));
            return Backend.ok("删除成功", null);
        });
        b.route("User/Friends/get_friends_add", r -> {
            String me = b.user(r.need("uid", "请先登录")).get("id").toString();
            Map<String, Object> to = b.user(r.need("feed_uid", "用户不存在"));
            if (me.equals(to.get("id"))) {
                throw new Backend.Fail("不能添加自己为好友");
            }
            if (b.friends.contains(me + "|" + to.get("id"))) {
                throw new Backend.Fail("你们已经是好友了");
            }
            List<Map<String, Object>> reqs = records(to, "friend_requests");
            if (Backend.find(reqs, "member_id", me) != null) {
                throw new Backend.Fail("已发送过好友申请");
            }
            reqs.add(record(b, "member_id", me));
            return Backend.ok("好友申请已发送", null);
        });
        b.route("User/Collect/get_lists", r -> {
            String me = me(b, r).get("id").toString();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : newest(b.collects)) {
                Map<String, Object> p = Backend.find(b.posts, "id", c.get("feed_id"));
                if (me.equals(c.get("member_id")) && p != null) {
                    Map<String, Object> author = b.users.get(p.get("member_id"));
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", ensureId(b, c).get("id"));
                    m.put("feed_id", p.get("id"));
                    m.put("add_time", c.get("add_time"));
                    m.put("member_id", p.get("member_id"));
                    m.put("nickname", author == null ? "" : author.get("nickname"));
                    m.put("head_img", author == null ? "" : s(author.get("icon")));
                    m.put("feed_content", p.get("content"));
                    List<String> imgs = strings(p, "images");
                    m.put("feed_img", imgs.isEmpty() ? "" : imgs.get(0));
                    list.add(m);
                }
            }
            return Backend.ok(Collections.singletonMap("list", r.page(list, PAGE)));
        });
        b.route("User/Collect/del_collect", r -> r.params.containsKey("keywords") ? Chats.searchCollected(b, r)
                : remove(b.collects, me(b, r), Collections.singletonList(r.need("id", "收藏不存在"))));
        b.route("User/Collect/all_del", r -> remove(b.collects, me(b, r), Arrays.asList(r.need("ids", "没有需要删除的信息").split(","))));
        b.route("User/Collect/get_member_list", r -> {
            String me = me(b, r).get("id").toString();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : newest(b.userCollects)) {
                Map<String, Object> u = b.users.get(s(c.get("collect_member_id")));
                if (me.equals(c.get("member_id")) && u != null) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", ensureId(b, c).get("id"));
                    m.put("uid", me);
                    m.put("feed_id", u.get("id"));
                    m.put("type", u.get("type"));
                    m.put("nickname", name(u));
                    m.put("head_img", s(u.get("icon")));
                    m.put("add_time", c.get("add_time"));
                    list.add(m);
                }
            }
            return Backend.ok(list);
        });
        b.route("User/Collect/del_collect_member", r -> {
            Map<String, Object> u = me(b, r);
            if (!r.str("id").isEmpty()) {
                return remove(b.userCollects, u, Collections.singletonList(r.str("id")));
            }
            if (!b.userCollects.removeIf(c -> u.get("id").equals(c.get("member_id")))) {
                throw new Backend.Fail("没有收藏的用户");
            }
            return Backend.ok("已清空", null);
        });
        b.route("Home/Nearby/get_business", r -> {
            me(b, r);
            double lat = number(r.need("latitude", "定位信息不能为空")), lng = number(r.need("longitude", "定位信息不能为空"));
            String kw = r.str("keywords").trim();
            List<Object[]> found = new ArrayList<>();
            for (Map<String, Object> u : b.users.values()) {
                String text = s(u.get("store_name")) + s(u.get("detailed_address")) + s(u.get("shop_content"));
                if ("2".equals(u.get("type")) && !s(u.get("latitude")).isEmpty() && text.contains(kw)) {
                    found.add(new Object[]{km(lat, lng, coord(u.get("latitude")), coord(u.get("longitude"))), u});
                }
            }
            found.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] f : found) {
                @SuppressWarnings("unchecked")
                Map<String, Object> u = (Map<String, Object>) f[1];
                double d = (Double) f[0];
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("member_id", u.get("id"));
                m.put("store_name", u.get("store_name"));
                m.put("head_img", s(u.get("icon")));
                m.put("detailed_address", s(u.get("detailed_address")));
                m.put("shop_content", s(u.get("shop_content")));
                m.put("distance", d < 1 ? Math.round(d * 1000) + "m" : String.format("%.1fkm", d));
                list.add(m);
            }
            return Backend.ok(r.page(list, PAGE));
        });
        b.route("User/Set/perason_list", r -> {
            String me = me(b, r).get("id").toString();
            String kw = r.str("keywords").trim();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> u : b.users.values()) {
                if (!me.equals(u.get("id")) && name(u).contains(kw)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", u.get("id"));
                    m.put("nickname", name(u));
                    m.put("icon", s(u.get("icon")));
                    list.add(m);
                }
            }
            return Backend.ok(Collections.singletonMap("list", r.page(list, PAGE)));
        });
    }

    /** The id of the label (Accounts' table) of the table type with the title, or null. */
    public static String labelId(String tableType, String title) {
        for (Map<String, Object> l : labels) {
            if (tableType.equals(l.get("type")) && title.equals(l.get("title"))) {
                return l.get("id").toString();
            }
        }
        return null;
    }

    /** Keeps the edited shop or media data (the fields present) with the keys of the registration. */
    private static void saveShop(Map<String, Object> u, Backend.Request r) {
        List<String> lab = checkedIds(r.str("media_lable"), "2".equals(u.get("type")) ? "12" : "11");
        for (String k : new String[]{"store_name", "shop_tel", "inviter_code", "province", "city", "area",
                "detailed_address", "service_type", "remarks", "hours", "shop_content"}) {
            if (r.params.containsKey(k)) {
                u.put(k, r.str(k).trim());
            }
        }
        if (r.params.containsKey("media_lable")) {
            u.put("media_lable", Accounts.labels(String.join(",", lab)));
        }
        if (r.params.containsKey("province")) {
            u.put("address", Accounts.region(r.str("province")) + Accounts.region(r.str("city")) + Accounts.region(r.str("area")));
        }
        if (r.params.containsKey("service_type")) {
            u.put("service_type_text", Accounts.services(r.str("service_type")));
        }
        if (!r.str("latitude").isEmpty() && !r.str("longitude").isEmpty()) {
            number(r.str("latitude"));
            number(r.str("longitude"));
            u.put("latitude", r.str("latitude"));
            u.put("longitude", r.str("longitude"));
        }
        if (!r.fileUrls("head_img").isEmpty()) {
            u.put("icon", r.fileUrls("head_img").get(0));
        }
    }

    private static Object savePersonal(Backend b, Map<String, Object> u, Backend.Request r) {
        if (r.params.containsKey("nickname") && r.str("nickname").trim().isEmpty()) {
            throw new Backend.Fail("请输入昵称");
        }
        if (!r.str("gender").isEmpty() && !r.str("gender").matches("[12]")) {
            throw new Backend.Fail("性别不正确");
        }
        if (!r.str("birthday").isEmpty() && !r.str("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Backend.Fail("生日格式不正确");
        }
        String[][] one = {{"industry_id", "1"}, {"field_id", "2"}, {"from_id", "3"}};
        for (String[] f : one) {
            if (!r.str(f[0]).isEmpty() && checkedIds(r.str(f[0]), f[1]).size() != 1) {
                throw new Backend.Fail("请选择一项");
            }
        }
        List<String> labelIds = r.params.containsKey("label_id") ? checkedIds(r.str("label_id"), "4") : null;
        List<String> interests = r.params.containsKey("interest_id") ? checkedIds(r.str("interest_id"), "5", "6", "7", "8", "9", "10") : null;
        List<String> photos = strings(u, "photos");
        List<String> added = r.fileUrls("user_pic");
        if (photos.size() + added.size() > 6) {
            throw new Backend.Fail("最多上传6张照片");
        }
        for (String k : new String[]{"nickname", "gender", "birthday", "workplace", "often_place", "description"}) {
            if (r.params.containsKey(k)) {
                u.put(k, r.str(k).trim());
            }
        }
        for (String[] f : one) {
            if (!r.str(f[0]).isEmpty()) {
                u.put(f[0], checkedIds(r.str(f[0]), f[1]).get(0));
            }
        }
        if (labelIds != null) {
            u.put("label_id", labelIds);
        }
        if (interests != null) {
            u.put("interest_id", interests);
        }
        photos.addAll(added);
        return Backend.ok("保存成功", null);
    }

    /** The comma-separated label ids, each a label of one of the table types; a Fail if not. */
    private static List<String> checkedIds(String ids, String... types) {
        List<String> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            Map<String, Object> l = Backend.find(labels, "id", id.trim());
            if (l == null || !Arrays.asList(types).contains(l.get("type"))) {
                throw new Backend.Fail("标签不存在");
            }
            if (!out.contains(id.trim())) {
                out.add(id.trim());
            }
        }
        return out;
    }

    static Map<String, Object> geren(Map<String, Object> u) {
        Map<String, Object> g = new LinkedHashMap<>();
        String birth = s(u.get("birthday"));
        g.put("member_id", u.get("id"));
        g.put("type", u.get("type"));
        g.put("nickname", u.get("nickname"));
        g.put("gender", s(u.get("gender")).isEmpty() ? "1" : u.get("gender"));
        g.put("birthday", birth);
        g.put("age", age(birth));
        g.put("constellation", star(birth));
        g.put("description", s(u.get("description")));
        g.put("head_img", s(u.get("icon")));
        g.put("is_real", s(u.get("is_real")).isEmpty() ? "0" : u.get("is_real"));
        g.put("balance", money(u.get("dogfood")));
        g.put("privacy_type", s(u.get("privacy_type")).isEmpty() ? "1" : u.get("privacy_type"));
        g.put("industry_id", title(u.get("industry_id")));
        g.put("field_id", title(u.get("field_id")));
        g.put("from_id", title(u.get("from_id")));
        g.put("workplace", s(u.get("workplace")));
        g.put("often_place", s(u.get("often_place")));
        List<Map<String, Object>> pics = new ArrayList<>();
        for (String url : strings(u, "photos")) {
            pics.add(Collections.singletonMap("savepath", url));
        }
        g.put("user_pic", pics);
        g.put("label_id", labelList(u, "label_id"));
        g.put("interest_id", labelList(u, "interest_id"));
        return g;
    }

    private static Map<String, Object> business(Map<String, Object> u) {
        Map<String, Object> shop = new LinkedHashMap<>();
        shop.put("member_id", u.get("id"));
        for (String k : new String[]{"store_name", "shop_tel", "shop_content", "remarks", "hours", "detailed_address", "service_type"}) {
            shop.put(k, s(u.get(k)));
        }
        shop.put("feed_img", "");
        shop.put("latitude", coord(u.get("latitude")));
        shop.put("longitude", coord(u.get("longitude")));
        shop.put("media_lable", records(u, "media_lable"));
        List<Map<String, Object>> services = new ArrayList<>();
        for (Map<String, Object> s : Accounts.services(s(u.get("service_type")))) {
            Map<String, Object> m = new LinkedHashMap<>(s);
            m.remove("id");
            m.put("icon", "");
            services.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("base_info", baseInfo(u));
        data.put("shop_info", shop);
        data.put("shop_service", services);
        return data;
    }

    private static Map<String, Object> media(Map<String, Object> u) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("member_id", u.get("id"));
        info.put("head_img", s(u.get("icon")));
        for (String k : new String[]{"store_name", "shop_tel", "shop_content", "remarks", "detailed_address", "service_type"}) {
            info.put(k, s(u.get(k)));
        }
        info.put("feed_img", "");
        info.put("media_lable", records(u, "media_lable"));
        Map<String, Object> base = baseInfo(u);
        base.put("mobile", u.get("mobile"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("base_info", base);
        data.put("media_info", info);
        return data;
    }

    private static Map<String, Object> baseInfo(Map<String, Object> u) {
        Map<String, Object> base = new LinkedHashMap<>();
        base.put("type", u.get("type"));
        base.put("head_img", s(u.get("icon")));
        base.put("balance", money(u.get("dogfood")));
        base.put("frozen", "0");
        base.put("privacy_type", s(u.get("privacy_type")).isEmpty() ? "1" : u.get("privacy_type"));
        return base;
    }

    private static Map<String, Object> shopView(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"nickname", "mobile", "store_name", "shop_tel", "shop_content", "inviter_code", "province", "city", "area",
                "address", "detailed_address", "service_type", "remarks", "hours", "card_num", "card_img", "shop_right", "shop_right_img", "latitude", "longitude"}) {
            m.put(k, s(u.get(k)));
        }
        m.put("head_img", s(u.get("icon")));
        m.put("media_lable", records(u, "media_lable"));
        m.put("service_type_text", Accounts.services(s(u.get("service_type"))));
        return m;
    }

    private static double coord(Object v) {
        try {
            return Double.parseDouble(s(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> article(Map<String, Object> p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.get("id"));
        m.put("add_time", p.get("addtime"));
        m.put("content", p.get("content"));
        m.put("address", s(p.get("address")));
        m.put("digg_count", String.valueOf(strings(p, "likes").size()));
        m.put("comment_count", String.valueOf(records(p, "comments").size()));
        m.put("feed_img", strings(p, "images"));
        return m;
    }

    private static Object remove(List<Map<String, Object>> list, Map<String, Object> u, List<String> ids) {
        boolean any = false;
        for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext(); ) {
            Map<String, Object> c = it.next();
            if (u.get("id").equals(c.get("member_id")) && c.get("id") != null && ids.contains(c.get("id").toString())) {
                it.remove();
                any = true;
            }
        }
        if (!any) {
            throw new Backend.Fail("收藏不存在");
        }
        return Backend.ok("删除成功", null);
    }

    private static Map<String, Object> me(Backend b, Backend.Request r) {
        return b.user(r.need("member_id", "请先登录"));
    }

    private static Map<String, Object> typed(Backend b, String id, String type, String msg) {
        Map<String, Object> u = b.users.get(id);
        if (u == null || !type.equals(u.get("type"))) {
            throw new Backend.Fail(msg);
        }
        return u;
    }

    private static String name(Map<String, Object> u) {
        return s(u.get("store_name")).isEmpty() ? s(u.get("nickname")) : s(u.get("store_name"));
    }

    private static Map<String, Object> record(Backend b, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", b.newId());
        m.put(key, value);
        m.put("add_time", Backend.now());
        return m;
    }

    private static Map<String, Object> ensureId(Backend b, Map<String, Object> c) {
        if (c.get("id") == null) {
            c.put("id", b.newId());
        }
        if (c.get("add_time") == null) {
            c.put("add_time", Backend.now());
        }
        return c;
    }

    static List<String> strings(Map<String, Object> m, String key) {
        return list(m, key);
    }

    private static List<Map<String, Object>> records(Map<String, Object> m, String key) {
        return list(m, key);
    }

    private static List<Map<String, Object>> labelList(Map<String, Object> u, String key) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : strings(u, key)) {
            Map<String, Object> l = Backend.find(labels, "id", id);
            if (l != null) {
                Map<String, Object> m = pair(id, l.get("title"));
                int t = Integer.parseInt(l.get("type").toString());
                if (t >= 5 && t <= 10) {
                    m.put("category_id", l.get("category_id"));
                }
                list.add(m);
            }
        }
        return list;
    }

    private static Map<String, Object> pair(String id, Object title) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("title", title);
        return m;
    }

    private static String title(Object labelId) {
        Map<String, Object> l = labelId == null ? null : Backend.find(labels, "id", labelId);
        if (l == null) {
            return "";
        }
        Map<String, Object> parent = l.get("pid") == null ? null : Backend.find(labels, "id", l.get("pid"));
        return parent == null ? l.get("title").toString() : parent.get("title") + " " + l.get("title");
    }

    private static String age(String birth) {
        if (!birth.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
        String md = new SimpleDateFormat("MM-dd").format(now.getTime());
        return String.valueOf(md.compareTo(birth.substring(5)) < 0 ? age - 1 : age);
    }

    private static String star(String birth) {
        if (!birth.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return "";
        }
        int md = Integer.parseInt(birth.substring(5, 7)) * 100 + Integer.parseInt(birth.substring(8));
        int[] starts = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int i = 0;
        while (i < starts.length && md >= starts[i]) {
            i++;
        }
        return names[i];
    }

    private static String money(Object balance) {
        double d = balance == null ? 0 : ((Number) balance).doubleValue();
        return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Backend.Fail("位置不正确");
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
