/** Stand-in for the AMap map SDK (com.amap.api.maps.model.animation): scales a marker. */
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {
    private final float fromX, toX, fromY, toY;

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }

    @Override
    public float[] endScale() {
        float f = endFraction();
        return new float[]{fromX + (toX - fromX) * f, fromY + (toY - fromY) * f};
    }
}
