/*
 * Holds coordinates as doubles plus address and city text, all set once by the constructor. There
 * are no setters, so a new location needs a new instance.
 */
package com.obritor.bean;

public class MemberLocation {
    private double lat;
    private double lon;
    private String address;
    private String city;

    public MemberLocation(double lat, double lon, String address, String city) {
        this.lat = lat;
        this.lon = lon;
        this.address = address;
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getAddress() {
        return address;
    }
}
