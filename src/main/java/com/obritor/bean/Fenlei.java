package com.obritor.bean;

import com.obritor.home.SerializableBean;

/**
 * A category entry whose toString returns its title, which may be null, so it shows as that title
 * wherever toString is used.
 */
public class Fenlei extends SerializableBean {
    private String title;
    public String is_display;
    public String category_id;

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
