/*
 * Models one post on a personal page with its photos, likes and comments. getLikeStrs builds the
 * display text of the likers and also sets isZan. isZan therefore matches the like list only after
 * getLikeStrs has run.
 */
package com.obritor.bean;

import com.obritor.base.Config;
import com.obritor.home.SerializableBean;

import java.util.List;

public class Me_Homepage extends SerializableBean {
    public String author_id;
    public List<PhotoBean> photo;
    public String author_name;
    public String address;
    public String add_time;
    public List<LikeBean> like;
    public List<CommentBean> comment;
    public String content;

    public boolean isZan = false;

    /**
     * Joins liker names with a full-width comma, so likers A and B give "A，B". It also checks each
     * uid against the logged-in id from Config and stops checking after the first match. A null
     * like list gives "" and sets isZan to false.
     */
    public String getLikeStrs() {
        boolean liked = false;
        StringBuilder stringBuilder = new StringBuilder();
        if (like != null)
            for (int i = 0; i < like.size(); i++) {
                if (i != 0) stringBuilder.append("，");
                if (!liked)
                    liked = Config.getLoginInfo().getId().equals(like.get(i).uid);
                // Appends through LikeBean.toString, which returns the name.
                stringBuilder.append(like.get(i));
            }
        isZan = liked;
        return stringBuilder.toString();
    }

    public static class PhotoBean {
        public String path;

        @Override
        public String toString() {
            return path;
        }
    }

    public static class LikeBean {
        public String uid;
        public String name;

        @Override
        public String toString() {
            return name;
        }

    }

    public static class CommentBean {

        public String id;
        public String record_id;
        public String uid;
        public String to_name;
        public String content;
        public String remark;
        public String name;
        public String to_uid;
        public String add_time;

        @Override
        public String toString() {
            // Passes the call to Object.toString, which gives the class name and hash, not the
            // comment text.
            return super.toString();
        }

        public boolean isReply() {
            // Only "0" means not a reply here. A null to_uid counts as a reply, unlike
            // PinLun.isReply, which also needs a non-null id.
            return !"0".equals(to_uid);
        }
    }
}
