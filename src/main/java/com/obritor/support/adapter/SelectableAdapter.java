/*
 * Tracks picked rows for a ViewHolderAdapter: SINGLE keeps one position in selectPosition, MULTI
 * toggles positions in a set, and isSelected reads whichever store the current mode uses.
 */
package com.obritor.support.adapter;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows that can be picked: mode 8448 keeps one position, 8449 toggles any number.
 */
public abstract class SelectableAdapter<T> extends ViewHolderAdapter<T> {
    public static final int SINGLE = 8448, MULTI = 8449;
    private int mode = SINGLE;
    private int selectPosition = -1;
    private final Set<Integer> selected = new HashSet<>();

    public SelectableAdapter(Context context, List<T> data, int layoutId) {
        super(context, data, layoutId);
    }

    /**
     * Switching mode keeps both stores, so earlier picks return when switching back.
     */
    public void selectMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public int getSelectMode() {
        return mode;
    }

    public void select(int position) {
        if (mode == MULTI) {
            // remove fails only when the position is absent, so one call toggles it.
            if (!selected.remove(position))
                selected.add(position);
        } else {
            selectPosition = position;
        }
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return mode == MULTI ? selected.contains(position) : selectPosition == position;
    }

    /**
     * Set only in SINGLE mode; -1 until a row is picked.
     */
    public int getSelectPosition() {
        return selectPosition;
    }
}
