/*
 * Holds a user's account and profile fields, read from JSON by Gson, where the key icon maps to
 * img_head and gender maps to sex. The checks turn string flags into booleans by exact comparison:
 * type "2" for isMerchant, role_id "1" for isGuanLi, first_login "1" for isFirst and is_set "1"
 * for isSet. The binding checks and isValid ask EmptyDeal.isEmpy about the open ids and the
 * inherited id. Home uses this type for post authors, and Config returns it for the logged-in
 * user.
 */
package com.obritor.bean;

import com.obritor.home.SerializableBean;
import com.obritor.support.utils.EmptyDeal;
import com.google.gson.annotations.SerializedName;

public class LoginInfo extends SerializableBean {
    @SerializedName("icon")
    private String img_head;
    private String mobile;
    private String username;
    private String nickname;
    private String r_token;
    private String qq_open_id;
    private String weixin_open_id;
    private String sina_open_id;
    private String user_key;
    /**
     * Defaults to "1", so isSet is true until a setter or the JSON gives another value.
     */
    private String is_set = "1";
    private String role_id;
    private String type;
    private String first_login;


    public boolean isMerchant() {
        // Exact match on "2". A null type gives false because the literal is the receiver of
        // equals.
        return "2".equals(type);
    }

    public static final boolean isMerchant(String type) {
        // Same check on a raw type string, usable without an instance.
        return "2".equals(type);
    }

    public String getR_token() {
        return r_token;
    }

    public void setR_token(String r_token) {
        this.r_token = r_token;
    }

    public boolean isFirst() {
        // True only when first_login is exactly "1"; null or any other text gives false.
        return "1".equals(first_login);
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isGuanLi() {
        // True only when role_id is exactly "1".
        return "1".equals(role_id);
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public boolean isBindQQ() {
        // Bound when EmptyDeal.isEmpy says the open id is not empty; the WX and Sina checks follow
        // the same rule.
        return !EmptyDeal.isEmpy(qq_open_id);
    }

    public boolean isBindWX() {
        return !EmptyDeal.isEmpy(weixin_open_id);
    }

    public boolean isBindSina() {
        return !EmptyDeal.isEmpy(sina_open_id);
    }

    public void setQq_open_id(String qq_open_id) {
        this.qq_open_id = qq_open_id;
    }

    public void setSina_open_id(String sina_open_id) {
        this.sina_open_id = sina_open_id;
    }

    public void setWeixin_open_id(String weixin_open_id) {
        this.weixin_open_id = weixin_open_id;
    }

    private String birthday, description;
    /**
     * Filled from the JSON key gender.
     */
    @SerializedName("gender")
    private String sex;

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQq_open_id() {
        return qq_open_id;
    }

    public String getSina_open_id() {
        return sina_open_id;
    }

    public String getWeixin_open_id() {
        return weixin_open_id;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSex() {
        return sex;
    }

    public String getDescription() {
        return description;
    }

    public LoginInfo() {
    }

    @Override
    public String getId() {
        // Only passes the call on to SerializableBean.getId.
        return super.getId();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUser_key() {
        return user_key;
    }

    public void setUser_key(String user_key) {
        this.user_key = user_key;
    }

    public String getImg_head() {
        return img_head;
    }

    public void setImg_head(String img_head) {
        this.img_head = img_head;
    }

    public String getIs_set() {
        return is_set;
    }

    public void setIs_set(String is_set) {
        this.is_set = is_set;
    }

    public boolean isSet() {
        return "1".equals(is_set);

    }

    public boolean isValid() {
        // Valid once the inherited id is non-empty, as EmptyDeal.isEmpy decides.
        return !EmptyDeal.isEmpy(getId());
    }


}
