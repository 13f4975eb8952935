// Part of the stand-in for the app's backend, which can't be had (see Backend).
package com.obritor.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.obritor.server.Backend.list;
import static com.obritor.server.Backend.newest;
import static com.obritor.server.Backend.record;
import static com.obritor.server.Backend.s;

/**
 * Part of the backend stand-in (see Backend): chat (member info, the chat rule, dog food sent in a
 * chat) and YOUME (visitors, interaction messages, the search of collected users).
 * Chat dog food is a record of b.records (type 28, from_id the receiver) with the keys: chat
 * ("1"), tid (receiver), is_anonymous ("0"/"1"), status ("0" unclaimed, "1" claimed); claiming
 * adds a type 29 record to the receiver (from_id the sender). Two members may chat (chat_status 1)
 * once one claimed the other's chat dog food, private and anonymous chat apart.
 * YOUME reads the viewed user's "visits" (Feeds), the comments and likes on the member's posts, the
 * replies to its comments and its "friend_requests" (Profiles); it keeps on the user youme_seen and
 * youme_deleted (message ids). Message ids: comment and request ids, "like-<post>-<member>" for likes.
 */
public class Chats {
    private static final int PAGE = 10;

    static void register(final Backend b) {
        b.route("User/User/get_u_member", r -> {
            Map<String, Object> u = b.user(r.need("member_id", "用户不存在"));
            return Backend.ok(record("id", u.get("id"), "nickname", u.get("nickname"), "head_img", u.get("icon"),
                    "type", u.get("type")));
        });
        b.route("User/Attention/check_rules", r -> Backend.ok(rule(b, me(b, r), r.str("tid"), r.str("is_anonymous"))));
        b.route("User/Attention/create_chat", r -> Backend.ok(rule(b, me(b, r), r.str("tid"), "0")));
        b.route("User/Chat/send_food", r -> {
            String me = me(b, r);
            String tid = (String) b.user(r.need("tid", "用户不存在")).get("id");
            if (me.equals(tid)) {
                throw new Backend.Fail("不能给自己发狗粮");
            }
            double money;
            try {
                money = Double.parseDouble(r.need("money", "请填写狗粮数量"));
            } catch (NumberFormatException e) {
                throw new Backend.Fail("狗粮必须为数字");
            }
            if (money < 1) {
                throw new Backend.Fail("至少发出1袋狗粮");
            }
            return Backend.ok("发送成功", sendFood(b, me, tid, money, "1".equals(r.str("is_anonymous"))).get("id"));
        });
        b.route("User/Chat/check_dog_feed", r -> {
            String me = me(b, r);
            Map<String, Object> rec = food(b, r.str("record_id"));
            if (!me.equals(rec.get("member_id")) && !me.equals(rec.get("tid"))) {
                throw new Backend.Fail("狗粮不存在");
            }
            Map<String, Object> u = b.user((String) rec.get("member_id"));
            return Backend.ok(record("uid", u.get("id"), "u_nickname", u.get("nickname"), "u_head_img", u.get("icon"),
                    "u_type", u.get("type"), "status", rec.get("status")));
        });
        b.route("User/Chat/accept_food", r -> {
            String me = me(b, r);
            Map<String, Object> rec = food(b, r.str("record_id"));
            if (!me.equals(rec.get("tid")) || !r.str("tid").equals(rec.get("member_id"))) {
                throw new Backend.Fail("狗粮不存在");
            }
            if (!"0".equals(rec.get("status"))) {
                throw new Backend.Fail("狗粮已被领取");
            }
            claim(b, rec);
            return Backend.ok("领取成功", null);
        });
        b.route("User/Youme/index", r -> {
            Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
            for (Map<String, Object> v : newest(list(b.user(me(b, r)), "visits"))) {
                Map<String, Object> u = b.users.get(s(v.get("member_id")));
                if (u == null) {
                    continue;
                }
                Map<String, Object> row = rows.get(u.get("id"));
                if (row == null) {
                    rows.put((String) u.get("id"), row = record("id", u.get("id"), "type", u.get("type"),
                            "head_img", u.get("icon"), "nickname", u.get("nickname"), "add_time", v.get("add_time"), "see_time", "0"));
                }
                row.put("see_time", String.valueOf(number(row.get("see_time")) + number(v.get("see_time"))));
            }
            return Backend.ok(new ArrayList<>(rows.values()));
        });
        b.route("User/Yoummesage/get_youme_count", r -> {
            Map<String, Object> u = b.user(me(b, r));
            int count = 0;
            for (Map<String, Object> m : messages(b, u)) {
                count += strings(u, "youme_seen").contains(m.get("id")) ? 0 : 1;
            }
            return Backend.ok(record("count", String.valueOf(count)));
        });
        b.route("User/Yoummesage/get_status_list", r -> {
            Map<String, Object> u = b.user(me(b, r));
            List<Map<String, Object>> all = messages(b, u);
            for (Map<String, Object> m : all) {
                if (!strings(u, "youme_seen").contains(m.get("id"))) {
                    strings(u, "youme_seen").add((String) m.get("id"));
                }
            }
            return Backend.ok(r.page(all, PAGE));
        });
        b.route("User/Friends/get_friends_ok", r -> {
            Map<String, Object> u = b.user(me(b, r));
            Map<String, Object> req = Backend.find(list(u, "friend_requests"), "id", r.need("id", "好友申请不存在"));
            if (req == null) {
                throw new Backend.Fail("好友申请不存在");
            }
            String other = s(req.get("member_id"));
            b.friends.add(u.get("id") + "|" + other);
            b.friends.add(other + "|" + u.get("id"));
            list(u, "friend_requests").remove(req);
            return Backend.ok("操作成功", null);
        });
        b.route("User/Yoummesage/get_youme_del", r -> {
            Map<String, Object> u = b.user(me(b, r));
            if (r.list("id").isEmpty()) {
                throw new Backend.Fail("请选择要删除的消息");
            }
            strings(u, "youme_deleted").addAll(r.list("id"));
            return Backend.ok("删除成功", null);
        });
    }

    /** Mes_SearchActivity searches through the delete-collection path (uid, keywords, p). */
    static Object searchCollected(Backend b, Backend.Request r) {
        String uid = (String) b.user(r.need("uid", "用户不存在")).get("id");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : newest(b.userCollects)) {
            Map<String, Object> u = b.users.get(s(c.get("collect_member_id")));
            if (uid.equals(c.get("member_id")) && u != null && s(u.get("nickname")).contains(r.str("keywords"))) {
                out.add(record("uid", u.get("id"), "nickname", u.get("nickname"), "icon", u.get("icon")));
            }
        }
        return Backend.ok(Collections.singletonMap("list", r.page(out, PAGE)));
    }

    /** Sends chat dog food from one member to another, as CHAT_SEND_GOULIANG does; the record. */
    public static Map<String, Object> sendFood(Backend b, String from, String to, double money, boolean anonymous) {
        Map<String, Object> rec = b.dogfood(from, -money, "28", "聊天发狗粮", "");
        rec.put("from_id", to);
        rec.put("chat", "1");
        rec.put("tid", to);
        rec.put("is_anonymous", anonymous ? "1" : "0");
        rec.put("status", "0");
        return rec;
    }

    /** The receiver claims the chat dog food, as ACCEPT_DOG_FEED does. */
    public static void claim(Backend b, Map<String, Object> rec) {
        b.dogfood((String) rec.get("tid"), -(Double) rec.get("money"), "29", "领取狗粮", "").put("from_id", rec.get("member_id"));
        rec.put("status", "1");
    }

    private static Map<String, Object> rule(Backend b, String me, String tid, String anonymous) {
        String other = (String) b.user(tid).get("id");
        String mode = "1".equals(anonymous) ? "1" : "0";
        for (Map<String, Object> rec : b.records) {
            if ("1".equals(rec.get("chat")) && "1".equals(rec.get("status")) && mode.equals(rec.get("is_anonymous"))
                    && (me.equals(rec.get("member_id")) && other.equals(rec.get("tid"))
                    || other.equals(rec.get("member_id")) && me.equals(rec.get("tid")))) {
                return record("chat_status", 1, "chat_msg", "");
            }
        }
        return record("chat_status", 0, "chat_msg", "对方接受狗粮后才可聊天");
    }

    private static Map<String, Object> food(Backend b, String id) {
        Map<String, Object> rec = Backend.find(b.records, "id", id);
        if (rec == null || !"1".equals(rec.get("chat"))) {
            throw new Backend.Fail("狗粮不存在");
        }
        return rec;
    }

    /** The member's interaction messages, newest first: comments, likes, friend requests, replies. */
    private static List<Map<String, Object>> messages(Backend b, Map<String, Object> me) {
        String id = (String) me.get("id");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : b.posts) {
            List<String> images = list(p, "images");
            String data = images.isEmpty() ? s(p.get("content")) : images.get(0);
            for (Map<String, Object> c : Backend.<Map<String, Object>>list(p, "comments")) {
                String type = id.equals(p.get("member_id")) && s(c.get("reply_id")).isEmpty() ? "1"
                        : id.equals(c.get("reply_member_id")) ? "4" : null;
                if (type != null && !id.equals(c.get("member_id"))) {
                    out.add(message(b, c.get("id"), type, c.get("member_id"), c.get("addtime"), c.get("content"), data, p, c.get("id")));
                }
            }
            if (id.equals(p.get("member_id"))) {
                for (String liker : Backend.<String>list(p, "likes")) {
                    if (!id.equals(liker)) {
                        out.add(message(b, "like-" + p.get("id") + "-" + liker, "2", liker, p.get("addtime"), "", data, p, ""));
                    }
                }
            }
        }
        for (Map<String, Object> req : Backend.<Map<String, Object>>list(me, "friend_requests")) {
            out.add(message(b, req.get("id"), "3", req.get("member_id"), req.get("add_time"), "", "", null, ""));
        }
        Set<String> deleted = new HashSet<>(strings(me, "youme_deleted"));
        out.removeIf(m -> m == null || deleted.contains(m.get("id")));
        out.sort((x, y) -> s(y.get("add_time")).compareTo(s(x.get("add_time"))));
        return out;
    }

    private static Map<String, Object> message(Backend b, Object id, String type, Object from, Object time, Object comment,
                                               String data, Map<String, Object> post, Object commentId) {
        Map<String, Object> u = b.users.get(s(from));
        return u == null ? null : record("id", s(id), "type", type, "head_img", u.get("icon"), "nickname", u.get("nickname"),
                "add_time", time, "comment_content", comment, "data", data, "feed_id", post == null ? "" : post.get("id"),
                "feed_uid", post == null ? "" : post.get("member_id"), "comment_id", commentId);
    }

    private static String me(Backend b, Backend.Request r) {
        return (String) b.user(r.need("member_id", "请先登录")).get("id");
    }

    private static int number(Object o) {
        try {
            return Integer.parseInt(s(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> strings(Map<String, Object> m, String key) {
        return list(m, key);
    }

}
