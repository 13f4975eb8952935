/*
 * Immutable title and message pair; both are fixed by the constructor and may be null.
 */
package com.obritor.bean;

public class UserInformation {
    private String title;
    private String msg;

    public UserInformation(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }
}
