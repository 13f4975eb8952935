/*
 * Member profile fields that can be turned into a RongCloud UserInfo for display in chat.
 */
package com.obritor.conversation.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.obritor.home.SerializableBean;

import io.rong.imlib.model.UserInfo;

public class MemberInfo extends SerializableBean {
    private String nickname;
    private String head_img;
    private String type;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public UserInfo parseToUserInfo() {
        // id is inherited from SerializableBean. An empty or null head_img gives a null portrait
        // Uri instead of parsing an empty string.
        return new UserInfo(id, nickname, TextUtils.isEmpty(head_img) ? null : Uri.parse(head_img));
    }
}
