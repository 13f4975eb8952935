/*
 * setSize reads the short side of the screen or window, builds a new instance with the design
 * short side and stores it for getInstance; getDisplayWidthValue then scales values by
 * displayWidth / designWidth.
 */
package com.obritor.ui;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 按设计稿尺寸换算到屏幕尺寸, 最近一次 setSize 的结果也供 AutoUtils 使用
 */
public class AutoSize {
    private static AutoSize instance;

    private final int designWidth;
    private final int displayWidth;

    private AutoSize(int designWidth, int displayWidth) {
        this.designWidth = designWidth;
        this.displayWidth = displayWidth;
    }

    /**
     * @param useDeviceSize true 用整个屏幕 (含状态栏、导航栏) 的尺寸, false 用应用窗口的尺寸
     */
    public static AutoSize setSize(Activity activity, boolean useDeviceSize, int designWidth, int designHeight) {
        int width;
        if (useDeviceSize) {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(size);
            // Short side, so the ratio also holds in landscape.
            width = Math.min(size.x, size.y);
        } else {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            width = Math.min(dm.widthPixels, dm.heightPixels);
        }
        // 设计稿是竖屏, 宽取短边
        instance = new AutoSize(Math.min(designWidth, designHeight), width);
        return instance;
    }

    static AutoSize getInstance() {
        return instance;
    }

    public int getDisplayWidthValue(int designValue) {
        // The long product avoids int overflow; with design 750 and display 1080, 100 maps to 144,
        // truncated toward zero.
        return (int) ((long) designValue * displayWidth / designWidth);
    }
}
