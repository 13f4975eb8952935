/*
 * Lets the user pick entries from a server-supplied category list, whose kind is chosen by the
 * "title" intent extra, and hands the choice back to the calling screen. loadData maps the title
 * to a table_type code, and getList posts it under request code 1. nofityUpdate then fills the
 * list and pre-checks rows whose ids appear in the "ids" extra or in the ids returned by the
 * custom-label screen. 行业, 工作领域 and 来自 allow one pick and the other titles several; 来自 can also
 * drill into child levels by pid. Saving returns single picks as intent extras and multiple picks
 * through the session key "listdata", each title with its own result code.
 */
package com.obritor.geren;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.StringUtils;
import com.obritor.bean.Fenlei;
import com.obritor.bean.Geren;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.adapter.SelectableAdapter;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Me_addBiaoqianActivity extends PagingActivity<Fenlei> {

	@ViewInject(R.id.list)
	PullToRefreshListView list;
	@ViewInject(R.id.rightText)
	TextView rightText;
	@ViewInject(R.id.tv_addbiaoqian)
	TextView tv_addbiaoqian;
	@ViewInject(R.id.zijibiaoqian)
	LinearLayout zijibiaoqian;
	/**
	 * Built in getAdapter; the click and save handlers read selection state from it, so it must
	 * exist before any row is tapped.
	 */
	SelectableAdapter adapter;
	List<Fenlei>fenleis;
	/**
	 * Id string returned by the custom-label screen; nofityUpdate splits it on commas to pre-check
	 * newly created labels.
	 */
	String addid = "";
	/**
	 * Comma-separated ids passed in by the caller as the current selection; rows with these ids
	 * are checked when data arrives.
	 */
	private String selectIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, because the @ViewInject fields are used right
		// after it with no assignment here.
		setContentView(R.layout.ui_me_addbiaoqian);
		super.onCreate(savedInstanceState);

		
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("保存");
		// The title-bar "保存" action is the only path to saveUserSelection.
		setIcon2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveUserSelection();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// PullToRefreshListView counts its header row in item positions, so position 1 is
				// mData index 0.
				int i = position - 1;
				if (getIntent().getStringExtra("title").equals("来自")) {
					Fenlei fenlei = (Fenlei) adapter.getItem(i);
					if (TextUtils.equals("1", fenlei.is_display)) {//可以跳转下一级
						// Drill-down reuses request code 1, so the child list replaces the current
						// one through the same nofityUpdate path.
						getList("3", fenlei.getId());
					} else {
						// A 来自 entry with no deeper level returns at once with the same result
						// code 1002 as the save path.
						Intent intent = getIntent();
						intent.putExtra("title", mData.get(i).toString());
						intent.putExtra("id", mData.get(i).getId());
						setResult(1002, intent);
						finish();
					}
				} else {
					// In SINGLE mode this moves the one selection; in MULTI mode it affects only
					// this row.
					adapter.select(i);
				}
			}
		});
		tv_addbiaoqian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type codes match the table_type codes in loadData, so the custom label is
				// created in the same table that this list shows.
				Intent intent = new Intent(that, Me_addBiaoqianzijiActivity.class);
				if (getIntent().getStringExtra("title").equals("行业")) {
					intent.putExtra("type", "1");
				} else if (getIntent().getStringExtra("title").equals("工作领域")) {
					intent.putExtra("type", "2");
				} else if (getIntent().getStringExtra("title").equals("来自")) {
					intent.putExtra("type", "3");
				} else if (getIntent().getStringExtra("title").equals("标签")) {
					// 标识当前所属为媒体、商家、个人
					if (!StringUtils.isEmpty(StringUtils.ifNull(getIntent().getStringExtra("isMedia")))) {
						intent.putExtra("type", "11");
					} else if (!StringUtils.isEmpty(StringUtils.ifNull(getIntent().getStringExtra("isMerchant")))) {
						intent.putExtra("type", "12");
					} else {
						intent.putExtra("type", "4");
					}
				} else if (getIntent().getStringExtra("title").equals("运动")) {
					intent.putExtra("type", "5");
				} else if (getIntent().getStringExtra("title").equals("音乐")) {
					intent.putExtra("type", "6");
				} else if (getIntent().getStringExtra("title").equals("美食")) {
					intent.putExtra("type", "7");
				} else if (getIntent().getStringExtra("title").equals("电影")) {
					intent.putExtra("type", "8");
				} else if (getIntent().getStringExtra("title").equals("书籍")) {
					intent.putExtra("type", "9");
				} else if (getIntent().getStringExtra("title").equals("旅行")) {
					intent.putExtra("type", "10");
				}
				// Request code 7 is the one onActivityResult checks.
				startActivityForResult(intent, 7);
			}
		});

		setPullListener(list);
		// Custom labels are offered only to a logged-in user, and never for 来自.
		zijibiaoqian.setVisibility(StringUtils.isEmpty(Config.getLoginInfo().id)
				|| getIntent().getStringExtra("title").equals("来自")? View.GONE : View.VISIBLE);
		selectIds = StringUtils.ifNull(getIntent().getStringExtra("ids"), "#");
		addid = StringUtils.ifNull(addid, "#");
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
			case 1:
				if (bean.status == 1) {
					fenleis = (List<Fenlei>) bean.Data();
					setDataToView(fenleis, list.getRefreshableView());
					// Only pull-down refresh stays enabled, because one request returns the whole
					// list and there are no further pages.
					list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					// For each row, the inner loop stops at the first matching id; e.g. selectIds
					// "3,7" against rows with ids 7, 3, 5 checks rows 0 and 1.
					if (!StringUtils.isEmpty(selectIds)) {
						for (int i = 0; i < mData.size(); i++) {
							for (String id : selectIds.split(",")) {
								if (TextUtils.equals(id, mData.get(i).getId())) {
									adapter.select(i);
									break;
								}
							}
						}
					}
					// Second pass for labels created on the custom screen; a row matching either
					// list ends up checked.
					if (!StringUtils.isEmpty(addid)) {
						for (int i = 0; i < mData.size(); i++) {
							for (String id : addid.split(",")) {
								if (TextUtils.equals(id, mData.get(i).getId())) {
									adapter.select(i);
									break;
								}
							}
						}
					}
				}
				break;
		}
		super.nofityUpdate(requestCode, bean);
	}

	@Override
	public void loadData(int curPage) {
		
		// With no title, only the screen title is set and no request is sent, so the list stays
		// empty.
		if (!EmptyDeal.isEmpy(getIntent().getStringExtra("title"))){
			setTitle(getIntent().getStringExtra("title"));
			if (getIntent().getStringExtra("title").equals("行业")) {
				getList("1");
			} else if (getIntent().getStringExtra("title").equals("工作领域")) {
				getList("2");
			} else if (getIntent().getStringExtra("title").equals("来自")) {
				getList("3");
			} else if (getIntent().getStringExtra("title").equals("标签")) {
				// isMedia is checked before isMerchant, so the media code 11 wins when both extras
				// are present.
				if (!StringUtils.isEmpty(StringUtils.ifNull(getIntent().getStringExtra("isMedia")))) {
					getList("11");
				} else if (!StringUtils.isEmpty(StringUtils.ifNull(getIntent().getStringExtra("isMerchant")))) {
					getList("12");
				} else {
					getList("4");
				}
			} else if (getIntent().getStringExtra("title").equals("运动")) {
				getList("5");
			} else if (getIntent().getStringExtra("title").equals("音乐")) {
				getList("6");
			} else if (getIntent().getStringExtra("title").equals("美食")) {
				getList("7");
			} else if (getIntent().getStringExtra("title").equals("电影")) {
				getList("8");
			} else if (getIntent().getStringExtra("title").equals("书籍")) {
				getList("9");
			} else if (getIntent().getStringExtra("title").equals("旅行")) {
				getList("10");
			}
		}else{
			setTitle("标签");
		}

	}

	/**
	 * Top-level entries of one table type; the result arrives in nofityUpdate under request code
	 * 1.
	 */
	public void getList(String type) {
		UiUtils.showLoadDialog(that);
		NAction action = Config.getUidNAction();
		action.setUrl(ApiInterface.SPECIAL_SORT);
		action.setRequestCode(1);
		action.put("table_type", type);
		action.setTypeToken(new TypeToken<List<Fenlei>>() {
		});
		requestAsynPost(action);
	}

	/**
	 * Child entries of the row whose id is pid, used only by the 来自 drill-down.
	 */
	public void getList(String type, String pid) {
		UiUtils.showLoadDialog(that);
		NAction action = Config.getUidNAction();
		action.setUrl(ApiInterface.SPECIAL_SORT);
		action.setRequestCode(1);
		action.put("table_type", type);
		action.put("pid", pid);
		action.setTypeToken(new TypeToken<List<Fenlei>>() {
		});
		requestAsynPost(action);
	}

	@Override
	public BaseAdapter getAdapter(List mData) {
		adapter = new SelectableAdapter(that, mData, R.layout.item_addbiaoqian) {
			@Override
			public void fillView(ViewHodler holder, Object mItem, int position) {
				holder.setText(R.id.title, mItem.toString());
				// Not clickable or focusable, so taps fall through to the list's item click
				// listener, which owns the selection state.
				CheckBox cb1 = (CheckBox) holder.getView(R.id.cb1);
				cb1.setClickable(false);
				cb1.setFocusable(false);
				// Rows are recycled, so the checked state is re-read from the adapter on every
				// bind.
				cb1.setChecked(isSelected(position));

				Fenlei f = (Fenlei) mItem;
				ImageView imgMore = (ImageView) holder.getView(R.id.imgRight);

				if (getIntent().getStringExtra("title").equals("来自")) {
					cb1.setVisibility(View.GONE);
					// The arrow marks 来自 entries with is_display "1", the ones that open a deeper
					// level on tap.
					imgMore.setVisibility(TextUtils.equals("1", f.is_display) ? View.VISIBLE : View.GONE);
				} else {
					cb1.setVisibility(View.VISIBLE);
					imgMore.setVisibility(View.GONE);
				}
			}
		};
		if (getIntent().getStringExtra("title").equals("行业") || getIntent().getStringExtra("title").equals("工作领域") || getIntent().getStringExtra("title").equals("来自")) {
			// 行业, 工作领域 and 来自 use SINGLE; every other title uses MULTI.
			adapter.selectMode(SelectableAdapter.SINGLE);
		} else {
			adapter.selectMode(SelectableAdapter.MULTI);
		}
		return adapter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 7 && resultCode == 7) {
			// Replaces the previous value rather than merging, which works because the custom
			// screen returns the ids of every label it created, not only the latest one.
			addid = data.getStringExtra("id");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveUserSelection() {
		Intent intent = new Intent();
		// Mode SINGLE is the one read through getSelectPosition, which may be outside mData when
		// nothing is picked; the other modes read each row with isSelected.
		if (adapter.getSelectMode() == SelectableAdapter.SINGLE) {
			int selection = adapter.getSelectPosition();
			if (selection < 0 || selection >= mData.size()) {
				ToastUtils.toastShort("请选择一项后保存");
				return;
			}
		}
		// Result codes by title: 行业 1000, 工作领域 1001, 来自 1002, 标签 1003, 运动 1004, 音乐 1005, 旅行 1006,
		// 电影 1007, 美食 1008, 书籍 1009; the order differs from the table_type codes.
		if (getIntent().getStringExtra("title").equals("行业")) {
			intent.putExtra("title", mData.get(adapter.getSelectPosition()).toString());
			intent.putExtra("id", mData.get(adapter.getSelectPosition()).getId());
			setResult(1000, intent);
		} else if (getIntent().getStringExtra("title").equals("工作领域")) {
			intent.putExtra("title", mData.get(adapter.getSelectPosition()).toString());
			intent.putExtra("id", mData.get(adapter.getSelectPosition()).getId());
			setResult(1001, intent);
		} else if (getIntent().getStringExtra("title").equals("来自")) {
			intent.putExtra("title", mData.get(adapter.getSelectPosition()).toString());
			intent.putExtra("id", mData.get(adapter.getSelectPosition()).getId());

			setResult(1002, intent);
		} else if (getIntent().getStringExtra("title").equals("标签")) {
			// 标签 picks carry only title and id, with no category_id.
			List<Geren.Biaoqian> listbiaos = new ArrayList<>();
			for (int i = 0; i < mData.size(); i++) {
				if (adapter.isSelected(i)) {
					Geren.Biaoqian biaoqian = new Geren.Biaoqian();
					biaoqian.title = mData.get(i).toString();
					biaoqian.id = mData.get(i).getId();
					listbiaos.add(biaoqian);
				}
			}
			// Multi-pick results travel in the session under "listdata" rather than in the intent,
			// which is returned empty.
			getSession().put("listdata", listbiaos);
			setResult(1003, intent);
		} else if (getIntent().getStringExtra("title").equals("运动")) {
			// Interest picks also carry category_id from each Fenlei; the five interest branches
			// differ only in result code.
			List<Geren.XingQu> listxins = new ArrayList<>();
			for (int i = 0; i < mData.size(); i++) {
				if (adapter.isSelected(i)) {
					Geren.XingQu biaoqian = new Geren.XingQu();
					biaoqian.title = mData.get(i).toString();
					biaoqian.category_id = mData.get(i).category_id;
					biaoqian.id = mData.get(i).getId();
					listxins.add(biaoqian);
				}
			}
			getSession().put("listdata", listxins);
			setResult(1004, intent);
		} else if (getIntent().getStringExtra("title").equals("音乐")) {
			List<Geren.XingQu> listxins = new ArrayList<>();
			for (int i = 0; i < mData.size(); i++) {
				if (adapter.isSelected(i)) {
					Geren.XingQu biaoqian = new Geren.XingQu();
					biaoqian.title = mData.get(i).toString();
					biaoqian.category_id = mData.get(i).category_id;
					biaoqian.id = mData.get(i).getId();
					listxins.add(biaoqian);
				}
			}
			getSession().put("listdata", listxins);
			setResult(1005, intent);
		} else if (getIntent().getStringExtra("title").equals("旅行")) {
			List<Geren.XingQu> listxins = new ArrayList<>();
			for (int i = 0; i < mData.size(); i++) {
				if (adapter.isSelected(i)) {
					Geren.XingQu biaoqian = new Geren.XingQu();
					biaoqian.title = mData.get(i).toString();
					biaoqian.category_id = mData.get(i).category_id;
					biaoqian.id = mData.get(i).getId();
					listxins.add(biaoqian);
				}
			}
			getSession().put("listdata", listxins);
			setResult(1006, intent);
		} else if (getIntent().getStringExtra("title").equals("电影")) {
			List<Geren.XingQu> listxins = new ArrayList<>();
			for (int i = 0; i < mData.size(); i++) {
				if (adapter.isSelected(i)) {
					Geren.XingQu biaoqian = new Geren.XingQu();
					biaoqian.title = mData.get(i).toString();
					biaoqian.category_id = mData.get(i).category_id;
					biaoqian.id = mData.get(i).getId();
					listxins.add(biaoqian);
				}
			}
			getSession().put("listdata", listxins);
			setResult(1007, intent);
		} else if (getIntent().getStringExtra("title").equals("美食")) {
			List<Geren.XingQu> listxins = new ArrayList<>();
			for (int i = 0; i < mData.size(); i++) {
				if (adapter.isSelected(i)) {
					Geren.XingQu biaoqian = new Geren.XingQu();
					biaoqian.title = mData.get(i).toString();
					biaoqian.category_id = mData.get(i).category_id;
					biaoqian.id = mData.get(i).getId();
					listxins.add(biaoqian);
				}
			}
			getSession().put("listdata", listxins);
			setResult(1008, intent);
		} else if (getIntent().getStringExtra("title").equals("书籍")) {
			List<Geren.XingQu> listxins = new ArrayList<>();
			for (int i = 0; i < mData.size(); i++) {
				if (adapter.isSelected(i)) {
					Geren.XingQu biaoqian = new Geren.XingQu();
					biaoqian.title = mData.get(i).toString();
					biaoqian.category_id = mData.get(i).category_id;
					biaoqian.id = mData.get(i).getId();
					listxins.add(biaoqian);
				}
			}
			getSession().put("listdata", listxins);
			setResult(1009, intent);
		}
		// Reached for any title, including ones no branch matches, which then close with no result
		// set here.
		finish();
	}
}
