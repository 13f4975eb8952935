/*
 * Holds a shop or media profile as one flat object, mixing contact, location, identity card and
 * shop fields. Unlike Business, latitude and longitude are strings here.
 */
package com.obritor.bean;

import java.util.List;

public class BusinessAndMedias {
    public String detailed_address;
    public String nickname;
    public String address;
    public String shop_tel;
    public String shop_content;
    public String area;
    public List<Media_lable> media_lable;
    public String remarks;
    public String store_name;
    public String mobile;
    public String service_type;
    public String province;
    public String city;
    public String latitude;
    public String hours;
    public String inviter_code;
    public String longitude;
    public String head_img;
    public String card_num;
    public String card_img;
    public String shop_right_img;
    public String shop_right;
    /**
     * Id and title pairs, kept apart from the plain service_type string above.
     */
    public List<Service_Type> service_type_text;

    public class Media_lable {
        public String id;
        public String title;
    }

    public class Service_Type {
        public String id;
        public String title;
    }
}
