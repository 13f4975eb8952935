/*
 * One row of a message list: the other member (member_id, nickname, head_img), a type, a
 * description and two times, all kept as raw strings. Every private field except see_time has a
 * setter. chatType is a public RongCloud conversation type that is set directly and stays null
 * until then.
 */
package com.obritor.bean;

import com.obritor.home.SerializableBean;

import io.rong.imlib.model.Conversation;

public class IndexMessageBean extends SerializableBean {
    private String member_id;
    private String nickname;
    private String head_img;
    private String type;
    private String add_time;
    private String description;
    /**
     * see_time can only be read; no method of this class sets it.
     */
    private String see_time;
    /**
     * chatType is not part of the private getter and setter fields, so callers read and write it
     * as a plain field.
     */
    public Conversation.ConversationType chatType;

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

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

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSee_time() {
        return see_time;
    }
}
