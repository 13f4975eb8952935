/*
 * Fills letter-sorted rows with a header, title, check box and avatar, and keeps tvNum showing how
 * many rows have ischeck set: the count runs in the constructor and before every redraw through
 * the overridden notifyDataSetChanged.
 */
package com.obritor.support.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.GlideHelper;
import com.obritor.bean.SortModel;
import com.obritor.dogfood.R;

import java.util.List;

/**
 * Rows sorted by letter: a letter header above the first row of each letter, and a check mark
 * from ischeck. tvNum always shows the number of checked rows.
 */
public class SortAdapter extends ViewHolderAdapter<SortModel> {
    private final TextView tvNum;

    public SortAdapter(Context context, List<SortModel> list, TextView tvNum) {
        super(context, list, R.layout.support_item_sort);
        this.tvNum = tvNum;
        countChecked();
    }

    @Override
    public void fillView(ViewHodler holder, SortModel m, int position) {
        String letter = m.getSortLetters();
        // The header shows only on the row that getPositionForSection returns for this row's first
        // letter, that is the first row of that letter; a null letter looks up '#'.
        holder.setVisibility(R.id.support_sort_letter, position == getPositionForSection(letter == null ? '#' : letter.charAt(0)));
        holder.setText(R.id.support_sort_letter, letter);
        holder.setText(R.id.support_sort_title, m.getTitle());
        CheckBox cb = holder.getView(R.id.support_sort_check);
        cb.setChecked(m.ischeck);
        ImageView img = holder.getView(R.id.support_sort_img);
        GlideHelper.displayHeadImage(mContext, m.getLogo(), img);
    }

    /**
     * First position whose letter is section, or -1.
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < getCount(); i++) {
            String s = mData.get(i).getSortLetters();
            // The row's first letter is upper-cased before comparing, so section is expected in
            // upper case.
            if (s != null && s.length() > 0 && Character.toUpperCase(s.charAt(0)) == section)
                return i;
        }
        return -1;
    }

    @Override
    public void notifyDataSetChanged() {
        // Counting before super keeps tvNum in step with any ischeck change that callers announce
        // through this method.
        countChecked();
        super.notifyDataSetChanged();
    }

    private void countChecked() {
        if (tvNum == null)
            return;
        int n = 0;
        for (int i = 0; i < getCount(); i++)
            if (mData.get(i).ischeck)
                n++;
        tvNum.setText(String.valueOf(n));
    }
}
