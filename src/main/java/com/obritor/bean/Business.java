/*
 * Holds a shop profile in three parts: base account info, shop info, and a list of services, each
 * with an icon and a title. The shop info stores its labels as Medias.Media_lable, so shop and
 * media profiles share one label type. Coordinates are doubles here.
 */
package com.obritor.bean;

import java.util.List;

public class Business {
    public Base_Info base_info;
    public Shop_Info shop_info;
    public List<Shop_Service> shop_service;

    public class Base_Info {
        public String head_img;
        public String type;
        public String balance;
        public String frozen;
        public String privacy_type;
    }

    public class Shop_Info {
        public String detailed_address;
        public String feed_img;
        public String shop_tel;
        public String shop_content;
        public double latitude;
        public String remarks;
        public double longitude;
        public List<Medias.Media_lable> media_lable;
        public String store_name;
        public String member_id;
        public String service_type;
        public String hours;
    }

    public class Shop_Service {
        public String icon;
        public String title;
    }
}
