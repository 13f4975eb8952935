package com.obritor.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class SortAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SortModel> list;
    private final TextView tvNum;

    public SortAdapter(Context context, List<SortModel> list, TextView tvNum) {
        this.mContext = context;
        this.list = list;
        this.tvNum = tvNum;
        countChecked();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.support_item_sort, parent, false);
            holder = new ViewHodler(convertView);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        SortModel m = list.get(position);
        String letter = m.getSortLetters();
        holder.setVisibility(R.id.support_sort_letter, position == getPositionForSection(letter == null ? '#' : letter.charAt(0)));
        holder.setText(R.id.support_sort_letter, letter);
        holder.setText(R.id.support_sort_title, m.getTitle());
        CheckBox cb = holder.getView(R.id.support_sort_check);
        cb.setChecked(m.ischeck);
        ImageView img = holder.getView(R.id.support_sort_img);
        GlideHelper.displayHeadImage(mContext, m.getLogo(), img);
        return convertView;
    }

    /**
     * First position whose letter is section, or -1.
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < getCount(); i++) {
            String s = list.get(i).getSortLetters();
            if (s != null && s.length() > 0 && Character.toUpperCase(s.charAt(0)) == section)
                return i;
        }
        return -1;
    }

    @Override
    public void notifyDataSetChanged() {
        countChecked();
        super.notifyDataSetChanged();
    }

    private void countChecked() {
        if (tvNum == null)
            return;
        int n = 0;
        for (int i = 0; i < getCount(); i++)
            if (list.get(i).ischeck)
                n++;
        tvNum.setText(String.valueOf(n));
    }
}
