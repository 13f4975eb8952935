/*
 * A pull-to-refresh wrapper around a SwipeMenuListView, refreshed by a vertical pull.
 * createRefreshableView builds the inner list and adds a blank header view to it before handing it
 * over.
 */
package com.obritor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 可下拉刷新、行可侧滑出菜单的列表; 列表带一个空的 header, 行号从 1 开始
 */
public class SwipePullReshListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

    public SwipePullReshListView(Context context) {
        super(context);
    }

    public SwipePullReshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        // The XML attributes given to this wrapper are passed on to the inner list as well.
        SwipeMenuListView listView = new SwipeMenuListView(context, attrs);
        listView.addHeaderView(new View(context));
        return listView;
    }
}
