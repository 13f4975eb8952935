/*
 * Models the home feed: a list of HomeItem posts read from JSON, where @SerializedName maps JSON
 * keys onto fields with other names. Each HomeItem carries its author, recommender and reposter as
 * LoginInfo, an optional reposted feed, images with sizes, labels and comments. Many methods turn
 * server int or string flags into booleans, and can_delete and isGuanZhu also compare the post uid
 * with the logged-in user's id from Config. Comments (PinLun) get their parent id and reply state
 * from string ids, where "0" is handled specially.
 */
package com.obritor.bean;

import com.obritor.base.Config;
import com.obritor.home.SerializableBean;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @className Home
 * @description 首页
 */
public class Home implements Serializable {

    /**
     * Stays null when the JSON has no list key.
     */
    public List<HomeItem> list;

    /**
     * One feed post. When Gson builds it through the no-arg constructor, fields with initial
     * values keep them for keys missing from the JSON, so a post without comment_count shows "0".
     */
    public static class HomeItem extends SerializableBean {

        @SerializedName("hot_count")
        private String hotnum = "0";

        @SerializedName("comment_count")
        public String pinLunNum = "0";

        /**
         * Any nonzero value counts as recommended in isTuiJian, not just 1.
         */
        @SerializedName("is_recommend")
        public int isTuijian = 0;
        /**
         * Any nonzero value counts as reposted in isZhuanZai.
         */
        @SerializedName("is_repost")
        public int isZhuanZai = 0;
        /**
         * 1-没关注， 2-已关注
         */
        public int follow_states = 1;
        public LoginInfo create_name;
        /**
         * Only 1 makes isLike or isRecom true; any other value, including 2, reads as false.
         */
        public int is_like;
        public int is_recom;

        public String address;
        public LoginInfo recommend;
        public LoginInfo repost;
        /**
         * A value of 1 lets can_delete return true even for another user's post.
         */
        public int is_delete;
        /**
         * Only 1 makes isReport true.
         */
        public int is_report;
        public LoginInfo uname;
        public Repost_Feed repost_feed;
        public List<PinLun> feed_comment;
        @SerializedName("addtime")
        private String time;
        private String img;
        public String uid;
        public int lineCount = 0;
        public String getFeed_lable() {
            return feed_lable;
        }

        public void setFeed_lable(String feed_lable) {
            this.feed_lable = feed_lable;
        }

        /**
         * Defaults to empty, so getFeed_lable returns "" rather than null when the JSON has no
         * feed_lable.
         */
        public String feed_lable = "";
        public String feed_row_id = "";
        @SerializedName("feed_content")
        private String content;
        private String feed_title;
        /**
         * Defaults to 2, which getType maps to 0.
         */
        private int style = 2;
        /**
         * Each image keeps its own width and height strings, used by Img.scal.
         */
        private List<Img> image_path;
        public List<String> lable_arr;

        public boolean can_delete() {
            // True when the server flag is_delete is 1, or when the post uid equals the logged-in
            // user's id from Config. The id check runs only when the flag is not 1.
            return is_delete == 1 || Config.getLoginInfo().getId().equals(uid);
        }

        public void setIs_delete(int is_delete) {
            this.is_delete = is_delete;
        }

        public boolean isReport() {
            return is_report == 1;
        }

        public void setIs_report(int is_report) {
            this.is_report = is_report;
        }

        public boolean isRecom() {
            return is_recom == 1;
        }

        public boolean isLike() {
            return is_like == 1;
        }

        public String getSharedContent() {
            // Falls back in order: content, then feed_title, then a fixed text, with
            // EmptyDeal.isEmpy deciding each step. A post with empty content and the title "Hi"
            // shares "Hi".
            return EmptyDeal.isEmpy(content) ? EmptyDeal.isEmpy(feed_title) ? "来自传道的分享" : feed_title : content;
        }

        public String getFeed_title() {
            return feed_title;
        }

        public String getUid() {
            return uid;
        }

        public boolean hasRepostContent() {
            // Needs both a repost_feed object and non-empty text from it. Repost_Feed.content
            // decides which field counts.
            return repost_feed != null && !repost_feed.isEmpty();
        }

        public String getAddress() {
            return address;
        }

        public String getPinLunNum() {
            return pinLunNum;
        }

        public void setPinLunNum(String pinLunNum) {
            this.pinLunNum = pinLunNum;
        }

        public List<Img> getImgs() {
            // Returns the same list as getImage_path, or null when the JSON had no image_path.
            return image_path;
        }

        public List<String> getLabs() {
            return lable_arr;
        }

        public boolean isZhuanZai() {
            // True for any nonzero isZhuanZai, such as 1 or 2.
            return isZhuanZai != 0;
        }

        public boolean isTuiJian() {
            return isTuijian != 0;
        }

        public boolean isGuanZhu() {
            // Counts as followed when follow_states is 2 or the post uid is the logged-in user's
            // id, so a user's own posts always read as followed.
            return follow_states == 2 || Config.getLoginInfo().getId().equals(uid);
        }

        // styles below 2 count as style 2, so the result starts at 0
        public int getType() {
            // Worked values: style 0 or 1 gives 0, the default 2 gives 0, and style 4 gives 2.
            return (style <= 1 ? 2 : style) - 2;

        }


        /**
         * One image whose size is held as strings. width() and height() convert them with
         * Utils.valueOf, passing 0.0F as the second argument.
         */
        public static class Img extends SerializableBean {
            private String height, width;

            private String image;

            public String getImg() {
                return image;
            }

            @Override
            public String toString() {
                return image;
            }

            public float width() {
                return Utils.valueOf(width, 0.0F);
            }

            public float height() {
                return Utils.valueOf(height, 0.0F);
            }

            public float scal() {
                // Height over width: if the sizes convert to 600 and 400, this gives 1.5. A width
                // of 0 gives infinity or NaN, because float division does not throw.
                return height() / width();
            }
        }

        public HomeItem() {
        }

        /**
         * Fills image, time, content and hot count, and starts lable_arr as a new list with one
         * fixed label. Every other field keeps its default.
         */
        public HomeItem(String id, String name, String userimg, String img, String time, String connet, String labs, String hot, String hotnum) {

            this.img = img;
            this.time = time;
            this.content = connet;

            this.hotnum = hotnum;
            lable_arr = new ArrayList<String>();
            lable_arr.add("鸡汤");

        }

        /**
         * One comment on a post. Ids and names are strings, and getPid and isReply treat "0"
         * specially. addtime is held as a long.
         */
        public static class PinLun extends SerializableBean {
            private String to_uid, from_uid, content, uid, icon, pid, to_uid_name, from_uid_name, feed_id;

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            private long addtime;

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setAddtime(long addtime) {
                this.addtime = addtime;
            }

            public void setAddtime(String addtime) {
                // Uses Long.parseLong, so a null or non-numeric string throws
                // NumberFormatException and leaves addtime unchanged.
                this.addtime = Long.parseLong(addtime);
            }

            /**
             * Has no setter here, so it stays 0 unless filled from JSON.
             */
            private int storey;

            public void setPid(String pid) {
                this.pid = pid;
            }

            public String getFeed_id() {
                return feed_id;
            }

            public void setFeed_id(String feed_id) {
                this.feed_id = feed_id;
            }

            /**
             * Builds a comment from sender and receiver ids and names; pid, uid, addtime and
             * storey stay unset.
             */
            public PinLun(String from_uid, String to_uid, String from_uid_name, String to_uid_name, String content) {
                this.from_uid = from_uid;
                this.to_uid = to_uid;
                this.from_uid_name = from_uid_name;
                this.to_uid_name = to_uid_name;
                this.content = content;
            }

            public String getPid() {//评论上级id
                // When pid is "0" this returns the comment's own id from SerializableBean.getId
                // instead. A null pid is returned as null.
                return "0".equals(pid) ? getId() : pid;
            }

            public long getAddtime() {
                return addtime;
            }

            public int getStorey() {
                return storey;
            }

            public boolean isReply() {
                // True only when to_uid is set and is not "0". The null check can come second
                // because "0".equals(null) returns false instead of throwing.
                return !"0".equals(to_uid) && to_uid != null;
            }

            /**
             * Sets names and content only, so the ids stay null and isReply returns false for
             * comments built this way.
             */
            public PinLun(String from_name, String to_name, String content) {
                this.from_uid_name = from_name;
                this.to_uid_name = to_name;
                this.content = content;
            }

            public String getFrom_id() {
                return from_uid;
            }

            public String getFrom_name() {
                return from_uid_name;
            }

            public String getTo_id() {
                return to_uid;
            }

            public String getTo_name() {
                return to_uid_name;
            }

            public String getContent() {
                return content;
            }
        }

        public String getHotnum() {
            return hotnum;
        }


        /**
         * The original post inside a repost: its id, author uid, title and content.
         */
        public static class Repost_Feed extends SerializableBean {
            public String feed_id, feed_uid, feed_title, feed_content;

            public boolean isEmpty() {
                // True when content() is empty, so an empty but non-null feed_content makes this
                // true even if feed_title has text.
                return EmptyDeal.isEmpy(content());
            }

            public String content() {
                // Uses feed_title only when feed_content is null; an empty feed_content is
                // returned as it is.
                return feed_content == null ? feed_title : feed_content;
            }
        }

        /**
         * Label as an id and text pair in package-private fields; it can be serialized.
         */
        public static class LabBean implements Serializable {

            String lab_id;

            public String getLab_id() {
                return lab_id;
            }

            public void setLab_id(String lab_id) {
                this.lab_id = lab_id;
            }

            public String getLab_txt() {
                return lab_txt;
            }

            public void setLab_txt(String lab_txt) {
                this.lab_txt = lab_txt;
            }

            String lab_txt;

        }

        public String getName() {
            // Returns an empty string rather than null when uname is absent.
            return uname != null ? uname.getNickname() : "";
        }

        public String getUserimg() {
            // Returns null when uname is absent, unlike getName.
            return uname != null ? uname.getImg_head() : null;
        }


        public String getImg() {
            return img;
        }

        public String getTime() {
            return time;
        }

        public String getConnet() {
            // Reads the same field as getContent.
            return content;
        }

        public List<Img> getImage_path() {
            return image_path;
        }

        public void setImage_path(List<Img> image_path) {
            this.image_path = image_path;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getIsTuijian() {
            return isTuijian;
        }

        public void setIsTuijian(int isTuijian) {
            this.isTuijian = isTuijian;
        }

        public int getIsZhuanZai() {
            return isZhuanZai;
        }

        public void setIsZhuanZai(int isZhuanZai) {
            this.isZhuanZai = isZhuanZai;
        }

        public LoginInfo getUname() {
            return uname;
        }

        public void setUname(LoginInfo uname) {
            this.uname = uname;
        }

        public LoginInfo getCreate_name() {
            return create_name;
        }

        public void setCreate_name(LoginInfo create_name) {
            this.create_name = create_name;
        }

        public int getIs_like() {
            return is_like;
        }

        public void setIs_like(int is_like) {
            this.is_like = is_like;
        }

        public int getIs_recom() {
            return is_recom;
        }

        public void setIs_recom(int is_recom) {
            this.is_recom = is_recom;
        }

        public int getFollow_states() {
            return follow_states;
        }

        public void setFollow_states(int follow_states) {
            this.follow_states = follow_states;
        }

        public int getLineCount() {
            return lineCount;
        }

        public void setLineCount(int lineCount) {
            this.lineCount = lineCount;
        }

        public String getFeed_row_id() {
            return feed_row_id;
        }

        public void setFeed_row_id(String feed_row_id) {
            this.feed_row_id = feed_row_id;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public List<String> getLable_arr() {
            return lable_arr;
        }

        public void setLable_arr(List<String> lable_arr) {
            this.lable_arr = lable_arr;
        }

        public List<PinLun> getFeed_comment() {
            return feed_comment;
        }

        public void setFeed_comment(List<PinLun> feed_comment) {
            this.feed_comment = feed_comment;
        }

        public LoginInfo getRepost() {
            return repost;
        }

        public void setRepost(LoginInfo repost) {
            this.repost = repost;
        }

        public Repost_Feed getRepost_feed() {
            return repost_feed;
        }

        public void setRepost_feed(Repost_Feed repost_feed) {
            this.repost_feed = repost_feed;
        }

        public LoginInfo getRecommend() {
            return recommend;
        }

        public void setRecommend(LoginInfo recommend) {
            this.recommend = recommend;
        }

        public int getIs_delete() {
            return is_delete;
        }

        public int getIs_report() {
            return is_report;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setFeed_title(String feed_title) {
            this.feed_title = feed_title;
        }

        public void setHotnum(String hotnum) {
            this.hotnum = hotnum;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
