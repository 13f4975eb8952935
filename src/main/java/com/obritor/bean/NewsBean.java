/*
 * Read-only news item with img, title, descript, add_time and username strings. The class has no
 * setters, so each getter returns null until a value is stored.
 */
package com.obritor.bean;

import com.obritor.home.SerializableBean;

public class NewsBean extends SerializableBean {
    private String img;
    private String title;
    private String descript;
    private String add_time;
    private String username;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getDescript() {
        return descript;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getUsername() {
        return username;
    }
}
