/*
 * Holds the picked row in selection, -1 for none, for subclasses to draw; setSeclection stores it
 * and redraws.
 */
package com.obritor.support.adapter;

import android.widget.BaseAdapter;

/**
 * Popup list adapter that remembers the picked row.
 */
public abstract class Pop_Adapter extends BaseAdapter {
    protected int selection = -1;

    public void setSeclection(int position) {
        selection = position;
        notifyDataSetChanged();
    }
}
