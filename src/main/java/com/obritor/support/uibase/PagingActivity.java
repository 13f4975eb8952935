/*
 * Keeps the page number and the rows gathered so far. loadData fetches a page, and the subclass
 * passes its rows to setDataToView, which replaces or appends them and stops the pull-to-refresh
 * spinner. Pulling down restarts at page 1; pulling up loads the next page only if the last answer
 * had rows. Any answer or failure also stops the spinner.
 */
package com.obritor.support.uibase;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.intf.Pagingable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Page-by-page list screen. loadData(1) runs once right after initView; subclasses send the page
 * number themselves and hand each answer to setDataToView.
 */
public abstract class PagingActivity<T> extends BaseActivity implements Pagingable<T> {
    protected List<T> mData;
    protected int page = 1;
    /**
     * Rows of the most recent answer; nextPage uses them to decide whether more pages may exist.
     */
    private List<T> lastData;
    private BaseAdapter mAdapter;
    private PullToRefreshBase pull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity.onCreate, so initView has already set up the views before the
        // first request.
        loadData(1);
    }

    /**
     * Page 1 replaces mData and sets a new adapter; later pages are appended.
     */
    @Override
    public BaseAdapter setDataToView(List<T> data, AdapterView view) {
        lastData = data;
        // A null mData or mAdapter also forces a rebuild, so a first answer that arrives with page
        // above 1 is still shown.
        if (page <= 1 || mData == null || mAdapter == null) {
            mData = data != null ? data : new ArrayList<T>();
            mAdapter = getAdapter(mData);
            if (view != null)
                view.setAdapter(mAdapter);
        } else {
            // The identity check stops a list from being appended to itself when the same list is
            // passed again.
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
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                reshPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                nextPage();
            }
        });
    }

    @Override
    public void Loadfinish() {
        if (pull != null)
            pull.onRefreshComplete();
    }

    @Override
    public void nextPage() {
        if (canLoad(lastData)) {
            // page is raised before the request; for example, at page 2 with 10 rows in the last
            // answer, page becomes 3. An empty or null last answer stops paging.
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
