package com.obritor.youme;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Me_attention;
import com.obritor.bean.PageBean;
import com.obritor.bean.PersonInfo;
import com.obritor.dogfood.R;
import com.obritor.geren.Me_homepageActivity;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.SpanTextView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 文件描述：IM-搜索列表
 * 
 */
@ViewInject(R.layout.ui_message_search)
public class Mes_SearchActivity extends PagingActivity<Me_attention>implements View.OnClickListener{
	/** 搜索 */
	@ViewInject(click = "onClick", value = R.id.search) EditText search;
	@ViewInject(click = "onClick", value = R.id.cancel) TextView cancel;
	@ViewInject(click = "onClick", value = R.id.delet) ImageView delet;
	@ViewInject(R.id.list) PullToRefreshListView Message_search_liebiao;
	String keywords="";
	String type="";
	int[] WH;
	Dialog dialog;
	boolean isme;
	String uid;

	@SuppressWarnings("deprecation") 
	@Override
	public void initView() {
		setPullListener(Message_search_liebiao);
		uid = getIntent().getStringExtra("uid");
		type= getIntent().getStringExtra("type");
		if(uid.equals(Config.getLoginInfo().getId())){
			isme = true;
		}else{
			isme =false;
		}
		WH = UiUtils.WHD(that);
		//去聊天/去主页
		Message_search_liebiao.setMode(PullToRefreshBase.Mode.BOTH);
		UiUtils.addEmptyView(this, Message_search_liebiao.getRefreshableView(), "未搜索到结果");
		Message_search_liebiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) { 
				if(type.equals("去聊天")){
					PersonInfo per = new PersonInfo();
					per.setNickname(mData.get(position-1).getNickname());
					per.setIcon(mData.get(position-1).getIcon());
					per.setUid(mData.get(position-1).getUid());
					setResult(RESULT_OK, new Intent().putExtra("person", per));
					that.finish();
				}else if(type.equals("去主页")){
					//去主页
					Me_homepageActivity.launchMe(that, 2, mData.get(position-1).getUid());
				}				
			}
		});
		search.addTextChangedListener(new TextWatcher() { 
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(s.length() == 0){
					delet.setVisibility(View.GONE);
				}else{
					delet.setVisibility(View.VISIBLE);
				}
				reshPage();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {  }
			@Override
			public void afterTextChanged(Editable s) { }
		});
	}

	@Override
	public void loadData(int curPage) { 
		keywords=	search.getText().toString();
		NAction mAction = new NAction();
		mAction.setUrl(ApiInterface.DEL_COLLECT);
		mAction.put("p", curPage);
		mAction.put("uid",uid);
		mAction.put("keywords", keywords);
		mAction.setRequestCode(1);
		mAction.setTypeToken(new TypeToken<PageBean<Me_attention>>() {});
		requestAsynGet(mAction);
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case 1:
			PageBean<Me_attention> page = (PageBean<Me_attention>) bean.Data();
			setDataToView(page.getList(), Message_search_liebiao.getRefreshableView()); 	
			break; 
		} 
		super.nofityUpdate(requestCode, bean);
	}
 
	@Override
	public BaseAdapter getAdapter(List mData) {
		return new ViewHolderAdapter<Me_attention>(this, mData, R.layout.item_message_search) {

			@Override
			public void fillView(ViewHodler holder, Me_attention mItem,int position) {
				holder.setImageURL(R.id.headimg, mItem.getIcon(), ImageLoadOptions.getHeadImgOption());
				holder.setText(R.id.name, mItem.getNickname()); 
				SpanTextView.SpanEditable span = new SpanTextView.SpanEditable(mItem.getNickname());
				span.setSpan(EmptyDeal.dealNull(keywords), new ForegroundColorSpan(Color.RED));
				holder.setText(R.id.name, span.commit());
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel://取消
			this.finish();
			break;
		case R.id.delet://删除输入
			search.setText("");
			break;
		}
	}
}
