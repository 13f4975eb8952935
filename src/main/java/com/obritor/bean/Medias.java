/*
 * Holds a media profile in two parts, base account info and media info, shaped like Business. Its
 * Media_lable type, a single title, is also the label type for Business.Shop_Info.
 */
package com.obritor.bean;

import java.util.List;

public class Medias {
    public Base_Info base_info;
    public Media_Info media_info;

    public class Base_Info {
        public String type;
        public String head_img;
        public String mobile;
        public String balance;
        public String frozen;
        public String privacy_type;
    }

    public class Media_Info {
        public String detailed_address;
        public String head_img;
        public String feed_img;
        public String shop_tel;
        public String shop_content;
        public List<Media_lable> media_lable;
        public String remarks;
        public String store_name;
        public String member_id;
        public String service_type;

    }

    public class Media_lable {
        public String title;
    }
}
