/*
 * Holds one nearby shop entry: address, description, distance as a string, name, member id and
 * head image.
 */
package com.obritor.bean;

public class Me_Near {
    public String detailed_address;
    public String shop_content;
    public String distance;
    public String store_name;
    public String member_id;
    public String head_img;
    
}
