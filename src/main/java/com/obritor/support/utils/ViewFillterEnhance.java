/*
 * Binds one root view and sets text, images, visibility or click listeners on its descendants by
 * id, each setter doing nothing when the lookup finds no view.
 */
package com.obritor.support.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fills views under one root by id; ids missing from the root are skipped.
 */
public class ViewFillterEnhance {
    private final View root;

    public ViewFillterEnhance(View root) {
        this.root = root;
    }

    /**
     * The cast is unchecked, so the id must name a view of the type the caller assigns it to;
     * otherwise the caller's assignment throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return root == null ? null : (V) root.findViewById(id);
    }

    public void setText(int id, CharSequence text) {
        TextView tv = getView(id);
        if (tv != null)
            tv.setText(text);
    }

    public void setImageResourse(int id, int res) {
        ImageView iv = getView(id);
        if (iv != null)
            iv.setImageResource(res);
    }

    public void setViewVisible(int id, boolean visible) {
        View v = getView(id);
        if (v != null)
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(int id, View.OnClickListener l) {
        View v = getView(id);
        if (v != null)
            v.setOnClickListener(l);
    }
}
