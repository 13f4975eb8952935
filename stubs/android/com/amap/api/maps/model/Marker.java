/** Stand-in for the AMap map SDK (com.amap.api.maps.model): a marker on the map, at a map point or fixed at screen pixels. */
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.animation.Animation;

public class Marker {
    private final MarkerOptions options;
    private final Projection projection;
    private final View mapView;
    private LatLng position;
    private Point pixels;
    private float scaleX = 1f, scaleY = 1f;
    private Animation animation;
    private Drawable drawable;

    public Marker(MarkerOptions options, Projection projection, View mapView) {
        this.options = options;
        this.projection = projection;
        this.mapView = mapView;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return pixels != null ? projection.fromScreenLocation(pixels) : position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
        pixels = null;
        mapView.invalidate();
    }

    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
        mapView.invalidate();
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /**
     * The marker jumps to the animation's end state once the duration has passed, with no frames
     * in between, and the start callback is posted rather than called at once; the AMap SDK moves
     * or scales the marker gradually over the duration.
     */
    public void startAnimation() {
        final Animation a = animation;
        if (a == null) {
            return;
        }
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (a.getListener() != null) {
                    a.getListener().onAnimationStart();
                }
            }
        });
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                float[] scale = a.endScale();
                if (scale != null) {
                    scaleX = scale[0];
                    scaleY = scale[1];
                }
                LatLng target = a.target();
                if (target != null) {
                    float f = a.endFraction();
                    Point from = pixels != null ? pixels : projection.toScreenLocation(position);
                    Point to = projection.toScreenLocation(target);
                    Point end = new Point(Math.round(from.x + (to.x - from.x) * f), Math.round(from.y + (to.y - from.y) * f));
                    if (pixels != null) {
                        pixels = end;
                    } else {
                        position = projection.fromScreenLocation(end);
                    }
                }
                mapView.invalidate();
                if (a.getListener() != null) {
                    a.getListener().onAnimationEnd();
                }
            }
        }, a.getDuration());
    }

    /** Draws the icon with its anchor on the map point (used by MapView). */
    public void draw(Canvas canvas) {
        if (options.icon == null) {
            return;
        }
        if (drawable == null) {
            drawable = options.icon.getDrawable(mapView.getContext());
        }
        LatLng at = getPosition();
        if (drawable == null || at == null) {
            return;
        }
        Point p = pixels != null ? pixels : projection.toScreenLocation(at);
        int w = Math.round(Math.max(drawable.getIntrinsicWidth(), 1) * scaleX);
        int h = Math.round(Math.max(drawable.getIntrinsicHeight(), 1) * scaleY);
        int left = Math.round(p.x - options.anchorU * w);
        int top = Math.round(p.y - options.anchorV * h);
        drawable.setBounds(left, top, left + w, top + h);
        drawable.draw(canvas);
    }
}
