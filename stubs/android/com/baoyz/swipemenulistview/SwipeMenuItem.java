/** Stand-in for the swipe menu list library (com.baoyz.swipemenulistview): one button of a row's swipe menu. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    String title;
    int titleColor = Color.WHITE;
    Drawable background;
    int width;

    public SwipeMenuItem(Context context) {
        width = Math.round(60 * context.getResources().getDisplayMetrics().density);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
