// Part of the stand-in for the app's backend, which can't be had (see Backend).
package com.obritor.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.obritor.server.Backend.list;
import static com.obritor.server.Backend.record;

/**
 * Part of the backend stand-in (see Backend): the home deck of post cards, post detail, comments,
 * likes, collections, reports, view times, publishing and the dog food a merchant post hands out.
 * Posts add to the documented keys: address, latitude, longitude, swipes (member ids that swiped
 * the card away), pay_count, pay_left, pay_members (who may claim; empty: anyone), remarks,
 * receivers; a comment adds reply_member_id. A view time is kept in the viewed user's "visits"
 * (member_id, see_time, add_time). Dog food records: 27 sent with a post, 26 claimed from one (from_id:
 * the post's author).
 */
public class Feeds {
    public static final int BATCH = 10;

    static void register(final Backend b) {
        // post ids dealt to each member's deck since the member's last full load
        final Map<String, Set<String>> dealt = new HashMap<>();
        b.route("User/Slide/index", r -> {
            String me = r.need("member_id", "请先登录");
            dealt.put(me, new LinkedHashSet<String>());
            return Backend.ok(deck(b, r, me, dealt.get(me)));
        });
        b.route("User/Slide/right_slide/get_feed_list", r -> {
            String me = r.need("member_id", "请先登录");
            if (!dealt.containsKey(me)) {
                dealt.put(me, new LinkedHashSet<String>());
            }
            return Backend.ok(deck(b, r, me, dealt.get(me)));
        });
        b.route("User/Slide/left_slide", r -> {
            swipe(post(b, r.str("now_feed_id")), r.need("member_id", "请先登录"));
            return Backend.ok(null);
        });
        b.route("User/Slide/right_slide", r -> {
            String me = r.need("member_id", "请先登录");
            Map<String, Object> p = post(b, r.str("now_feed_id"));
            swipe(p, me);
            if (!me.equals(p.get("member_id")) && !list(p, "likes").contains(me)) {
                list(p, "likes").add(me);
            }
            return claimAnswer(b, p, me);
        });
        b.route("User/Slide/recvie_dog_money", r ->
                claimAnswer(b, post(b, r.str("now_feed_id")), r.need("member_id", "请先登录")));
        b.route("Home/Feed/get_feed_details", r -> {
            r.need("member_id", "请先登录");
            Map<String, Object> p = post(b, r.str("id"));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", p.get("id"));
            d.put("uid", p.get("member_id"));
            d.put("type", b.user((String) p.get("member_id")).get("type"));
            d.put("content", p.get("content"));
            d.put("add_time", p.get("addtime"));
            d.put("data", list(p, "images"));
            d.put("digg_count", String.valueOf(list(p, "likes").size()));
            d.put("comment_count", String.valueOf(comments(p).size()));
            return Backend.ok(d);
        });
        b.route("Home/Feed/get_feed_comment", r -> {
            r.need("member_id", "请先登录");
            Map<String, Object> p = post(b, r.str("id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : comments(p)) {
                out.add(comment(b, p, c));
            }
            return Backend.ok(out);
        });
        b.route("Home/Feedextend/get_comment_feed", r -> {
            Map<String, Object> p = post(b, r.str("id"));
            Map<String, Object> c = addComment(b, p, r.need("member_id", "请先登录"),
                    r.need("content", "评论内容不能为空"), null);
            return Backend.ok("评论成功", comment(b, p, c));
        });
        b.route("Home/Feedextend/get_comment_comment", r -> {
            Map<String, Object> p = post(b, r.str("id"));
            Map<String, Object> to = Backend.find(comments(p), "id", r.str("comment_id"));
            if (to == null) {
                throw new Backend.Fail("评论不存在");
            }
            Map<String, Object> c = addComment(b, p, r.need("member_id", "请先登录"),
                    r.need("content", "回复内容不能为空"), to);
            return Backend.ok("回复成功", comment(b, p, c));
        });
        b.route("Home/Feedextend/get_fabulous_comment", r -> {
            String me = r.need("member_id", "请先登录");
            for (Map<String, Object> p : b.posts) {
                Map<String, Object> c = Backend.find(comments(p), "id", r.str("comment_id"));
                if (c != null) {
                    like(c, me);
                    return Backend.ok("点赞成功", null);
                }
            }
            throw new Backend.Fail("评论不存在");
        });
        b.route("Home/Feedextend/get_feed_del", r -> {
            Map<String, Object> c = Backend.find(comments(post(b, r.str("feed_id"))), "id", r.str("id"));
            if (c == null) {
                throw new Backend.Fail("评论不存在");
            }
            comments(post(b, r.str("feed_id"))).remove(c);
            return Backend.ok("删除成功", null);
        });
        b.route("Home/Feedextend/get_fabulous_feed", r -> {
            like(post(b, r.str("id")), r.need("member_id", "请先登录"));
            return Backend.ok("点赞成功", null);
        });
        b.route("User/Collect/add_collect", r -> {
            String me = r.need("member_id", "请先登录");
            String feed = (String) post(b, r.str("feed_id")).get("id");
            for (Map<String, Object> c : b.collects) {
                if (me.equals(c.get("member_id")) && feed.equals(c.get("feed_id"))) {
                    throw new Backend.Fail("已经收藏过了");
                }
            }
            b.collects.add(record("member_id", me, "feed_id", feed, "add_time", Backend.now()));
            return Backend.ok("收藏成功", null);
        });
        b.route("User/Collect/add_collect_member", r -> {
            String me = r.need("member_id", "请先登录");
            String other = (String) b.user(r.str("feed_id")).get("id");
            if (me.equals(other)) {
                throw new Backend.Fail("不能收藏自己哦");
            }
            for (Map<String, Object> c : b.userCollects) {
                if (me.equals(c.get("member_id")) && other.equals(c.get("collect_member_id"))) {
                    throw new Backend.Fail("已经收藏过了");
                }
            }
            b.userCollects.add(record("member_id", me, "collect_member_id", other, "add_time", Backend.now()));
            return Backend.ok("收藏成功", null);
        });
        b.route("User/User/get_report_info", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String reason : new String[]{"色情低俗", "广告骚扰", "欺诈骗钱", "人身攻击"}) {
                out.add(record("content", reason));
            }
            return Backend.ok(out);
        });
        b.route("User/User/report", r -> {
            String me = r.need("member_id", "请先登录");
            String content = r.need("content", "请填写举报原因");
            b.reports.add(record("member_id", me, "feed_id", r.str("feed_id"), "tid", r.str("tid"),
                    "reason", content, "add_time", Backend.now()));
            return Backend.ok("举报成功", null);
        });
        b.route("Home/Feed/add_see_time", r -> {
            String me = r.need("member_id", "请先登录");
            list(b.user(r.str("tid")), "visits").add(record("member_id", me, "see_time", r.str("see_time"),
                    "add_time", Backend.now()));
            return Backend.ok(null);
        });
        b.route("Home/Feed/get_add_feed", r -> {
            String me = r.need("member_id", "请先登录");
            List<String> imgs = r.fileUrls("img");
            if (imgs.isEmpty() && r.str("content").isEmpty()) {
                throw new Backend.Fail("图片或文字必须填写一个");
            }
            double money = r.str("pay_count").isEmpty() ? 0 : Double.parseDouble(r.str("pay_count"));
            List<String> members = new ArrayList<>();
            for (String id : r.str("pay_count_member").split(",")) {
                if (!id.trim().isEmpty()) {
                    members.add(b.user(id.trim()).get("id").toString());
                }
            }
            if (money > 0) {
                b.dogfood(me, -money, "27", "发狗粮", r.str("remarks"));
            }
            Map<String, Object> p = addPost(b, me, r.str("content"), imgs.toArray(new String[0]));
            p.put("status", r.str("status").isEmpty() ? "1" : r.str("status"));
            p.put("address", r.str("address"));
            p.put("latitude", r.str("latitude"));
            p.put("longitude", r.str("longitude"));
            if (money > 0) {
                pay(p, money, r.str("remarks"), members);
            }
            return Backend.ok("发布成功", null);
        });
        b.route("Home/Feed/get_feed_friends", r -> {
            String me = r.need("member_id", "请先登录");
            Set<String> ids = new LinkedHashSet<>();
            for (Map<String, Object> u : b.users.values()) {
                if (b.friends.contains(me + "|" + u.get("id"))) {
                    ids.add((String) u.get("id"));
                }
            }
            Set<String> collectors = new LinkedHashSet<>();
            for (Map<String, Object> c : b.userCollects) {
                if (me.equals(c.get("collect_member_id"))) {
                    collectors.add((String) c.get("member_id"));
                }
            }
            ids.addAll(collectors);
            Set<String> received = new LinkedHashSet<>();
            for (Map<String, Object> p : b.posts) {
                if (me.equals(p.get("member_id"))) {
                    received.addAll(list(p, "receivers"));
                }
            }
            String type = r.str("type");
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : ids) {
                if ("2".equals(type) && received.contains(id) || "3".equals(type) && !received.contains(id)
                        || "4".equals(type) && !collectors.contains(id)) {
                    continue;
                }
                Map<String, Object> u = b.user(id);
                out.add(record("id", id, "nickname", u.get("nickname"), "head_img", u.get("icon"), "type", u.get("type")));
            }
            return Backend.ok(out);
        });
    }

    /** Adds a public post as publishing does; images are URLs (e.g. from Backend.keepFile). */
    public static Map<String, Object> addPost(Backend b, String memberId, String content, String... images) {
        b.user(memberId);
        Map<String, Object> p = record("id", b.newId(), "member_id", memberId, "content", content,
                "images", new ArrayList<>(Arrays.asList(images)), "labels", new ArrayList<String>(), "status", "1",
                "addtime", Backend.now(), "likes", new ArrayList<String>(), "comments", new ArrayList<Map<String, Object>>(),
                "address", "", "latitude", "", "longitude", "", "swipes", new ArrayList<String>(),
                "receivers", new ArrayList<String>());
        synchronized (b) {
            b.posts.add(p);
        }
        return p;
    }

    /** Makes the post hand out the dog food, taken from its author's balance, as publishing does. */
    public static void handOut(Backend b, Map<String, Object> post, double money, String remarks, String... members) {
        synchronized (b) {
            b.dogfood((String) post.get("member_id"), -money, "27", "发狗粮", remarks);
            pay(post, money, remarks, new ArrayList<>(Arrays.asList(members)));
        }
    }

    private static void pay(Map<String, Object> p, double money, String remarks, List<String> members) {
        p.put("pay_count", money);
        p.put("pay_left", money);
        p.put("pay_members", members);
        p.put("remarks", remarks);
    }

    /** Adds a comment by the member, a reply when replyTo is given. */
    public static Map<String, Object> addComment(Backend b, Map<String, Object> post, String memberId, String content,
                                                 Map<String, Object> replyTo) {
        b.user(memberId);
        Map<String, Object> c = record("id", b.newId(), "member_id", memberId, "content", content,
                "reply_id", replyTo == null ? "" : replyTo.get("id"),
                "reply_member_id", replyTo == null ? "" : replyTo.get("member_id"),
                "addtime", Backend.now(), "likes", new ArrayList<String>());
        synchronized (b) {
            comments(post).add(c);
        }
        return c;
    }

    /** A claim of the post's dog food: share of the named members, else one bag each while any is left. */
    static Map<String, Object> claimAnswer(Backend b, Map<String, Object> p, String me) {
        boolean got = false;
        Double left = (Double) p.get("pay_left");
        List<String> members = list(p, "pay_members");
        if (left != null && left > 0 && !me.equals(p.get("member_id")) && !list(p, "receivers").contains(me)
                && (members.isEmpty() || members.contains(me))) {
            double share = members.isEmpty() ? 1 : Math.floor((Double) p.get("pay_count") / members.size() * 100) / 100;
            share = Math.min(share, left);
            p.put("pay_left", left - share);
            list(p, "receivers").add(me);
            b.dogfood(me, share, "26", "领取狗粮", (String) p.get("remarks")).put("from_id", p.get("member_id"));
            got = true;
        }
        Map<String, Object> data = record("list", new ArrayList<Object>(), "info", record("is_receive", got ? "1" : "0"));
        return Backend.ok(got ? "领取成功" : "没有可领取的狗粮", data);
    }

    private static Map<String, Object> deck(Backend b, Backend.Request r, String me, Set<String> dealt) {
        Map<String, Object> u = b.user(me);
        String lat = r.str("n_latitude").isEmpty() ? String.valueOf(u.get("latitude")) : r.str("n_latitude");
        String lng = r.str("n_longitude").isEmpty() ? String.valueOf(u.get("longitude")) : r.str("n_longitude");
        List<Map<String, Object>> cards = new ArrayList<>();
        for (int i = b.posts.size() - 1; i >= 0 && cards.size() < BATCH; i--) {
            Map<String, Object> p = b.posts.get(i);
            String author = (String) p.get("member_id");
            if (dealt.contains(p.get("id")) || list(p, "swipes").contains(me) || !b.users.containsKey(author)
                    || "3".equals(p.get("status")) && !me.equals(author) || hidden(b, me, p)) {
                continue;
            }
            dealt.add((String) p.get("id"));
            Map<String, Object> a = b.user(author);
            List<Map<String, Object>> images = new ArrayList<>();
            for (String url : Backend.<String>list(p, "images")) {
                images.add(record("savepath", url, "width", "", "height", ""));
            }
            cards.add(record("id", p.get("id"), "content", p.get("content"), "uid", author, "type", a.get("type"),
                    "latitude", p.get("latitude"), "longitude", p.get("longitude"),
                    "digg_count", String.valueOf(list(p, "likes").size()),
                    "comment_count", String.valueOf(comments(p).size()),
                    "distance", distance(lat, lng, (String) p.get("latitude"), (String) p.get("longitude")),
                    "nickname", a.get("nickname"), "gender", a.get("gender"), "address", p.get("address"),
                    "data", images, "imageNum", images.size(), "likeNum", list(p, "likes").size()));
        }
        return record("list", cards, "info", null);
    }

    /** Reported by the member, or its author is on the member's blacklist. */
    private static boolean hidden(Backend b, String me, Map<String, Object> p) {
        for (Map<String, Object> rep : b.reports) {
            if (me.equals(rep.get("member_id")) && String.valueOf(p.get("id")).equals(rep.get("feed_id"))) {
                return true;
            }
        }
        for (Map<String, Object> bl : b.blacklist) {
            if (me.equals(bl.get("member_id")) && String.valueOf(p.get("member_id")).equals(bl.get("black_member_id"))) {
                return true;
            }
        }
        return false;
    }

    private static String distance(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double d = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double km = 6371 * Math.acos(Math.min(1, Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(d)));
            return String.format("%.1fkm", km);
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static Map<String, Object> comment(Backend b, Map<String, Object> p, Map<String, Object> c) {
        Map<String, Object> u = b.user((String) c.get("member_id"));
        String replyTo = String.valueOf(c.get("reply_member_id"));
        Map<String, Object> to = b.users.get(replyTo);
        return record("id", c.get("id"), "uid", u.get("id"), "member_id", u.get("id"), "nickname", u.get("nickname"),
                "head_img", u.get("icon"), "type", u.get("type"), "content", c.get("content"), "add_time", c.get("addtime"),
                "digg_count", String.valueOf(list(c, "likes").size()),
                "storey", replyTo.isEmpty() ? "0" : "1", "to_comment_id", c.get("reply_id"), "tid", replyTo,
                "tid_name", to == null ? "" : to.get("nickname"), "tid_type", to == null ? "" : to.get("type"));
    }

    private static void like(Map<String, Object> liked, String me) {
        if (me.equals(liked.get("member_id"))) {
            throw new Backend.Fail("不能给自己点赞哦");
        }
        if (list(liked, "likes").contains(me)) {
            throw new Backend.Fail("您已经赞过了");
        }
        list(liked, "likes").add(me);
    }

    private static void swipe(Map<String, Object> p, String me) {
        if (!list(p, "swipes").contains(me)) {
            list(p, "swipes").add(me);
        }
    }

    private static Map<String, Object> post(Backend b, String id) {
        Map<String, Object> p = Backend.find(b.posts, "id", id);
        if (p == null) {
            throw new Backend.Fail("动态不存在");
        }
        return p;
    }

    private static List<Map<String, Object>> comments(Map<String, Object> p) {
        return list(p, "comments");
    }

}
