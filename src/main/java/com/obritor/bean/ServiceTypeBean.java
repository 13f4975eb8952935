/*
 * A titled option; checked is the only field that can change here, and it starts as false.
 */
package com.obritor.bean;

import com.obritor.home.SerializableBean;

public class ServiceTypeBean extends SerializableBean {
    private String title;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
