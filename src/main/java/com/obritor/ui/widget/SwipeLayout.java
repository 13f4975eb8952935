/*
 * A swipe-to-reveal container. The last child slides left through translationX to uncover the
 * first child, which onLayout pins to the right edge. onInterceptTouchEvent and onTouchEvent share
 * downX, downY, startOffset and dragging, so a horizontal drag that starts over child views is
 * taken over. Every offset change goes through setOffset, which clamps the offset, works out the
 * status and calls the listener. On release, moveTo snaps the row open or closed with a
 * ValueAnimator, and a new touch cancels that animation.
 */
package com.obritor.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑删除的列表行: 第一个子 View 是右侧的按钮区, 最后一个子 View 是内容;
 * 内容向左滑动露出按钮区
 */
public class SwipeLayout extends FrameLayout {

    public interface OnDragStateChangeListener {
        void onStartOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onDragging();

        void onClose(SwipeLayout layout);
    }

    private enum Status {CLOSE, OPEN, DRAGGING}

    /**
     * Set only in setOffset, from the offset: 0 is CLOSE, the full negative range is OPEN, and
     * anything in between is DRAGGING.
     */
    private Status status = Status.CLOSE;
    private OnDragStateChangeListener listener;
    private final int touchSlop;
    /**
     * startOffset is the front view's offset when the finger went down. Moves are applied relative
     * to it, so a drag can start from the open position.
     */
    private float downX, downY, startOffset;
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragStateChangeListener(OnDragStateChangeListener listener) {
        this.listener = listener;
    }

    private View getFrontView() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * The reveal distance is the first child's current width. With fewer than two children it is 0
     * and nothing can slide.
     */
    private int getRange() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) {
            return;
        }
        // 按钮区贴在右边, 被内容盖住
        View back = getChildAt(0);
        int w = back.getMeasuredWidth();
        // The back view keeps the vertical position FrameLayout gave it and is moved only
        // horizontally. It is drawn under the front view because earlier children are drawn first.
        back.layout(getWidth() - w, back.getTop(), getWidth(), back.getBottom());
        // Reapplies the open offset after layout, so an open row stays open when it is laid out
        // again, for example at a new width.
        if (status == Status.OPEN) {
            getFrontView().setTranslationX(-w);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag is claimed only once horizontal travel passes the touch slop and is
                // larger than vertical travel, so a parent list can still scroll vertically. Once
                // the drag is claimed, the parent is asked not to intercept.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the children, and it then arrives
        // in onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Consuming ACTION_DOWN is needed to receive the moves that follow when no child
                // took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Example: open at -120 with a range of 120, a rightward move of 50 gives -70,
                    // which leaves the row DRAGGING.
                    setOffset(startOffset + dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // With a 120 px range, a release at -61 opens the row and a release at -60
                    // closes it.
                    dragging = false;
                    // 拉开超过一半则打开, 否则关闭
                    if (-getFrontView().getTranslationX() > getRange() / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                return true;
        }
        return true;
    }

    private void onDown(MotionEvent ev) {
        // A new touch stops any snap animation, so the finger takes over from the current offset.
        if (animator != null) {
            animator.cancel();
        }
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        startOffset = getChildCount() < 2 ? 0 : getFrontView().getTranslationX();
    }

    private void setOffset(float offset) {
        int range = getRange();
        // Clamped to [-range, 0], so the front view never moves right of its rest position or
        // further left than the back view's width.
        offset = Math.max(-range, Math.min(0, offset));
        getFrontView().setTranslationX(offset);
        Status last = status;
        status = offset == 0 ? Status.CLOSE : (offset == -range ? Status.OPEN : Status.DRAGGING);
        if (listener == null) {
            return;
        }
        // onStartOpen and onStartClose fire only on the first step away from a resting state.
        // onDragging fires on every in-between step, including each animation frame.
        if (status == Status.DRAGGING) {
            if (last == Status.CLOSE) {
                listener.onStartOpen(this);
            } else if (last == Status.OPEN) {
                listener.onStartClose(this);
            }
            listener.onDragging();
        } else if (status != last) {
            if (status == Status.OPEN) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    private void open(boolean smooth) {
        moveTo(-getRange(), smooth);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    private void moveTo(float target, boolean smooth) {
        if (getChildCount() < 2) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Without animation the offset jumps straight to the target, and the listener is still
        // called.
        if (!smooth) {
            setOffset(target);
            return;
        }
        // Animating from the current offset keeps the snap smooth after a release mid-drag. Each
        // frame goes through setOffset, so clamping and status changes apply to the animation too.
        animator = ValueAnimator.ofFloat(getFrontView().getTranslationX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
