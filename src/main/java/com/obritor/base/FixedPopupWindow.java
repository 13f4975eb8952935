/*
 * Changes only the drop-down height, and only on API 24 and later; on older versions PopupWindow
 * behaves as usual.
 */
package com.obritor.base;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A full-height popup shown as a drop-down: from Android 7 on, it would cover the anchor, so its
 * height is cut to the space below the anchor.
 */
public class FixedPopupWindow extends PopupWindow {

    public FixedPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * The shorter forms of showAsDropDown end up here too.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // The space from the anchor's visible bottom edge to the screen bottom, e.g. 1920 -
            // 300 = 1620 px, replaces the height given to the constructor.
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }
}
