/** Stand-in for the AMap map SDK (com.amap.api.maps.model.animation): moves a marker towards a map point. */
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation extends Animation {
    private final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }

    @Override
    public LatLng target() {
        return target;
    }
}
