/*
 * Holds a list of collected feed entries, each with ids, time, the poster's nickname and head
 * image, and the feed's content and image.
 */
package com.obritor.bean;

import java.util.List;

public class MeCollet {
    public List<Data> list;

    public class Data {
        public String id;
        public String feed_id;
        public String add_time;
        public String member_id;
        public String nickname;
        public String feed_content;
        public String feed_img;
        public String head_img;
    }
}
