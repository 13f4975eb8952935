/*
 * Read-only uid, nickname and icon strings, none of which the class assigns itself.
 */
package com.obritor.bean;

public class Me_attention {
    private String uid;
    private String nickname;
    private String icon;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }
}
