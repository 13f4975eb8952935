/** Stand-in for the AMap map SDK (com.amap.api.maps.model.animation): a marker animation with duration, interpolator and listener. */
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

import com.amap.api.maps.model.LatLng;

public abstract class Animation {
    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private Interpolator interpolator;
    private long duration = 250;
    private AnimationListener listener;

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public long getDuration() {
        return duration;
    }

    public AnimationListener getListener() {
        return listener;
    }

    /** Share of the way to the end value where the interpolator leaves the marker. */
    public float endFraction() {
        // Only the interpolator's value at 1 is used here, unlike the AMap SDK, which samples the
        // interpolator over the whole run of the animation.
        return interpolator == null ? 1f : interpolator.getInterpolation(1f);
    }

    /** Map point a translation heads for, or null. */
    public LatLng target() {
        return null;
    }

    /** Scale {x, y} the marker ends at, or null. */
    public float[] endScale() {
        return null;
    }
}
