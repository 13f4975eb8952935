// Part of the stand-in for the app's backend, which can't be had (see Backend).
package com.obritor.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend): settings and account management. Keys it adds to
 * users: report_code (own invite code), privacy_type ("1" public, "2" youme only, "3" chatted
 * only), qq_open_id / weixin_open_id / sina_open_id (bound sign-in accounts, "" when none),
 * realname, card, real_img (the ID photo of the real-name check), is_real ("2" verified); it reads
 * birthday.
 */
public class Settings {
    /** Feedback sent: member_id, content, images (URLs), add_time. */
    public static final List<Map<String, Object>> feedbacks = new ArrayList<>();

    static void register(final Backend b) {
        b.route("User/User/get_code_put", r -> {
            Map<String, Object> u = b.user(r.str("member_id"));
            if (u.get("report_code") == null) {
                u.put("report_code", Long.toString(Long.parseLong((String) u.get("id")) * 7919 + 46656, 36).toUpperCase());
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("report_code", u.get("report_code"));
            return Backend.ok(data);
        });
        b.route("User/User/set_privacy", r -> {
            Map<String, Object> u = b.user(r.str("member_id"));
            String type = r.str("privacy_type");
            if (!type.matches("[123]")) {
                throw new Backend.Fail("隐私设置不正确");
            }
            u.put("privacy_type", type);
            return Backend.ok("设置成功", null);
        });
        b.route("User/User/blacklist", r -> {
            String me = b.user(r.str("member_id")).get("id").toString();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> rec : b.blacklist) {
                if (me.equals(String.valueOf(rec.get("member_id")))) {
                    if (rec.get("id") == null) {
                        rec.put("id", b.newId());
                    }
                    Map<String, Object> black = b.users.get(String.valueOf(rec.get("black_member_id")));
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", rec.get("id"));
                    item.put("member_id", rec.get("black_member_id"));
                    item.put("nickname", black == null ? "" : black.get("nickname"));
                    item.put("head_img", black == null ? "" : black.get("icon"));
                    list.add(item);
                }
            }
            return Backend.ok(r.page(list, 20));
        });
        b.route("User/User/del_blacklist", r -> {
            String me = b.user(r.str("member_id")).get("id").toString();
            Map<String, Object> rec = Backend.find(b.blacklist, "id", r.need("id", "参数错误"));
            if (rec == null || !me.equals(String.valueOf(rec.get("member_id")))) {
                throw new Backend.Fail("该用户不在黑名单中");
            }
            b.blacklist.remove(rec);
            return Backend.ok("已移出黑名单", null);
        });
        b.route("User/User/feedback", r -> {
            b.user(r.str("member_id"));
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("member_id", r.str("member_id"));
            f.put("content", r.need("content", "请填写反馈内容"));
            f.put("images", r.fileUrls("screenshot_img"));
            f.put("add_time", Backend.now());
            feedbacks.add(f);
            return Backend.ok("感谢您的反馈", null);
        });
        b.route("User/User/edit_pass", r -> {
            Map<String, Object> u = b.user(r.str("member_id"));
            String mobile = r.need("mobile", "手机号不得为空");
            if (!mobile.equals(u.get("mobile"))) {
                throw new Backend.Fail("手机号与当前帐号不符");
            }
            checkCode(b, mobile, r.str("code"));
            if (!r.str("old_password").equals(u.get("password"))) {
                throw new Backend.Fail("旧密码错误");
            }
            u.put("password", newPassword(r.str("new_password")));
            return Backend.ok("密码修改成功", Accounts.loginInfo(u));
        });
        b.route("User/Set/bind_account", r -> {
            Map<String, Object> u = b.user(r.need("id", "参数错误"));
            String type = r.str("type");
            if (type.matches("[234]")) {
                String key = type.equals("2") ? "sina_open_id" : type.equals("3") ? "weixin_open_id" : "qq_open_id";
                String openId = r.str(key);
                for (Map<String, Object> other : b.users.values()) {
                    if (!openId.isEmpty() && other != u && openId.equals(other.get(key))) {
                        throw new Backend.Fail("该帐号已绑定其他用户");
                    }
                }
                u.put(key, openId);
                return Backend.ok(openId.isEmpty() ? "解除绑定成功" : "绑定成功", Accounts.loginInfo(u));
            }
            String mobile = r.need("mobile", "请填写手机号");
            if (type.equals("1")) {
                if (u.get("mobile") != null && !"".equals(u.get("mobile"))) {
                    throw new Backend.Fail("已绑定手机号");
                }
            } else if (!r.need("rmobile", "参数错误").equals(u.get("mobile"))) {
                throw new Backend.Fail("原手机号不正确");
            }
            if (b.userByMobile(mobile) != null) {
                throw new Backend.Fail("该手机号已注册");
            }
            checkCode(b, mobile, r.str("code"));
            if (type.equals("1")) {
                u.put("password", newPassword(r.str("password")));
            }
            u.put("mobile", mobile);
            u.put("username", mobile);
            return Backend.ok(type.equals("1") ? "绑定成功" : "修改成功", Accounts.loginInfo(u));
        });
        b.route("User/Personal/get_real", r -> {
            Map<String, Object> u = b.user(r.str("member_id"));
            if (u.get("card") == null) {
                throw new Backend.Fail("尚未提交实名认证");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("card", u.get("card"));
            data.put("realname", u.get("realname"));
            data.put("card_img", u.get("real_img"));
            boolean complete = true;
            for (String key : new String[]{"nickname", "icon", "gender", "birthday"}) {
                complete &= u.get(key) != null && !"".equals(u.get(key));
            }
            data.put("complate_data", complete ? "1" : "0");
            return Backend.ok(data);
        });
        b.route("User/User/get_real", r -> {
            Map<String, Object> u = b.user(r.str("member_id"));
            String realname = r.need("realname", "请填写真实姓名");
            String card = r.str("card").toUpperCase();
            if (!card.matches("\\d{17}[\\dX]")) {
                throw new Backend.Fail("身份证号格式不正确");
            }
            List<String> img = r.fileUrls("card_img");
            if (img.isEmpty() && !("1".equals(r.str("is_edit")) && u.get("real_img") != null)) {
                throw new Backend.Fail("请上传手持身份证照片");
            }
            u.put("realname", realname);
            u.put("card", card);
            if (!img.isEmpty()) {
                u.put("real_img", img.get(0));
            }
            u.put("is_real", "2");
            return Backend.ok("实名认证已提交", null);
        });
    }

    /** Puts the user on the member's blacklist, as blocking someone does. */
    public static Map<String, Object> block(Backend b, String memberId, String blackMemberId) {
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("id", b.newId());
        rec.put("member_id", memberId);
        rec.put("black_member_id", blackMemberId);
        b.blacklist.add(rec);
        return rec;
    }

    private static void checkCode(Backend b, String mobile, String code) {
        if (code.isEmpty() || !code.equals(b.smsCode(mobile))) {
            throw new Backend.Fail("验证码错误");
        }
    }

    private static String newPassword(String pwd) {
        if (pwd.length() < 6) {
            throw new Backend.Fail("密码不得低于六位");
        }
        return pwd;
    }
}
