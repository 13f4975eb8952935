/** Stand-in for the AMap map SDK (com.amap.api.maps.model): a marker icon, a drawable resource or a coloured default pin. */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class BitmapDescriptor {
    final int resId;
    final float hue;

    BitmapDescriptor(int resId, float hue) {
        this.resId = resId;
        this.hue = hue;
    }

    public Drawable getDrawable(Context context) {
        if (resId != 0) {
            try {
                return context.getResources().getDrawable(resId);
            } catch (RuntimeException e) {
                return null;
            }
        }
        // The default marker is a plain coloured circle, not the real SDK's pin image.
        GradientDrawable pin = new GradientDrawable();
        pin.setShape(GradientDrawable.OVAL);
        pin.setColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        pin.setSize(40, 40);
        return pin;
    }
}
