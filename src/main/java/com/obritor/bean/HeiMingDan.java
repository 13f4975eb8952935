/*
 * Holds one listed member: a record id, member id, nickname and head image.
 */
package com.obritor.bean;

public class HeiMingDan {
    public String id;
    public String head_img;
    public String nickname;
    public String member_id;
}
