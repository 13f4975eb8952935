/*
 * Holds one article: like and comment counts as strings, ids, time, type, body text and a list of
 * strings in data.
 */
package com.obritor.bean;

import java.util.List;

public class ArticleDetails {
    public String digg_count;
    public String comment_count;
    public String id;
    public String add_time;
    public String type;
    public List<String> data;
    public String uid;
    public String content;
}
