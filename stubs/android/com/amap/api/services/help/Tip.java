/** Stand-in for the AMap search SDK (com.amap.api.services.help): one input suggestion. */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private final String poiId;
    private final LatLonPoint point;
    private final String name;
    private final String district;

    Tip(String poiId, LatLonPoint point, String name, String district) {
        this.poiId = poiId;
        this.point = point;
        this.name = name;
        this.district = district;
    }

    public String getPoiID() {
        return poiId;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }
}
