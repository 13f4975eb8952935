/*
 * Caches a list row's inflated view and the lookups of its child views. getCVH reuses the holder
 * stored in the row view's tag, or inflates a new view and tags it. getView remembers findViewById
 * results by id.
 */
package com.obritor.ui.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 列表行的 ViewHolder, 保存在 convertView 的 tag 里
 */
public class CommonViewHolder {
    public View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    private CommonViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public static CommonViewHolder getCVH(View convertView, Context context, int layout) {
        // A recycled view that carries no holder tag is thrown away and a fresh layout is
        // inflated, rather than being tagged.
        if (convertView == null || !(convertView.getTag() instanceof CommonViewHolder)) {
            return new CommonViewHolder(LayoutInflater.from(context).inflate(layout, null));
        }
        return (CommonViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // A miss stores even a null result, but SparseArray.get still returns null for it, so an
        // id that is not found is searched for again on every call.
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
