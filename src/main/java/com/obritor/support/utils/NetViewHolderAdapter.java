/*
 * Adapter that is also its own network request handler. It owns a NetServer built with itself as
 * the handler, stamps GET and POST actions with fixed request types before passing them on, and
 * closes the shared loading dialog when a request finishes or is cancelled. The result callbacks
 * are empty, so subclasses override the ones they need. Pending requests are cancelled whenever a
 * DataSetObserver is unregistered.
 */
package com.obritor.support.utils;

import android.content.Context;
import android.database.DataSetObserver;

import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.net.NAction;
import com.obritor.support.net.NetRequestHandler;
import com.obritor.support.net.NetServer;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.net.cache.NetSession;
import com.obritor.support.uibase.UIUpdateHandler;

import java.util.List;

/**
 * 可以通过自带的NetServer发起网络请求的ViewHolderAdapter
 */

public abstract class NetViewHolderAdapter<T> extends ViewHolderAdapter<T> implements NetRequestHandler, UIUpdateHandler {

    public NetViewHolderAdapter(Context context, List<T> data, int layoutId) {
        super(context, data, layoutId);
    }

    public NetViewHolderAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    /**
     * Field initializers run after the superclass constructor returns, so mContext already holds
     * whatever that constructor stored.
     */
    NetServer mNet = new NetServer(mContext, this);

    @Override
    public NetSession getSession() {
        return NetSession.instance(mContext);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {

    }

    @Override
    public void dealData(int requestCode, BaseBean bean) {

    }

    @Override
    public void emptyData(int requestCode, BaseBean bean) {

    }

    @Override
    public void requestFinish() {
        UiUtils.cancelLoadDialog();
    }

    @Override
    public void requestCancel() {
        UiUtils.cancelLoadDialog();
    }

    @Override
    public void requestAsynGet(NAction action) {
        // GET actions are stamped 2321 and POST actions 2322 before NetServer sends them.
        mNet.requestAsynGet(action.setRequestType(2321));
    }

    @Override
    public void useCache(boolean use) {
        mNet.useCache(use);
    }

    @Override
    public void requestAsynPost(final NAction action) {
        mNet.requestAsynPost(action.setRequestType(2322));
    }

    @Override
    public void requestStart() {

    }

    @Override
    public void cancelRequest(int requestCode) {

    }

    @Override
    public void nofityUpdate(int requestCode, float progress) {

    }

    @Override
    public void loadFaild(int requestCode, BaseBean bean) {

    }

    /**
     * Always reports 0, whatever requests are pending.
     */
    public int getRequestNumber() {
        return 0;
    }

    // 不再监听数据
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Runs on every unregistration, even if other observers remain, so results stop arriving
        // once a view detaches.
        cancelAllRequest();
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public void cancelAllRequest() {
        mNet.cancelAllRequest();
    }


}
