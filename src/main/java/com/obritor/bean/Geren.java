/*
 * Holds a personal profile: pictures, labels, interests and text fields such as age, workplace and
 * description. Labels and interests extend SerializableBean. A picture prints as its savepath, so
 * printing the picture list shows its paths.
 */
package com.obritor.bean;

import com.obritor.home.SerializableBean;

import java.util.List;

public class Geren {
    public List<Image> user_pic;
    public String age;
    public List<Biaoqian> label_id;
    public List<XingQu> interest_id;
    public String gender;
    public String constellation;
    public String workplace;
    public String description;
    public String member_id;
    public String field_id;
    public String head_img;
    public String is_real;
    public String balance;
    public String industry_id;
    public String from_id;
    public String often_place;
    public String birthday;
    public String nickname;
    public String type;
    public String privacy_type;

    public static class Biaoqian extends SerializableBean {
        public String title;

    }

    public class Image {
        public String savepath;

        @Override
        public String toString() {
            return savepath;
        }
    }

    public static class XingQu extends SerializableBean {
        public String category_id;
        public String title;
    }
}
