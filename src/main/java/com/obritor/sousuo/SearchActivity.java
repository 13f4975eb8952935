/*
 * Search screen with two modes, chosen by the boolean extra under TAG_RETURN_VALUE. In normal mode
 * it loads saved history from HistoryDao into historyBeans, lists it, and fetches server tag
 * suggestions shown as coloured chips, and any chosen keyword opens SearchResultActivity. In
 * return mode it prefills the box from TAG_KEYWORD, skips history and tags, and hands the chosen
 * keyword back to the caller. Every path ends in ensureResult, and every history change opens and
 * closes the database around a single write.
 */
package com.obritor.sousuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.SearchHistory;
import com.obritor.base.StringUtils;
import com.obritor.bean.HistoryBean;
import com.obritor.bean.TagMarkBean;
import com.obritor.db.HistoryDao;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.CommonViewHolder;
import com.obritor.ui.widget.FlowLayout;
import com.obritor.ui.widget.MyListView;
import com.obritor.ui.widget.TagAdapter;
import com.obritor.ui.widget.TagFlowLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: SearchActivity
 * @Description：发布时标签选择、搜索
 */

@ViewInject(R.layout.ui_search)
public class SearchActivity extends PagingActivity {
	/**
	 * Extra read only in return mode, holding the text that prefills the search box.
	 */
	public static final String TAG_KEYWORD = "TAG_KEYOWORD";
	/**
	 * Serves as two keys: the incoming boolean that selects return mode, and the outgoing key
	 * under which ensureResult puts the chosen keyword.
	 */
	public static final String TAG_RETURN_VALUE = "TAG_RETURN_VALUE";
	private static final int TAG_LOAD = 0;
	@ViewInject(R.id.lv)
	MyListView lv;
	@ViewInject(R.id.search)
	EditText search;
	@ViewInject(R.id.tv_qingkong)
	TextView tv_qingkong;
	@ViewInject(R.id.tl)
	TagFlowLayout tl;
	/**
	 * In-memory copy of the stored history, which the list adapter reads by position; each add or
	 * remove must also be written to the dao so the two stay equal.
	 */
	List<HistoryBean> historyBeans = new ArrayList<>();
	@ViewInject(R.id.cancel)
	TextView btnCancel;
	private HistoryDao dao;
	private BaseAdapter hisAdapter;
	private boolean willReturnValue = false;

	@Click(R.id.cancel)
	public void cancel(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		// The tag is null before any text change and false when the box is empty, and both cases
		// cancel. True means there is text, which is submitted untrimmed and, unlike the Enter
		// path, is not saved to history.
		if(view.getTag()==null||!(Boolean) view.getTag()){
			setResult(RESULT_CANCELED);
			finish();
		}else {
			
			ensureResult(search.getText().toString());
		}
	}

	@Click(R.id.tv_qingkong)
	public void tv_qingkong(View view) {
		// Clears both the list and the stored table. dao exists only in normal mode, which is why
		// this button is hidden in return mode.
		historyBeans.clear();
		dao.startWritableDatabase(false);
		dao.deleteAll();
		dao.closeDatabase();
		hisAdapter.notifyDataSetChanged();
	}

	@Override
	public void loadData(int curPage) {

	}

	@Override
	public BaseAdapter getAdapter(List mData) {
		return null;
	}

	private void loadTags() {
		NAction action = Config.getUidNAction().setUrl(ApiInterface.LOAD_MESSAGE_SEARCH_MARK)
				.setTypeToken(new TypeToken<List<TagMarkBean>>() {
				}).setRequestCode(TAG_LOAD);
		requestAsynGet(action);
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case TAG_LOAD:
			// A status of 1 carries the tag list. Otherwise the bean goes to UiUtils.shortM and no
			// chips are shown.
			if (bean.status == 1) {
				List<TagMarkBean> tags = bean.Data();
				updateMark(tags);
			} else {
				UiUtils.shortM(bean);
			}
			break;
		}
	}

	private void updateMark(final List<TagMarkBean> lst) {
		tl.setHasLimitLine(false);

		tl.setAdapter(new TagAdapter<TagMarkBean>(lst) {

			@Override
			public View getView(FlowLayout parent, int position, final TagMarkBean t) {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_tag, parent, false);
				TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
				tv_tag.setText(t.getKeywords());
				int[] backgrounds = { R.drawable.geren_yundong, R.drawable.geren_lvyou, R.drawable.geren_yinyue,
						R.drawable.geren_shiwu };
				// The four backgrounds repeat by position. For example, position 5 gives 5 % 4 =
				// 1, the second drawable.
				tv_tag.setBackgroundResource(backgrounds[position % backgrounds.length]);
				tv_tag.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String keyword = t.getKeywords();
						// A tag tap searches at once and does not add the keyword to history.
						ensureResult(keyword);
					}
				});
				return view;
			}
		});

	}

	/**
	 * Hides the keyboard, then either opens the results screen and stays on the stack, or finishes
	 * with RESULT_OK. In the second case the incoming intent is reused, so the TAG_RETURN_VALUE
	 * key that held the boolean now holds the keyword string.
	 */
	private void ensureResult(String keyword) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		if (!willReturnValue) {
			Intent intent = new Intent(that, SearchResultActivity.class);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
		} else {
			Intent it = getIntent();
			it.putExtra(TAG_RETURN_VALUE, keyword);
			setResult(Activity.RESULT_OK, it);
			finish();
		}

	}

	@Override
	protected void initView() {
		// Read first because every later step branches on it.
		willReturnValue = getIntent().getBooleanExtra(TAG_RETURN_VALUE, false);
		// The text watcher is attached before setText below, so prefilled text already switches
		// the cancel button into its submit state.
		connectCancelWithSearch();
		if (!willReturnValue) {
			initHisDb();
			loadTags();
			buildHistoryAdapter();
			lv.setAdapter(hisAdapter);
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Indexes historyBeans directly, because the adapter's getItem returns null.
					String keyword = historyBeans.get(position).title;
					ensureResult(keyword);
				}
			});
		} else {
			tv_qingkong.setVisibility(View.GONE);
			String keyword = StringUtils.ifNull(getIntent().getStringExtra(TAG_KEYWORD));
			search.setText(keyword);
			// Places the cursor after the prefilled text.
			search.setSelection(keyword.length());
		}
		search.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one Enter press does not submit twice on key up.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					String keyword = search.getText().toString().trim();
					if (!willReturnValue) {
						// Blank input after trimming shows a prompt (请输入关键字) and hides the
						// keyboard without searching.
						if (TextUtils.isEmpty(keyword)) {
							UiUtils.shortM("请输入关键字");
							imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
							return false;
						}
						// A keyword already in history is searched without being stored again. For
						// example, with history [cat], typing cat goes straight to ensureResult.
						if (historyBeans.size() != 0) {
							for (HistoryBean historyBean : historyBeans) {
								if (historyBean.title.equals(keyword)) {
									ensureResult(keyword);
									return false;
								}
							}
						}
						HistoryBean historyBean = new HistoryBean();
						historyBean.title = keyword;
						historyBeans.add(historyBean);
						// Setting the adapter again makes the list redraw with the new entry at
						// the end.
						lv.setAdapter(hisAdapter);
						dao.startWritableDatabase(false);
						dao.insert(new SearchHistory(historyBean.title));
						dao.closeDatabase();
					}
					// In return mode the history branch is skipped, so a typed keyword goes back
					// to the caller without being stored.
					ensureResult(keyword);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Keeps the cancel button in step with the box: empty text shows 取消 and tag false, any text
	 * shows 搜索 and tag true, and cancel() reads that tag.
	 */
	private void connectCancelWithSearch() {
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				if (StringUtils.isEmpty(content)) {
					btnCancel.setText("取消");
					btnCancel.setTag(false);
				}
				else {
					btnCancel.setText("搜索");
					btnCancel.setTag(true);
				}
			}
		});

	}

	private void buildHistoryAdapter() {
		hisAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return historyBeans.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				CommonViewHolder cvh = CommonViewHolder.getCVH(convertView, that, R.layout.item_history_two);

				TextView tv_title = (TextView) cvh.getView(R.id.tv_title);
				ImageView iv_chacha = (ImageView) cvh.getView(R.id.iv_chacha);
				tv_title.setText(historyBeans.get(position).title);
				iv_chacha.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position comes from when this row was last bound.
						// notifyDataSetChanged rebinds every row, so later taps see updated
						// positions. The stored row is removed by matching the hisname column to
						// the title.
						HistoryBean historyBean = historyBeans.get(position);
						historyBeans.remove(historyBean);
						hisAdapter.notifyDataSetChanged();
						dao.startWritableDatabase(false);
						String whereArgs[] = { historyBean.title };
						dao.delete("hisname", whereArgs);
						dao.closeDatabase();
					}
				});
				return cvh.convertView;
			}
		};
	}

	/**
	 * Fills historyBeans in the order queryList returns, and must run before buildHistoryAdapter
	 * and any click handler that touches dao.
	 */
	private void initHisDb() {
		dao = new HistoryDao(this);
		dao.startWritableDatabase(false);
		List<SearchHistory> histories = dao.queryList();
		if (histories.size() != 0) {
			for (SearchHistory sh : histories) {
				HistoryBean historyBean = new HistoryBean();
				historyBean.title = sh.hisname;
				historyBeans.add(historyBean);
			}
		}
		dao.closeDatabase();
	}

}
