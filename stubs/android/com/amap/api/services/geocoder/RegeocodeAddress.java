/** Stand-in for the AMap search SDK (com.amap.api.services.geocoder): the address found for a point and the places around it. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    String formatAddress;
    String district = "";
    String neighborhood = "";
    StreetNumber streetNumber = new StreetNumber("");
    final List<PoiItem> pois = new ArrayList<>();
    final List<String> roads = new ArrayList<>();

    /** Null when the point lies outside every known area. */
    public String getFormatAddress() {
        return formatAddress;
    }

    public String getDistrict() {
        return district;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public List<String> getRoads() {
        return roads;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
