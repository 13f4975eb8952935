// Part of the stand-in for the app's backend, which can't be had (see Backend).
package com.obritor.server;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend): the dog food wallet. Balances and records are
 * Backend's ({@link Backend#dogfood}); withdrawal accounts, top-up orders and deal passwords are
 * kept here. One bag is worth ￥1 (the withdraw screen shows the balance as its price).
 * Record types the history shows: 12 WeChat / 13 Alipay top-up, 26 and 29 income, 27, 28 and 41
 * (withdrawal) spending. A record may carry "from_id", the other member: the history's
 * 用户/商家/媒体 filter reads that member's type, and a member's 已领取 sums what others received
 * from it.
 */
public class Wallet {
    private static final String AMOUNT = "[1-9]\\d*([.]\\d{0,2})?";
    /** member_id → account: id, member_id, type (1 Alipay, 2 WeChat), bank_id (its name), account, title. */
    static final Map<String, Map<String, Object>> accounts = new HashMap<>();
    /** order_no → order: order_no, member_id, money, type (13 Alipay, 12 WeChat), paid. */
    static final Map<String, Map<String, Object>> orders = new HashMap<>();
    static final Map<String, String> dealPasswords = new HashMap<>();

    static void register(final Backend b) {
        b.route("User/User/get_my_dogfood", r -> Backend.ok(money(balance(b.user(me(r))))));
        b.route("Home/Detailed/get_dog_detailed", r -> detailed(b, r));
        b.route("Pay/Pay/get_dog_food", r -> {
            String me = b.user(me(r)).get("id").toString();
            double money = amount(r.str("money"), "请输入正确的充值金额");
            String type = r.str("type");
            if (!type.equals("12") && !type.equals("13")) {
                throw new Backend.Fail("请选择支付方式");
            }
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("order_no", "DF" + b.newId());
            order.put("money", money(money));
            order.put("member_id", me);
            order.put("type", type);
            order.put("paid", false);
            orders.put((String) order.get("order_no"), order);
            return Backend.ok(order);
        });
        // The pay service's notice that an order is paid (the notify_url the app hands to it).
        b.route("Pay/Callback/get_a_notify", r -> {
            Map<String, Object> order = orders.get(r.str("out_trade_no"));
            if (order == null) {
                throw new Backend.Fail("订单不存在");
            }
            if (!"TRADE_SUCCESS".equals(r.str("trade_status")) || !order.get("money").equals(money(amount(r.str("total_amount"), "金额不符")))) {
                throw new Backend.Fail("支付未完成");
            }
            if (!(Boolean) order.get("paid")) {
                order.put("paid", true);
                boolean ali = "13".equals(order.get("type"));
                b.dogfood((String) order.get("member_id"), Double.parseDouble((String) order.get("money")), (String) order.get("type"),
                        "充值", ali ? "支付宝充值" : "微信充值");
            }
            return Backend.ok("success", null);
        });
        b.route("Pay/Pay/get_number", r -> {
            Map<String, Object> u = b.user(me(r));
            Map<String, Object> acc = accounts.get(u.get("id").toString());
            if (acc == null) {
                throw new Backend.Fail("提现帐号未添加,请先添加帐号");
            }
            Map<String, Object> data = new LinkedHashMap<>(acc);
            data.put("balance", money(balance(u)));
            return Backend.ok(data);
        });
        b.route("Pay/Pay/get_add_number", r -> {
            String me = b.user(me(r)).get("id").toString();
            if (!"1".equals(r.str("protocol"))) {
                throw new Backend.Fail("请阅读用户协议");
            }
            String type = r.str("type");
            if (!type.equals("1") && !type.equals("2")) {
                throw new Backend.Fail("请选择账号类型");
            }
            String account = r.need("account", type.equals("1") ? "请输入支付宝账号" : "请输入微信账号");
            String title = r.need("title", "请输入您的姓名");
            boolean had = accounts.containsKey(me);
            addAccount(b, me, type, account, title);
            return Backend.ok(had ? "修改成功" : "添加成功", null);
        });
        b.route("Pay/Pay/get_dog_money", r -> {
            String me = b.user(me(r)).get("id").toString();
            Map<String, Object> acc = accounts.get(me);
            if (acc == null || !acc.get("id").equals(r.str("bank_id"))) {
                throw new Backend.Fail("提现帐号不存在");
            }
            double money = amount(r.str("money"), "请输入正确的提现金额");
            b.dogfood(me, -money, "41", "提现", "提现到" + acc.get("bank_id") + "帐户" + acc.get("account"));
            return Backend.ok("提现申请已提交", null);
        });
        b.route("Home/About/exchange_description", r -> page("狗粮兑换说明", "1袋狗粮 = ￥1"));
        b.route("Home/About/rechage_description", r -> page("充值说明", "￥1 = 1袋狗粮,可用支付宝或微信支付"));
        b.route("Home/About/user_description", r -> page("用户协议", "提现账号须为本人账号"));
        b.route("home/appcommon/set_dealpassword", r -> {
            String me = b.user(me(r)).get("id").toString();
            String pwd = r.need("dealpassword", "请输入交易密码");
            if (!pwd.equals(r.str("confirm"))) {
                throw new Backend.Fail("两次输入的密码不一致");
            }
            dealPasswords.put(me, pwd);
            return Backend.ok("设置成功", null);
        });
    }

    /** Adds or replaces the member's withdrawal account: type 1 Alipay, 2 WeChat. */
    public static Map<String, Object> addAccount(Backend b, String memberId, String type, String account, String title) {
        Map<String, Object> acc = accounts.get(memberId);
        if (acc == null) {
            acc = new LinkedHashMap<>();
            acc.put("id", b.newId());
            acc.put("member_id", memberId);
            accounts.put(memberId, acc);
        }
        acc.put("type", type);
        acc.put("bank_id", type.equals("1") ? "支付宝" : "微信");
        acc.put("account", account);
        acc.put("title", title);
        return acc;
    }

    /** The member's withdrawal account, or null. */
    public static Map<String, Object> account(String memberId) {
        return accounts.get(memberId);
    }

    /** The member's top-up orders. */
    public static List<Map<String, Object>> orders(String memberId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : orders.values()) {
            if (memberId.equals(o.get("member_id"))) {
                list.add(o);
            }
        }
        return list;
    }

    private static Object detailed(Backend b, Backend.Request r) {
        String me = b.user(me(r)).get("id").toString();
        String type = r.str("type");
        String memberType = r.str("member_type");
        String times = r.str("times");
        List<Map<String, Object>> rows = new ArrayList<>();
        double received = 0;
        for (int i = b.records.size() - 1; i >= 0; i--) {
            Map<String, Object> rec = b.records.get(i);
            double money = (Double) rec.get("money");
            Map<String, Object> other = b.users.get(String.valueOf(rec.get("from_id")));
            if (me.equals(rec.get("from_id")) && money > 0) {
                received += money;
            }
            if (!me.equals(rec.get("member_id")) || "1".equals(type) && money < 0 || "2".equals(type) && money > 0
                    || !memberType.isEmpty() && (other == null || !memberType.equals(other.get("type")))
                    || String.valueOf(rec.get("add_time")).compareTo(times) < 0) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("type", rec.get("type"));
            row.put("type_text", rec.get("type_text"));
            row.put("content", rec.get("content"));
            row.put("money", money(Math.abs(money)));
            row.put("add_time", rec.get("add_time"));
            row.put("nickname", other == null ? "" : other.get("nickname"));
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", r.page(rows, 10));
        data.put("has_receive", money(received));
        return Backend.ok(data);
    }

    private static String me(Backend.Request r) {
        return r.need("member_id", "请先登录");
    }

    private static double balance(Map<String, Object> u) {
        return u.get("dogfood") == null ? 0 : (Double) u.get("dogfood");
    }

    /** An amount as the app's inputs take it: positive, at most two decimals. */
    private static double amount(String text, String msg) {
        if (!text.matches(AMOUNT)) {
            throw new Backend.Fail(msg);
        }
        return Double.parseDouble(text);
    }

    /** 30 → "30", 52.5 → "52.5". */
    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static Object page(String title, String text) {
        Map<String, Object> url = new LinkedHashMap<>();
        try {
            url.put("url", "data:text/html;charset=utf-8," + URLEncoder.encode("<h3>" + title + "</h3><p>" + text + "</p>", "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return Backend.ok(url);
    }
}
