/*
 * Shows one category of news as a paged, pull-to-refresh list. getInstence stores the category
 * index in the fragment arguments, and loadData sends that index and the page number to the news
 * list endpoint under request code 1. nofityUpdate passes a successful result to setDataToView,
 * which builds rows through getAdapter. The fragment reloads its current page each time it becomes
 * visible to the user, and tapping a row opens that item's detail page in a web activity.
 */
package com.obritor.news;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.NewsBean;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.DetailsForWebActivity;
import com.obritor.support.uibase.PagingFragment;
import com.obritor.support.utils.EmptyDeal;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 通知
 * 
 */
@ViewInject(R.layout.item_notice_fragment)
public class NoticeFragment extends PagingFragment<NewsBean> implements OnItemClickListener {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * The position is saved in the arguments, which loadData sends as the "type" parameter, so a
	 * fragment the system restores keeps its category.
	 */
	public static NoticeFragment getInstence(int position) {
		NoticeFragment f = new NoticeFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_SECTION_NUMBER, position);
		f.setArguments(b);
		f.noticeType(position);
		return f;
	}

	@ViewInject(R.id.refreshLayout)
	PullToRefreshListView refreshLayout;
	private ListView listView;

	@Override
	public void initView() {
		setPullListener(refreshLayout);
		listView = refreshLayout.getRefreshableView();
		listView.setOnItemClickListener(this);
	}

	String[] name = { "", "官方", "小区", "优惠", "街道", "政策" };

	@Override
	public void loadData(int curPage) {
		// Only getInstence sets the arguments, so a fragment built any other way has none and this
		// line throws. Request code 1 routes the reply to the matching case in nofityUpdate.
		requestAsynGet(Config.getUidNAction().setRequestCode(1).setUrl(ApiInterface.NEWS_LIST)
				.setTypeToken(new TypeToken<List<NewsBean>>() {
				}).put("p", curPage).put("type", getArguments().getInt(ARG_SECTION_NUMBER)));
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			// Any status other than 1 is dropped silently, and the list keeps the rows it already
			// shows.
			if (bean.status == 1) {
				setDataToView(bean.Data(), listView);
			}
			break;
		}
	}

	@Override
	public BaseAdapter getAdapter(List<NewsBean> mData) {
		return new ViewHolderAdapter<NewsBean>(that, mData, R.layout.item_news) {

			@Override
			public void fillView(ViewHodler holder, NewsBean mItem, int position) {
				// The image view is hidden when the URL is empty, and the image is loaded only for
				// a non-null URL, so an item without a picture shows text only.
				holder.setVisibility(R.id.img, !EmptyDeal.isEmpy(mItem.getImg()));
				if (mItem.getImg() != null) {
					holder.setImageURL(R.id.img, mItem.getImg());
				}
				holder.setText(R.id.title, mItem.getTitle());
				holder.setText(R.id.descript, mItem.getDescript());
				holder.setText(R.id.time, mItem.getAdd_time());
				holder.setText(R.id.other, String.format("发布人:%s", mItem.getUsername()));
			}
		};
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs each time the pager makes this page current, so returning to a tab reloads it
		// instead of keeping its old rows.
		if (getUserVisibleHint()) {
			loadCurrentPage();
		}
	}

	private int noticeType;

	private void noticeType(int position) {
		noticeType = position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's refresh header takes position 0, so row n is mData[n - 1].
		NewsBean bean = mData.get(position - 1);
		// The detail address is NEWS_DETAIL with the item's id appended, and the item title
		// becomes the title of the web screen.
		DetailsForWebActivity.turnUrl(mAct, bean.getTitle(), ApiInterface.NEWS_DETAIL + bean.getId());
	}
}
