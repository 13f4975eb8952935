package com.obritor.youme;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.bean.MeCollet;
import com.obritor.bean.YOUME_IndexBean;
import com.obritor.dogfood.R;
import com.obritor.geren.Me_BusinessdateActivity;
import com.obritor.geren.Me_MediadateActivity;
import com.obritor.geren.Me_UserdateActivity;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingFragment;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 
 * 描述：消息
 * 
 */
@ViewInject(R.layout.ui_message)
public class MessageFragment extends PagingFragment<YOUME_IndexBean> {
	private static final int REQ_COMMENT = 3619;
	private static final int REQ_INDEX_LIST = 3620;
	@ViewInject(R.id.list) PullToRefreshListView message_liebiao;
	@ViewInject(R.id.rl) View rl;
	@ViewInject(R.id.layoutHead) private View head_YouMe;
	private TextView tvNumberOfComment;

	@Override
	public void initView() {
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(that, Mes_SearchActivity.class).putExtra("uid", Config.getLoginInfo().getId()).putExtra("type", "去主页"));
			}
		});
		setTitle("YOUME");
		setIcon1(0);
		message_liebiao.setOnRefreshListener(this); 
		message_liebiao.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		UiUtils.addEmptyView(getActivity(), message_liebiao.getRefreshableView(), "暂无记录");
		initHead();
	}

	/** 头部消息 */
	private void initHead() {
		tvNumberOfComment = (TextView) head_YouMe.findViewById(R.id.tv_numberOfComment);
		head_YouMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(that, Me_MessageActivity.class);
				startActivity(intent);
			}
		});
		message_liebiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				position = position - 1;
				if("1".equals(mData.get(position).getType())){
					Intent intent = new Intent(that,Me_UserdateActivity.class);
					intent.putExtra("sid", mData.get(position).getId());
					startActivity(intent);
				}else if("2".equals(mData.get(position).getType())){
					Intent intent = new Intent(that,Me_BusinessdateActivity.class);
					intent.putExtra("sid", mData.get(position).getId());
					startActivity(intent);
				}else if("3".equals(mData.get(position).getType())){
					Intent intent = new Intent(that,Me_MediadateActivity.class);
					intent.putExtra("sid", mData.get(position).getId());
					startActivity(intent);
				}
			}
		});
		message_liebiao.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	public void huoqu() {
		UiUtils.showLoadDialog(getActivity());
		NAction mAction = Config.getUidNAction();
		mAction.setUrl(ApiInterface.ADD_COLLECT);
		mAction.setRequestCode(1);
		mAction.setResultDataType(MeCollet.class);
		requestAsynGet(mAction);
	}

	private void doYoumeComment() {    
		NAction param = Config.getUidNAction()
				.setRequestCode(REQ_COMMENT)
				.setUrl(ApiInterface.YOUME_INDEX_COMMENT)
				.setResultDataType(Count.class);
		requestAsynPost(param);
	}

	private void doYoumeIndexList() {
		NAction param = Config.getUidNAction()
				.setRequestCode(REQ_INDEX_LIST)
				.setUrl(ApiInterface.YOUME_INDEX_LIST)
				.setTypeToken(new TypeToken<List<YOUME_IndexBean>>() {});
		requestAsynGet(param);
		
	}
	
	private void updateCommentUI(Count count){
		tvNumberOfComment.setText(StringUtils.ifNull(count.getCount(), "0"));
		tvNumberOfComment. setVisibility(TextUtils.equals(tvNumberOfComment.getText().toString(), "0") ? View.GONE : View.VISIBLE);
		final String commentNum = tvNumberOfComment.getText().toString();
		if(!StringUtils.equals(commentNum, "0")){
			Config.setMessageCount(commentNum);
			LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("ACTION_YOUME&YoumeCallback"));
		}
	}

	private void updateIndexList(List<YOUME_IndexBean> data){
		mData = data;
		message_liebiao.setAdapter(getAdapter(mData));
		message_liebiao.onRefreshComplete();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
		case REQ_COMMENT:
			Count count = (Count) bean.Data();
			updateCommentUI(count);
			break;
		case REQ_INDEX_LIST:
			List<YOUME_IndexBean> data = (List<YOUME_IndexBean>) bean.Data();
			updateIndexList(data);
			break;
		}
		super.nofityUpdate(requestCode, bean);
	} 

	static class Count{
		private String count;

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}
	
	private void loadData(){
		doYoumeIndexList();
		doYoumeComment();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			loadData();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void loadData(int curPage) {
		loadData();
	}
	@Override
	public BaseAdapter getAdapter(List<YOUME_IndexBean> mData) {
		return new ViewHolderAdapter<YOUME_IndexBean>(getActivity(), mData, R.layout.item_message_chat) {
			@Override
			public void fillView(ViewHodler holder, YOUME_IndexBean mItem, int position) {
				GlideHelper.displayHeadImage(getContext(), mItem.getHead_img(), (ImageView) holder.getView(R.id.headimg));
				holder.setText(R.id.nickname, mItem.getNickname());
				holder.setText(R.id.addtime, StringUtils.parseTimeWithToday(mItem.getAdd_time()));
				if (TextUtils.equals(StringUtils.ifNull(mItem.getSee_time(), "0"), "0")) {
					holder.setVisibility(R.id.num, View.GONE);
				} else {
					holder.setVisibility(R.id.num, View.VISIBLE);
					holder.setText(R.id.num, mItem.getSee_time() + "");
				}
			}
		};
	
	}
}
