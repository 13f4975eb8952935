/*
 * Searches members by keyword and lets the user tick several of them, returning the ticked set to
 * the caller in the users extra. Selection lives in two places: a select flag on each loaded
 * UserInfo, and cacheUser. cacheUser starts with the users passed in and keeps ticks across
 * searches, since every keystroke restarts paging and replaces the loaded rows. The confirm action
 * merges both sources into one list without duplicates.
 */
package com.obritor.geren;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.PageBean;
import com.obritor.bean.UserInfo;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.SpanTextView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_me_search)
public class Me_searchActivity extends PagingActivity<UserInfo> implements View.OnClickListener {
	@ViewInject(R.id.rightText)
	TextView rightText;
	@ViewInject(R.id.list)
	PullToRefreshListView Message_search_liebiao;
	@ViewInject(click = "onClick", value = R.id.search)
	EditText search;
	@ViewInject(click = "onClick", value = R.id.delet)
	ImageView delet;
	@ViewInject(click = "onClick", value = R.id.cancel)
	TextView cancel;
	int[] WH;
	Dialog dialog;
	String keywords;
	/**
	 * Users selected so far, including those passed in; contains and remove on it go by UserInfo
	 * equality.
	 */
	List<UserInfo> cacheUser = new ArrayList<UserInfo>();

	@Override
	public void initView() {
		setTitle("部分人参加");
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("确定");
		setIcon2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("users",
						(ArrayList<UserInfo>) getAllSelectUser());
				setResult(RESULT_OK, intent);
				that.finish();
			}
		});
		if (getIntent().getSerializableExtra("users") != null)
			cacheUser = (List<UserInfo>) getIntent().getSerializableExtra("users");
		setPullListener(Message_search_liebiao);
		WH = UiUtils.WHD(that);
		Message_search_liebiao.setMode(PullToRefreshBase.Mode.BOTH);
		UiUtils.addEmptyView(this,
				Message_search_liebiao.getRefreshableView(), "未搜索到结果");
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit toggles the clear icon and restarts paging, so typing two letters
				// sends two searches.
				if (s.length() == 0) {
					delet.setVisibility(View.GONE);
				} else {
					delet.setVisibility(View.VISIBLE);
				}
				reshPage();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void loadData(int curPage) {
		// The keywords are read at request time and kept for the adapter, which colours matches in
		// each nickname red.
		keywords = search.getText().toString();
		requestAsynGet(Config.getUidNAction().setRequestCode(1)
				.setUrl(ApiInterface.PERASON_LIST)
				.setTypeToken(
						new TypeToken<PageBean<UserInfo>>() {
						}).put("keywords", keywords).put("p", curPage));
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
			case 1:
				if (bean.status == 1) {
					PageBean<UserInfo> beans = (PageBean<UserInfo>) bean.Data();
					// Only status 1 updates the list; other replies leave the current rows.
					setDataToView(beans.getList(), Message_search_liebiao.getRefreshableView());
				}
				break;
		}
		super.nofityUpdate(requestCode, bean);
	}

	/**
	 * Collects ticked users from the loaded rows, then adds cached users not already present. A
	 * user ticked earlier but missing from the current results is therefore still returned.
	 */
	public List<UserInfo> getAllSelectUser() {
		List<UserInfo> selUser = new ArrayList<UserInfo>();
		if (mData != null) {
			for (UserInfo user : mData) {
				if (isSelected(user)) {
					selUser.add(user);
				}
			}
		}
		for (UserInfo user : cacheUser) {
			if (!selUser.contains(user)) {
				selUser.add(user);
			}
		}
		return selUser;
	}

	public boolean isSelected(UserInfo info) {
		// A user counts as selected if its own flag is set or it is in cacheUser.
		return info.getSelect() != 0 || (cacheUser != null && cacheUser.contains(info));
	}

	@Override
	public BaseAdapter getAdapter(List mData) {
		return new ViewHolderAdapter<UserInfo>(this, mData,
				R.layout.item_me_search) {
			@Override
			public void fillView(ViewHodler holder, final UserInfo mItem, int position) {
				final CheckBox cb = (CheckBox) holder.getView(R.id.cb);
				holder.setImageURL(R.id.headimg, mItem.getIcon(), ImageLoadOptions.getHeadImgOption());
				SpanTextView.SpanEditable span = new SpanTextView.SpanEditable(mItem.getNickname());
				span.setSpan(keywords, new ForegroundColorSpan(Color.RED));
				holder.setText(R.id.name, span.commit());
				cb.setChecked(isSelected(mItem));
				holder.setClickListener(R.id.headimg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the avatar opens that user's home page as another member's page
						// (type 2).
						Me_homepageActivity.launchMe(mContext, 2, mItem.getId());
					}
				});
				cb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggling sets or clears the flag and the cache entry together. For
						// example, a user passed in with flag 0 is selected through the cache, so
						// a tap sets 0, removes it and unticks it.
						if (isSelected(mItem)) {
							mItem.setSelect(0);
							if (cacheUser != null) {
								cacheUser.remove(mItem);
							}
						} else {
							mItem.setSelect(1);
							if (cacheUser != null) {
								cacheUser.add(mItem);
							}
						}
						// Redraws the rows so each checkbox matches isSelected after the change.
						notifyDataSetChanged();
					}
				});
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delet:
			// Clearing the text fires the watcher, which hides this icon and reloads with empty
			// keywords.
			search.setText("");
			break;
		case R.id.cancel:// 取消
			finish();
			break;
		}
	}
}
