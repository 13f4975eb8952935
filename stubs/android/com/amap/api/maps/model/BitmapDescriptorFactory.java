/** Stand-in for the AMap map SDK (com.amap.api.maps.model): makes marker icons. */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_AZURE = 210f;

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId, 0f);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }
}
