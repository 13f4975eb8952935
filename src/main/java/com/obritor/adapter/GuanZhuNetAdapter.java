/*
 * Acts both as a list adapter for Home.HomeItem and as the network callback handler: each
 * constructor builds a NetServer and passes this adapter to it. GET and POST actions are tagged
 * with a request type and then handed to mNet, and the cache flag is forwarded. Finish or cancel
 * closes the shared loading dialog, while the remaining callbacks and fillView change no rows or
 * data.
 */
package com.obritor.adapter;

import android.content.Context;

import com.obritor.bean.Home;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.net.NAction;
import com.obritor.support.net.NetRequestHandler;
import com.obritor.support.net.NetServer;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.net.cache.NetSession;
import com.obritor.support.uibase.UIUpdateHandler;
import com.obritor.support.utils.UiUtils;

import java.util.List;

public class GuanZhuNetAdapter extends ViewHolderAdapter<Home.HomeItem> implements NetRequestHandler, UIUpdateHandler {

	NetServer mNet;

	public GuanZhuNetAdapter(Context mContext, List<Home.HomeItem> mData, int resId) {
		super(mContext, mData, resId);

		// Both constructors create mNet, so it is set before any request method can run.
		mNet = new NetServer(mContext, this);
	}

	public GuanZhuNetAdapter(Context mContext, int resId) {
		super(mContext, resId);

		mNet = new NetServer(mContext, this);
	}

	@Override
	public void nofityUpdate(int requestCode, BaseBean resultBean) {
	}

	@Override
	public void nofityUpdate(int requestCode, float progress) {
	}

	@Override
	public void dealData(int requestCode, BaseBean resultBean) {
	}

	@Override
	public void loadFaild(int requestCode, BaseBean resultBean) {
	}

	@Override
	public void emptyData(int requestCode, BaseBean resultBean) {
	}

	@Override
	public void requestFinish() {
		// requestCancel does the same, so the loading dialog closes whichever way a request ends.
		UiUtils.cancelLoadDialog();
	}

	@Override
	public void requestCancel() {
		UiUtils.cancelLoadDialog();
	}

	@Override
	public void requestStart() {
	}

	@Override
	public NetSession getSession() {
		// The session is looked up through NetSession.instance with the adapter's context and is
		// not stored in a field.
		return NetSession.instance(mContext);
	}

	@Override
	public void requestAsynGet(NAction nAction) {
		// GET actions get type 2321 and POST actions 2322; the value that setRequestType returns
		// is what mNet receives.
		mNet.requestAsynGet(nAction.setRequestType(2321));
	}

	@Override
	public void useCache(boolean isUse) {
		mNet.useCache(isUse);
	}

	@Override
	public void requestAsynPost(NAction nAction) {
		mNet.requestAsynPost(nAction.setRequestType(2322));
	}

	@Override
	public void cancelRequest(int actionId) {
	}

	@Override
	public void cancelAllRequest() {
	}

	@Override
	public void fillView(ViewHodler holder, Home.HomeItem mItem, int position) {

	}

}
