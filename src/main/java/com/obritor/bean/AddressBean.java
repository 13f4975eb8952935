/*
 * Holds one address choice: its area, detailed text, latitude and longitude, and a checked flag.
 */
package com.obritor.bean;

public class AddressBean {
    public String area;
    public String detail_address;
    public double latitude;
    public double longitude;
    public boolean ischecked;
}
