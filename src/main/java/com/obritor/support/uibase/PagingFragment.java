/*
 * Keeps a growing list for an AdapterView and tracks which page is being loaded. Pull gestures and
 * explicit calls set page and call the subclass's loadData. The answer comes back through
 * setDataToView, which either rebuilds the adapter or appends to mData. Every path, failures
 * included, ends by closing the pull-to-refresh spinner. The last answer is kept in lastData so
 * nextPage can tell whether another page is worth asking for.
 */
package com.obritor.support.uibase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.intf.Pagingable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Page-by-page list fragment. loadData(1) runs each time the view is made, right after initView;
 * subclasses send the page number themselves and hand each answer to setDataToView.
 */
public abstract class PagingFragment<T> extends BaseFragment implements Pagingable<T>,
        PullToRefreshBase.OnRefreshListener2 {
    protected List<T> mData;
    protected int page = 1;
    private List<T> lastData;
    private BaseAdapter mAdapter;
    private PullToRefreshBase pull;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Reset before the first request so a recreated view does not carry on from the old page
        // count, and so setDataToView replaces rather than appends.
        page = 1;
        loadData(1);
        return view;
    }

    /**
     * Page 1 replaces mData and sets a new adapter; later pages are appended.
     */
    @Override
    public BaseAdapter setDataToView(List<T> data, AdapterView view) {
        // Saved before branching because nextPage reads it; an empty answer for, say, page 4 stops
        // further pull-up loads.
        lastData = data;
        // An answer that arrives with page above 1 before any adapter exists is still handled as a
        // fresh list.
        if (page <= 1 || mData == null || mAdapter == null) {
            mData = data != null ? data : new ArrayList<T>();
            mAdapter = getAdapter(mData);
            if (view != null)
                view.setAdapter(mAdapter);
        } else {
            // Skipping data identical to mData keeps the list from being appended to itself, which
            // would double its rows.
            if (data != null && data != mData)
                mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
        Loadfinish();
        return mAdapter;
    }

    @Override
    public boolean canLoad(List<T> data) {
        return data != null && !data.isEmpty();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setPullListener(PullToRefreshBase pull) {
        this.pull = pull;
        pull.setOnRefreshListener(this);
    }

    /**
     * Pull-down reloads page 1, pull-up loads the next page.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        reshPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        nextPage();
    }

    @Override
    public void Loadfinish() {
        if (pull != null)
            pull.onRefreshComplete();
    }

    @Override
    public void nextPage() {
        if (canLoad(lastData)) {
            // page is advanced before the request, so its answer takes the append branch of
            // setDataToView.
            loadData(++page);
        } else {
            Loadfinish();
        }
    }

    @Override
    public void reshPage() {
        page = 1;
        loadData(1);
    }

    @Override
    public boolean isFirst() {
        return page == 1;
    }

    @Override
    public void loadCurrentPage(int page) {
        this.page = page;
        loadData(page);
    }

    @Override
    public void loadCurrentPage() {
        loadData(page);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        Loadfinish();
    }

    @Override
    public void loadFaild(int requestCode, BaseBean bean) {
        Loadfinish();
    }
}
