/*
 * Holds a single read-only keywords string.
 */
package com.obritor.bean;

public class TagMarkBean {
    private String keywords;

    public String getKeywords() {
        return keywords;
    }
}
