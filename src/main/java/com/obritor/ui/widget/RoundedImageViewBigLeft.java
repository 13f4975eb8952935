/*
 * Image view that clips its drawing to a rectangle whose corners are rounded one by one. rids
 * holds four x/y radius pairs, in the order top-left, top-right, bottom-right, bottom-left. By
 * default only the top-left corner is rounded, by 50px.
 */
package com.obritor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageViewBigLeft extends ImageView{

    public RoundedImageViewBigLeft(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public RoundedImageViewBigLeft(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public RoundedImageViewBigLeft(Context context){
        super(context);
    }

    private float[] rids = {50, 50, 0, 0, 0, 0, 0, 0};

    /**
     * true gives a square top-left corner with the other three rounded; false gives a square
     * top-right corner instead. invalidate redraws with the new radii.
     */
    public void setRect( boolean leftTop ){
        if(leftTop){
            rids = new float[]{0, 0, 50, 50, 50, 50, 50, 50};
        } else{
            rids = new float[]{50, 50, 0, 0, 50, 50, 50, 50};
        }
        invalidate();
    }

    @Override
    protected void onDraw( Canvas canvas ){
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        /**
         * 向path中添加圆角矩形，8个float共同决定四个角的形状，每两个为一组分别代表x,y方向上的radii
         */
        path.addRoundRect(new RectF(0, 0, w, h), rids, Path.Direction.CW);
        // 抗锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The clip is applied before super.onDraw, so the drawable itself is cut to the rounded
        // shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
