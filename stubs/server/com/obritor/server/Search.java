// Part of the stand-in for the app's backend, which can't be had (see Backend).
package com.obritor.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend): search of people and posts with its hot keywords,
 * and the news kept per category (0..5).
 */
public class Search {
    private static final int NEWS_TYPES = 6;
    private static final int PAGE = 10;
    /** Keywords searched, with how often. */
    private static final Map<String, Integer> searched = new LinkedHashMap<>();
    private static final List<Map<String, Object>> news = new ArrayList<>();

    static void register(final Backend b) {
        b.route("User/Attention/search", new Backend.Route() {
            @Override
            public Object handle(Backend.Request r) {
                b.user(r.need("member_id", "请先登录"));
                Map<String, Integer> labels = new LinkedHashMap<>();
                for (Map<String, Object> p : b.posts) {
                    if (p.get("labels") instanceof List) {
                        for (Object l : (List<?>) p.get("labels")) {
                            count(labels, String.valueOf(l));
                        }
                    }
                }
                List<Map<String, Object>> tags = new ArrayList<>();
                for (String k : top(searched)) {
                    addTag(tags, k);
                }
                for (String k : top(labels)) {
                    addTag(tags, k);
                }
                return Backend.ok(tags.subList(0, Math.min(10, tags.size())));
            }
        });
        b.route("User/Attention/submit_search", new Backend.Route() {
            @Override
            public Object handle(Backend.Request r) {
                String me = b.user(r.need("member_id", "请先登录")).get("id").toString();
                String key = r.need("keywords", "请输入关键字").trim();
                if (key.isEmpty()) {
                    throw new Backend.Fail("请输入关键字");
                }
                count(searched, key);
                Map<String, Map<String, Object>> found = new LinkedHashMap<>();
                for (Map<String, Object> u : b.users.values()) {
                    if (!me.equals(u.get("id")) && String.valueOf(u.get("nickname")).contains(key)) {
                        found.put(u.get("id").toString(), row(u, "", r));
                    }
                }
                for (int i = b.posts.size() - 1; i >= 0; i--) {
                    Map<String, Object> p = b.posts.get(i);
                    String author = String.valueOf(p.get("member_id"));
                    boolean hit = String.valueOf(p.get("content")).contains(key)
                            || p.get("labels") instanceof List && ((List<?>) p.get("labels")).contains(key);
                    if (hit && !me.equals(author) && !"3".equals(String.valueOf(p.get("status")))
                            && b.users.containsKey(author) && !found.containsKey(author)) {
                        found.put(author, row(b.users.get(author), String.valueOf(p.get("content")), r));
                    }
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("list", new ArrayList<>(found.values()));
                return Backend.ok(data);
            }
        });
        b.route("home/home/news_list", new Backend.Route() {
            @Override
            public Object handle(Backend.Request r) {
                b.user(r.need("member_id", "请先登录"));
                String type = r.need("type", "请选择分类");
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = news.size() - 1; i >= 0; i--) {
                    if (type.equals(news.get(i).get("type"))) {
                        list.add(news.get(i));
                    }
                }
                return Backend.ok(r.page(list, PAGE));
            }
        });
        b.route("home/home/news_detail", new Backend.PrefixRoute() {
            @Override
            public Object handle(Backend.Request r) {
                Map<String, Object> n = Backend.find(news, "id", r.str("path_rest"));
                if (n == null) {
                    throw new Backend.Fail("新闻不存在");
                }
                return "<html><body><h3>" + n.get("title") + "</h3><p>" + n.get("descript") + "</p><p>发布人:"
                        + n.get("username") + " " + n.get("add_time") + "</p></body></html>";
            }
        });
    }

    /** Adds a news item of the category (0..5), newest first in its list. */
    public static Map<String, Object> addNews(Backend b, int type, String title, String descript, String username) {
        if (type < 0 || type >= NEWS_TYPES) {
            throw new IllegalArgumentException("type " + type);
        }
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", b.newId());
        n.put("type", String.valueOf(type));
        n.put("img", "");
        n.put("title", title);
        n.put("descript", descript);
        n.put("add_time", Backend.now());
        n.put("username", username);
        synchronized (b) {
            news.add(n);
        }
        return n;
    }

    /** Adds a public post of the member, with the keys Backend documents. */
    public static Map<String, Object> addPost(Backend b, String memberId, String content, String... labels) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", b.newId());
        p.put("member_id", memberId);
        p.put("content", content);
        p.put("images", new ArrayList<String>());
        p.put("labels", new ArrayList<>(Arrays.asList(labels)));
        p.put("status", "1");
        p.put("addtime", Backend.now());
        p.put("likes", new ArrayList<String>());
        p.put("comments", new ArrayList<Map<String, Object>>());
        synchronized (b) {
            b.posts.add(p);
        }
        return p;
    }

    private static Map<String, Object> row(Map<String, Object> u, String description, Backend.Request r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("member_id", u.get("id"));
        m.put("head_img", u.get("icon"));
        m.put("nickname", u.get("nickname"));
        m.put("type", u.get("type"));
        m.put("description", description);
        m.put("distance", distance(r.str("latitude"), r.str("longitude"), u.get("latitude"), u.get("longitude")));
        return m;
    }

    /** "850m" or "3.2km" between the searcher and the user, "" when either place is unknown. */
    private static String distance(String lat, String lng, Object uLat, Object uLng) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(Double.parseDouble(String.valueOf(uLat)));
            double dlo = Math.toRadians(Double.parseDouble(String.valueOf(uLng)) - Double.parseDouble(lng));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
            double m = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
            return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static void count(Map<String, Integer> counts, String key) {
        Integer n = counts.get(key);
        counts.put(key, n == null ? 1 : n + 1);
    }

    /** Keys, most counted first. */
    private static List<String> top(final Map<String, Integer> counts) {
        List<String> keys = new ArrayList<>(counts.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String c) {
                return counts.get(c) - counts.get(a);
            }
        });
        return keys;
    }

    private static void addTag(List<Map<String, Object>> tags, String k) {
        for (Map<String, Object> t : tags) {
            if (k.equals(t.get("keywords"))) {
                return;
            }
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("keywords", k);
        tags.add(t);
    }
}
