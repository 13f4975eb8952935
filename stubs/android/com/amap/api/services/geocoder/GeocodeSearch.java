/** Stand-in for the AMap search SDK (com.amap.api.services.geocoder): reverse geocoding over the stand-in's place table, answered on the main thread. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceTable;

import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    /** How far from a known place a point still gets that place's city and district. */
    static final double AREA_RADIUS = 30000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Always reports CODE_AMAP_SUCCESS, even when no place is near; the AMap SDK
                    // asks its servers and can answer with an error code.
                    listener.onRegeocodeSearched(new RegeocodeResult(query, lookUp(query)), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private static RegeocodeAddress lookUp(RegeocodeQuery query) {
        RegeocodeAddress address = new RegeocodeAddress();
        List<PlaceTable.Place> area = PlaceTable.near(query.getPoint(), AREA_RADIUS);
        if (area.isEmpty()) {
            return address;
        }
        PlaceTable.Place nearest = area.get(0);
        address.district = nearest.district;
        address.formatAddress = nearest.area();
        for (PlaceTable.Place p : PlaceTable.near(query.getPoint(), query.radius)) {
            address.pois.add(p.toPoiItem());
            if (!address.roads.contains(p.street)) {
                address.roads.add(p.street);
            }
            if (p == nearest) {
                address.formatAddress = nearest.address();
                address.streetNumber = new StreetNumber(nearest.street);
                address.neighborhood = nearest.name;
            }
        }
        return address;
    }
}
