/*
 * Wraps GestureDetector so that a subclass only has to implement onDoubleClick. The constructor
 * attaches a touch listener that feeds every event of target to a detector, with this object as
 * its listener.
 */
package com.obritor.support.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureUtils {

    /**
     * Watches target for a double tap.
     */
    public abstract static class DoubleClickListener extends GestureDetector.SimpleOnGestureListener {

        public DoubleClickListener(View target) {
            if (target == null)
                return;
            final GestureDetector detector = new GestureDetector(target.getContext(), this);
            target.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detector.onTouchEvent(event);
                    // Returning true consumes every touch, so target's own click and long-click
                    // listeners no longer fire.
                    return true;
                }
            });
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return onDoubleClick();
        }

        public abstract boolean onDoubleClick();
    }
}
