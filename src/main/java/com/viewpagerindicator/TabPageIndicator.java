/*
 * A horizontal scroll view with only the two standard constructors, plus a nested callback type
 * whose scrollChanged takes the new and old left and top scroll offsets.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TabPageIndicator extends HorizontalScrollView {

    public TabPageIndicator(Context context) {
        super(context);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface onScrollChangeLinstener {
        void scrollChanged(int l, int t, int oldl, int oldt);
    }
}
