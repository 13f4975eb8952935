/*
 * Holds one history entry as a title with its id.
 */
package com.obritor.bean;

public class HistoryBean {
    public String title;
    public String id;
}
