/*
 * scrollTask reschedules itself on the view's handler every interval, and startAutoScroll,
 * dispatchTouchEvent and the attach callbacks are the only places that post or remove it.
 * isAutoScroll records that scrolling was requested, while touchPaused marks a pause caused by a
 * touch, so lifting the finger or reattaching can resume the loop.
 */
package com.obritor.support.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every interval once startAutoScroll is called, and back
 * to the first page after the last. A touch pauses it until the finger is lifted. With
 * SLIDE_BORDER_MODE_TO_PARENT, a drag past the first or last page is left to the parent.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int SLIDE_BORDER_MODE_TO_PARENT = 1;

    private long interval = 1500;
    private int slideBorderMode;
    private boolean isAutoScroll;
    private boolean touchPaused;
    /**
     * Set on each ACTION_DOWN so MOVE events can tell the drag direction from the sign of
     * ev.getX() - downX.
     */
    private float downX;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // With 3 pages and page 2 showing, next is 3, so it jumps to page 0 without smooth
                // scrolling.
                setCurrentItem(next < adapter.getCount() ? next : 0, next < adapter.getCount());
            }
            // Reposts even with no adapter or a single page, so the loop keeps running until its
            // callbacks are removed.
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing first keeps repeated calls from stacking several loops.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            if (isAutoScroll) {
                touchPaused = true;
                removeCallbacks(scrollTask);
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchPaused) {
            touchPaused = false;
            startAutoScroll();
        }
        if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && action == MotionEvent.ACTION_MOVE && getAdapter() != null) {
            int current = getCurrentItem();
            int count = getAdapter().getCount();
            float dx = ev.getX() - downX;
            // dx > 0 on the first page, or dx < 0 on the last, drags toward a page that does not
            // exist, so the parent is allowed to intercept.
            if ((current == 0 && dx > 0) || (current == count - 1 && dx < 0)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only a scroll that was started and is not held by a touch.
        if (isAutoScroll && !touchPaused) {
            startAutoScroll();
        }
    }
}
