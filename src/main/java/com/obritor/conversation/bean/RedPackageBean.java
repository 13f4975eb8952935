/*
 * Read-only status plus the uid, nickname, head image and type of a member (the u_ fields); all
 * are strings that the class never assigns.
 */
package com.obritor.conversation.bean;

public class RedPackageBean {
    private String uid;
    private String u_nickname;
    private String u_head_img;
    private String u_type;
    private String status;

    public String getUid() {
        return uid;
    }

    public String getU_nickname() {
        return u_nickname;
    }

    public String getU_head_img() {
        return u_head_img;
    }

    public String getU_type() {
        return u_type;
    }

    public String getStatus() {
        return status;
    }
}
