/*
 * Carries a numeric chat status and its message in private fields, each with a plain getter and
 * setter.
 */
package com.obritor.bean;

public class CheckResult {
    private int chat_status;
    private String chat_msg;

    public int getChat_status() {
        return chat_status;
    }

    public void setChat_status(int chat_status) {
        this.chat_status = chat_status;
    }

    public String getChat_msg() {
        return chat_msg;
    }

    public void setChat_msg(String chat_msg) {
        this.chat_msg = chat_msg;
    }
}
