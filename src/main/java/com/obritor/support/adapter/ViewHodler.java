/*
 * Wraps one inflated row: the constructor stores the holder as the row's tag so ViewHolderAdapter
 * can find it again for a recycled row, and getView caches each findViewById result by id so the
 * setters below look up each child only once.
 */
package com.obritor.support.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obritor.support.utils.ImageLoadOptions;

/**
 * Row holder with cached view lookups; it stores itself as the row's tag.
 */
public class ViewHodler {
    private final View mConvertView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHodler(View convertView) {
        mConvertView = convertView;
        convertView.setTag(this);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
     * the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View v = views.get(id);
        if (v == null) {
            // A null result is stored too, but SparseArray.get returns null for it, so a missing
            // id is searched again on each call.
            v = mConvertView.findViewById(id);
            views.put(id, v);
        }
        return (V) v;
    }

    public View getmConvertView() {
        return mConvertView;
    }

    public void setText(int id, CharSequence text) {
        TextView tv = getView(id);
        tv.setText(text);
    }

    public void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    public void setVisibility(int id, boolean visible) {
        setVisibility(id, visible ? View.VISIBLE : View.GONE);
    }

    public void setClickListener(int id, View.OnClickListener l) {
        getView(id).setOnClickListener(l);
    }

    public void setImageURL(int id, String url) {
        setImageURL(id, url, ImageLoadOptions.getDefaultOption());
    }

    public void setImageURL(int id, String url, DisplayImageOptions options) {
        ImageView iv = getView(id);
        ImageLoader.getInstance().displayImage(url, iv, options);
    }
}
