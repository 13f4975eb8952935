/*
 * Read-only entry with a type, head_img, nickname and two times (add_time and see_time), all
 * stored as strings.
 */
package com.obritor.bean;

import com.obritor.home.SerializableBean;

public class YOUME_IndexBean extends SerializableBean {
    private String type;
    private String head_img;
    private String nickname;
    private String add_time;
    private String see_time;

    public String getType() {
        return type;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getSee_time() {
        return see_time;
    }
}
