/*
 * Profile page payload: one MemberInfoBean for the member and a list of MemberArticleBean posts.
 * Both getters return the stored references, or null if nothing was stored.
 */
package com.obritor.bean;

import com.obritor.home.SerializableBean;

import java.util.List;

public class MemberHomePageBean {
    private MemberInfoBean info;
    private List<MemberArticleBean> list;

    public MemberInfoBean getInfo() {
        return info;
    }

    public List<MemberArticleBean> getList() {
        return list;
    }

    /**
     * Header data for the member; only head_img and store_name have setters, so the other fields
     * are read-only here.
     */
    public static class MemberInfoBean {
        private String type;
        private String head_img;
        private String nickname;
        private String store_name;

        public String getType() {
            return type;
        }

        public String getHead_img() {
            return head_img;
        }

        public void setHead_img(String head_img) {
            this.head_img = head_img;
        }

        public String getNickname() {
            return nickname;
        }

        public String getStore_name() {
            return store_name;
        }

        public void setStore_name(String store_name) {
            this.store_name = store_name;
        }
    }

    /**
     * One post. digg_count and comment_count stay strings, and feed_img is a list of strings that
     * is null when unset.
     */
    public static class MemberArticleBean extends SerializableBean {
        private String add_time;
        private String content;
        private String address;
        private String digg_count;
        private String comment_count;
        private List<String> feed_img;

        public String getAdd_time() {
            return add_time;
        }

        public String getContent() {
            return content;
        }

        public String getAddress() {
            return address;
        }

        public String getDigg_count() {
            return digg_count;
        }

        public String getComment_count() {
            return comment_count;
        }

        public List<String> getFeed_img() {
            return feed_img;
        }
    }
}
