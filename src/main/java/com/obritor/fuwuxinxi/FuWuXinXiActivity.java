/*
 * Shows a service-information screen with four checkable amenity rows, a text field with a
 * character counter, and a save label in the title bar. initView builds the rows, binds them
 * through the paging base class with setDataToView, and on each tap flips that row's flag and
 * rebinds. A text watcher keeps the counter in step with the field. A soft-keyboard listener
 * scrolls the outer ScrollView to the bottom whenever the keyboard opens.
 */
package com.obritor.fuwuxinxi;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obritor.bean.FenXiangFanWeiBean;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.ui.widget.MyListView;
import com.obritor.ui.widget.SoftKeyboardStateHelper;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_fuwuxinxi)
public class FuWuXinXiActivity extends PagingActivity<FenXiangFanWeiBean>{
	@ViewInject(R.id.sr)
	ScrollView sr;
	@ViewInject(R.id.back_icon)
	View back_icon;
	@ViewInject(R.id.me_lv)
	MyListView me_lv;
	@ViewInject(R.id.et_content)
	EditText et_content;
	@ViewInject(R.id.tv_edit_num)
	TextView tv_edit_num;
	@ViewInject(R.id.rightText)
	TextView rightText;
	
	@Override
	public void loadData(int curPage) {
		
	}

	@Override
	public BaseAdapter getAdapter(List<FenXiangFanWeiBean> mData) {
		return new ViewHolderAdapter<FenXiangFanWeiBean>(
				that, mData, R.layout.item_fenxiangfanwei) {

			@Override
			public void fillView(ViewHodler holder, FenXiangFanWeiBean mItem, int position) {
				TextView tv_title = holder.getView(io.rong.imkit.R.id.tv_title);
				ImageView iv_status = holder.getView(R.id.iv_status);
				tv_title.setText(mItem.title);
				tv_title.setTextColor(mItem.ischecked?getColors(R.color.color_green_dark):getColors(R.color.text4));
				iv_status.setImageResource(mItem.ischecked?R.drawable.checkbox_pressed:R.drawable.checkbox_normal);
			}
		};
	}
	/**
	 * Created when the activity object is constructed, so it posts to that thread's message queue.
	 * Posting runs the scroll after the keyboard callback has returned rather than inside it.
	 */
	Handler mHandler = new Handler();
	@Override
	protected void initView() {
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("保存");
		rightText.setTextColor(getColors(R.color.color_green_dark));
		setTitle("服务信息");
		List<FenXiangFanWeiBean> fanWeiBeans = new ArrayList<FenXiangFanWeiBean>();
		FenXiangFanWeiBean wifi=new FenXiangFanWeiBean();
		wifi.title="有wifi";
		// Only the wifi row is marked checked here; the other three keep whatever ischecked value
		// a new bean starts with.
		wifi.ischecked=true;
		FenXiangFanWeiBean parking=new FenXiangFanWeiBean();
		parking.title="有停车位";
		FenXiangFanWeiBean nonSmoking=new FenXiangFanWeiBean();
		nonSmoking.title="有无烟区";
		FenXiangFanWeiBean privateRoom=new FenXiangFanWeiBean();
		privateRoom.title="有包间";
		fanWeiBeans.add(wifi);
		fanWeiBeans.add(parking);
		fanWeiBeans.add(nonSmoking);
		fanWeiBeans.add(privateRoom);
		// The list is built fresh on every initView call, so toggled states are not carried over
		// from any earlier binding.
		setDataToView(fanWeiBeans, me_lv);
		me_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the tapped row's flag in place, then rebinds the list so its color and
				// icon refresh. position is the row's index in mData.
				mData.get(position).ischecked=!mData.get(position).ischecked;
				setDataToView(mData, me_lv);
			}
		});
		
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows the full text length over a fixed 200; typing "abc" gives
				// "3/200". An empty or null sequence falls to the else branch and shows "0/200".
				if(!TextUtils.isEmpty(s)){
					tv_edit_num.setText(s.length()+"/200");
				}else{
					tv_edit_num.setText("0/200");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//软键盘弹出时滚动到底部
        SoftKeyboardStateHelper softKeyboardStateHelper =
                new SoftKeyboardStateHelper(that.findViewById(R.id.et_content));
        softKeyboardStateHelper
                .addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                        mHandler.post(new Runnable() {

							@Override
							public void run() {
								// FOCUS_DOWN scrolls to the bottom of the content, which keeps the
								// text field near the bottom in view above the keyboard.
								sr.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
                    }

                    @Override
                    public void onSoftKeyboardClosed() {

                    }
                });
	}
}
