/*
 * Rebuilds its children from a TagAdapter whenever the adapter reports a change, and uses
 * FlowLayout's maxLines to limit the number of rows. setAdapter moves the adapter's listener to
 * this view and rebuilds right away.
 */
package com.obritor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签流式布局, 标签由 TagAdapter 提供
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {
    private static final int LIMIT_LINES = 2;
    private TagAdapter mTagAdapter;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true 时最多显示两行
     */
    public void setHasLimitLine(boolean hasLimitLine) {
        maxLines = hasLimitLine ? LIMIT_LINES : 0;
        requestLayout();
    }

    public void setAdapter(TagAdapter adapter) {
        if (mTagAdapter != null) {
            // Detaching the old adapter stops its later notifyDataChanged calls from rebuilding
            // this view's tags.
            mTagAdapter.setOnDataChangedListener(null);
        }
        mTagAdapter = adapter;
        if (adapter != null) {
            adapter.setOnDataChangedListener(this);
        }
        onChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onChanged() {
        // Every change removes all tag views and asks the adapter for new ones, so no views are
        // reused.
        removeAllViews();
        if (mTagAdapter == null) {
            return;
        }
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            addView(mTagAdapter.getView(this, i, mTagAdapter.getItem(i)));
        }
    }
}
