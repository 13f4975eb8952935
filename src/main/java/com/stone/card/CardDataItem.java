/*
 * One card in the home feed: post text, author profile, location and counts, all as strings. It
 * also holds a package-private list of images, each with height, width and save path.
 */
package com.stone.card;

import java.util.List;

public class CardDataItem {
    
    public String id;//    信息ID
    public String content;//    信息内容
    public String uid;//    发布人ID
    public String type;//   类别
    public String latitude;
    public String longitude;
    public String digg_count;//赞数
    public String comment_count;//    评论数
    public String distance;
    public String geohash;
    public String nickname;
    public String gender;
    public String constellation;
    public String age;
    public String address;
    List<Image> data;
    int likeNum;
    int imageNum;
    
    class Image {
        public String height;
        public String width;
        public String savepath;
    }
}
