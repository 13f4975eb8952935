/*
 * Holds message strings for likes, attention, comments and other messages, plus a uid, each with a
 * getter and setter. All fields are package-private, so code outside the bean package must use the
 * accessors.
 */
package com.obritor.bean;

public class Message {

    /**
     * Kept as strings; nothing here parses them as counts.
     */
    String like_message;
    String attention_message;
    String comment_message;
    String other_message;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    String uid;
    public String getOther_message() {
        return other_message;
    }

    public void setOther_message(String other_message) {
        this.other_message = other_message;
    }



    public String getComment_message() {
        return comment_message;
    }

    public void setComment_message(String comment_message) {
        this.comment_message = comment_message;
    }



    public String getAttention_message() {
        return attention_message;
    }

    public void setAttention_message(String attention_message) {
        this.attention_message = attention_message;
    }



    public String getLike_message() {
        return like_message;
    }

    public void setLike_message(String like_message) {
        this.like_message = like_message;
    }



    
}
