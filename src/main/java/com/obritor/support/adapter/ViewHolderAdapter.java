/*
 * Base list adapter: getView inflates the layout once per new row, wraps it in a ViewHodler and
 * hands holder, item and position to the subclass's fillView; recycled rows get their holder back
 * from the view tag.
 */
package com.obritor.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of T whose rows are inflated from one layout and filled by fillView.
 */
public abstract class ViewHolderAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mData;
    private final int layoutId;

    public ViewHolderAdapter(Context context, List<T> data, int layoutId) {
        this.mContext = context;
        this.mData = data;
        this.layoutId = layoutId;
    }

    public ViewHolderAdapter(Context context, int layoutId) {
        // Starts with no data; getCount reports 0 until setData.
        this(context, null, layoutId);
    }

    public abstract void fillView(ViewHodler holder, T item, int position);

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        // The list asks only for positions below getCount, which is 0 while mData is null.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler holder;
        if (convertView == null) {
            // Inflating against parent without attaching keeps the layout's own layout params.
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new ViewHodler(convertView);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        fillView(holder, getItem(position), position);
        return convertView;
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear after the next
     * notifyDataSetChanged.
     */
    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public Context getContext() {
        return mContext;
    }

    public int getColor(int res) {
        return mContext.getResources().getColor(res);
    }
}
