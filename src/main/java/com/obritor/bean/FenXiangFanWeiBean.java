/*
 * Holds one selectable option: a title, an int value and a checked flag.
 */
package com.obritor.bean;

public class FenXiangFanWeiBean {
    public String title;
    public boolean ischecked;
    public int value;
}
