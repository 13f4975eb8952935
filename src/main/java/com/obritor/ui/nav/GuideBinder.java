/*
 * Fluent builder whose setters return this; the package-private fields are read by UserGuide when
 * the step is shown.
 */
package com.obritor.ui.nav;

import android.view.View;

/**
 * 引导的一步: 要指向的 View、提示图片及其大小、高亮的形状
 */
public class GuideBinder {
    /**
     * 高亮区为圆形; 其他值为矩形
     */
    static final int SHADOW_CIRCLE = 3;

    /**
     * Null, or a view that is not VISIBLE, leaves no highlight and places the image in the middle.
     */
    View view;
    int img;
    /**
     * width and height become the image's layout params.
     */
    int width;
    int height;
    int shadowType;

    public static GuideBinder build() {
        return new GuideBinder();
    }

    public GuideBinder bind(View view) {
        this.view = view;
        return this;
    }

    public GuideBinder img(int img) {
        this.img = img;
        return this;
    }

    public GuideBinder size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public GuideBinder shadowType(int shadowType) {
        this.shadowType = shadowType;
        return this;
    }
}
