/*
 * binders are the steps in order, and step is the index being shown; next advances it, attaching
 * GuideView to container on the first step and removing it after the last. GuideView paints the
 * mask as an even-odd path with a hole over the bound view, and it consumes every touch. On
 * ACTION_UP it recomputes the hole and calls onTouched: with a listener set, touches are only
 * reported and the listener must call next to advance, while without one any tap advances.
 */
package com.obritor.ui.nav;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次使用引导: 在 container 上盖一层半透明遮罩, 逐步高亮绑定的 View 并显示提示图片。
 * 每步显示后回调 onStep, 触摸回调 onBoundViewTouched / onBackgroundTouched, 最后一步之后移除遮罩并回调 onEnd。
 */
public class UserGuide {

    public interface UserGuideListener {
        void onStep(int step);

        void onBoundViewTouched(View view, PointF screenPoint, PointF viewPoint);

        void onEnd();

        void onBackgroundTouched();
    }

    private final FrameLayout container;
    private final GuideView guideView;
    private final List<GuideBinder> binders = new ArrayList<>();
    private UserGuideListener listener;
    /**
     * -1 before the first step; binders.size() once the guide has ended.
     */
    private int step = -1;

    public UserGuide(Context context, FrameLayout container) {
        this.container = container;
        guideView = new GuideView(context);
    }

    public void setUserGuideListener(UserGuideListener listener) {
        this.listener = listener;
    }

    public void add(GuideBinder binder) {
        binders.add(binder);
    }

    public void next() {
        // After the end, further calls return here, so onEnd fires once.
        if (step >= binders.size()) {
            return;
        }
        step++;
        // A null container ends the guide on the first call.
        if (container == null || step >= binders.size()) {
            step = binders.size();
            if (guideView.getParent() != null) {
                ((ViewGroup) guideView.getParent()).removeView(guideView);
            }
            if (listener != null) {
                listener.onEnd();
            }
            return;
        }
        if (guideView.getParent() == null) {
            container.addView(guideView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        guideView.show(binders.get(step));
        if (listener != null) {
            listener.onStep(step);
        }
    }

    private void onTouched(MotionEvent event) {
        GuideBinder binder = guideView.binder;
        RectF hole = guideView.hole;
        // An empty hole contains no point, so the tap counts as background.
        if (binder.view != null && hole.contains(event.getX(), event.getY())) {
            if (listener != null) {
                // viewPoint is relative to the hole: a tap at (150, 420) with the hole at left
                // 100, top 400 gives (50, 20).
                listener.onBoundViewTouched(binder.view, new PointF(event.getRawX(), event.getRawY()),
                        new PointF(event.getX() - hole.left, event.getY() - hole.top));
            } else {
                next();
            }
        } else if (listener != null) {
            listener.onBackgroundTouched();
        } else {
            next();
        }
    }

    private class GuideView extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final ImageView imageView;
        final RectF hole = new RectF();
        GuideBinder binder;

        GuideView(Context context) {
            this(context, null);
        }

        GuideView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // FrameLayout skips onDraw by default; the mask needs it.
            setWillNotDraw(false);
            setClickable(true);
            // An alpha of 0xb3 out of 255 leaves the mask about 70% opaque black.
            paint.setColor(0xb3000000);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(imageView);
        }

        void show(GuideBinder binder) {
            this.binder = binder;
            imageView.setImageResource(binder.img);
            imageView.setLayoutParams(new LayoutParams(binder.width, binder.height));
            requestLayout();
            invalidate();
        }

        /**
         * 绑定 View 在遮罩上的位置
         */
        private void updateHole() {
            hole.setEmpty();
            if (binder == null || binder.view == null || binder.view.getVisibility() != VISIBLE) {
                return;
            }
            int[] viewLoc = new int[2];
            int[] selfLoc = new int[2];
            binder.view.getLocationInWindow(viewLoc);
            // Subtracting the two window positions gives the view's place in this mask's
            // coordinates.
            getLocationInWindow(selfLoc);
            float left = viewLoc[0] - selfLoc[0];
            float top = viewLoc[1] - selfLoc[1];
            hole.set(left, top, left + binder.view.getWidth(), top + binder.view.getHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            updateHole();
            int w = imageView.getMeasuredWidth();
            int h = imageView.getMeasuredHeight();
            int height = bottom - top;
            // Centred horizontally, or at 0 if the image is wider than the mask.
            int x = Math.max(0, (right - left - w) / 2);
            // 高亮区在上半屏时图片放在它下面, 否则放在它上面
            int y;
            if (hole.isEmpty()) {
                y = (height - h) / 2;
            } else if (hole.centerY() < height / 2f) {
                y = (int) Math.min(hole.bottom, height - h);
            } else {
                y = (int) (hole.top - h);
            }
            // Keeps the image from starting above the mask.
            y = Math.max(0, y);
            imageView.layout(x, y, x + w, y + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Reads the target's position again at draw time.
            updateHole();
            path.reset();
            // Under even-odd filling, the hole overlaps the full rectangle and is left unpainted,
            // so the target shows through.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!hole.isEmpty()) {
                if (binder.shadowType == GuideBinder.SHADOW_CIRCLE) {
                    // Half the longer side, so an 80x40 view gets radius 40 and lies fully inside
                    // the circle.
                    float radius = Math.max(hole.width(), hole.height()) / 2;
                    path.addCircle(hole.centerX(), hole.centerY(), radius, Path.Direction.CW);
                } else {
                    path.addRect(hole, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only ACTION_UP acts; returning true for every event, DOWN included, is what keeps
            // the later events of the gesture coming here.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && binder != null) {
                updateHole();
                onTouched(event);
            }
            return true;
        }
    }
}
