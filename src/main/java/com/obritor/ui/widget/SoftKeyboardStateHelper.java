/*
 * Listens to every global layout of a root view and infers whether the soft keyboard is showing
 * from how much taller the root view is than the window's visible frame. Listeners are called only
 * when that inferred state flips, and an open keyboard is reported with the pixel difference.
 */
package com.obritor.ui.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 根据可见区域的变化判断软键盘的弹出与收起
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    private final View activityRootView;
    /**
     * Starts false, so the first layout can only report an opened keyboard.
     */
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        // Example: a 1920 px root with a 1100 px visible frame gives 820. At density 3 the
        // threshold is 300 px, so this counts as open.
        int heightDiff = activityRootView.getRootView().getHeight() - r.height();
        // 超过 100dp 视为键盘弹出, 小于此值为状态栏等
        boolean opened = heightDiff > 100 * activityRootView.getResources().getDisplayMetrics().density;
        // Layouts that leave the state unchanged notify nobody, so a keyboard that changes height
        // while open does not report a new height.
        if (opened == isSoftKeyboardOpened) {
            return;
        }
        isSoftKeyboardOpened = opened;
        for (SoftKeyboardStateListener listener : listeners) {
            if (opened) {
                listener.onSoftKeyboardOpened(heightDiff);
            } else {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
