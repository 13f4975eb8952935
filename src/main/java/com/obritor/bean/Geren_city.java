/*
 * Holds only a read-only title on top of what SerializableBean provides.
 */
package com.obritor.bean;

import com.obritor.home.SerializableBean;

public class Geren_city extends SerializableBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
