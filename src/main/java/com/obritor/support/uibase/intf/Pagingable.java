/*
 * Contract for screens that load list data page by page. Going by its signatures, a page number is
 * requested with loadData, a returned batch is checked with canLoad, and data is bound to an
 * AdapterView through setDataToView. A pull-to-refresh control is attached with setPullListener.
 */
package com.obritor.support.uibase.intf;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public interface Pagingable<T> {

	boolean canLoad(List<T> data);

	public void loadData(int page);

	public BaseAdapter setDataToView(List<T> data, final AdapterView view);

	public BaseAdapter getAdapter(List<T> data);

	public void setPullListener(PullToRefreshBase pull);

	public void Loadfinish();

	public void nextPage();

	public void reshPage();

	public boolean isFirst();

	public void loadCurrentPage(int page);

	public void loadCurrentPage();
}
