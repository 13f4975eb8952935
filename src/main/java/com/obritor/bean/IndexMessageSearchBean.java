/*
 * Search result wrapper in which list holds one MessageSearchBean per hit; getList returns null
 * when no list was stored.
 */
package com.obritor.bean;

import java.util.List;

public class IndexMessageSearchBean {
    private List<MessageSearchBean> list;

    public List<MessageSearchBean> getList() {
        return list;
    }

    /**
     * Read-only result row; distance is kept as text, not as a number, so callers must format or
     * parse it themselves.
     */
    public static class MessageSearchBean {
        private String member_id;
        private String head_img;
        private String nickname;
        private String type;
        private String description;
        private String distance;

        public String getMember_id() {
            return member_id;
        }

        public String getHead_img() {
            return head_img;
        }

        public String getNickname() {
            return nickname;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public String getDistance() {
            return distance;
        }
    }
}
