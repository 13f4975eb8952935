/*
 * setViewPager stores the dot count and listens to the pager; onPageSelected only calls
 * invalidate, and onDraw reads getCurrentItem itself. The size comes from count, radius and gap,
 * and the row of dots is centred in the padded area.
 */
package com.obritor.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page, the current one filled white. The pager may loop, so its position is taken
 * modulo count.
 */
public class CirclePageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    /**
     * Supplied by the caller rather than read from the adapter, so a looping adapter with more
     * virtual pages still gets its real dot count.
     */
    private int count;
    private ViewPager viewPager;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
    }

    public void setViewPager(int count, ViewPager viewPager) {
        // Detaching from the previous pager keeps it from invalidating this view after a rebind.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.count = count;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With density 2, count 3 and no padding: 3*12 + 2*12 + 1 = 61 px; the extra 1 offsets
        // truncation by the int cast.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0 || viewPager == null) {
            return;
        }
        // Item 7 with count 3 lights dot 1.
        int current = viewPager.getCurrentItem() % count;
        float total = count * 2 * radius + (count - 1) * gap;
        // x is the first dot's centre, hence + radius; width 100 with total 60 gives 20 + 6 = 26.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
