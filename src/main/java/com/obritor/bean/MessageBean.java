/*
 * Read-only notice row: sender head_img and nickname, add_time, type and a comment text, plus ids
 * for a feed, its owner and a comment. All nine values are strings, and none is set by the class
 * itself.
 */
package com.obritor.bean;

import com.obritor.home.SerializableBean;

public class MessageBean extends SerializableBean {
    private String head_img;
    private String nickname;
    private String add_time;
    private String type;
    private String comment_content;
    private String data;
    private String feed_id;
    private String feed_uid;
    private String comment_id;

    public String getHead_img() {
        return head_img;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getType() {
        return type;
    }

    public String getComment_content() {
        return comment_content;
    }

    public String getData() {
        return data;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public String getFeed_uid() {
        return feed_uid;
    }

    public String getComment_id() {
        return comment_id;
    }
}
