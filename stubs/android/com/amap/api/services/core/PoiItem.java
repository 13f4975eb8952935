/** Stand-in for the AMap search SDK (com.amap.api.services.core): a place found by a search. */
package com.amap.api.services.core;

public class PoiItem {
    /**
     * This stub keeps the id but gives it no getter, unlike the real AMap PoiItem, which returns
     * it from getPoiId.
     */
    private final String id;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    String provinceName = "";
    String cityName = "";
    String adName = "";

    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        this.id = id;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }
}
