/** Stand-in for the AMap map SDK (com.amap.api.maps): converts between map points and view pixels (Web Mercator, 256 px tiles). */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    static double worldX(double lng, double size) {
        return (lng + 180) / 360 * size;
    }

    static double worldY(double lat, double size) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
    }

    static LatLng fromWorld(double x, double y, double size) {
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    public Point toScreenLocation(LatLng latLng) {
        double size = map.worldSize();
        LatLng c = map.target;
        // Screen positions ignore rotation and tilt, which the real projection takes into account,
        // because this map has neither.
        double x = worldX(latLng.longitude, size) - worldX(c.longitude, size) + map.view.getWidth() / 2.0;
        double y = worldY(latLng.latitude, size) - worldY(c.latitude, size) + map.view.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = map.worldSize();
        LatLng c = map.target;
        double x = worldX(c.longitude, size) + point.x - map.view.getWidth() / 2.0;
        double y = worldY(c.latitude, size) + point.y - map.view.getHeight() / 2.0;
        return fromWorld(x, y, size);
    }
}
