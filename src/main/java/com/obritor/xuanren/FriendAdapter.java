/*
 * Shows a list of ChooseFriendActivity.FriendBean rows, each with a check box, nickname and head
 * image, and can tick a limited number of them into a shared id set. setDataSet copies the given
 * list into the adapter's own list and redraws. check adjusts both the beans' flags and the
 * caller's set. getView paints each row from those flags and passes head-image taps to the
 * listener registered with setOnPortraitClick.
 */
package com.obritor.xuanren;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.GlideHelper;
import com.obritor.dogfood.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FriendAdapter extends BaseAdapter {

    private OnPortraitClick click;
    interface OnPortraitClick {
        void onPortraitClick(ChooseFriendActivity.FriendBean friendBean);
    }

    private List<ChooseFriendActivity.FriendBean> dataset = new ArrayList<>();

    @Override
    public int getCount() {
        return dataset.size();
    }

    /**
     * Clears every row of this list from the set, then ticks rows from the top while room is left
     * under num. For example, with num 9, three ids from elsewhere still in select and 20 rows,
     * min(9 - 3, 20) = 6, so the first six rows are ticked and added. With check false the rows
     * stay cleared and nothing is added; negative room ticks none.
     */
    public void check(Set<String> select, boolean check, int num) {
        int len = getCount();
        for (int i = 0; i < len; i++) {
            dataset.get(i).setChecked(false);
            select.remove(dataset.get(i).getId());
        }

        int min = Math.min(num - select.size(), getCount());

        for (int i = 0; i < min; i++) {

            ChooseFriendActivity.FriendBean fb = dataset.get(i);
            fb.setChecked(check);
            if (check) select.add(fb.getId());
        }

        notifyDataSetChanged();
    }

    public void setDataSet(List<ChooseFriendActivity.FriendBean> dat) {
        this.dataset.clear();
        this.dataset.addAll(dat);
        notifyDataSetChanged();
    }

    @Override
    public ChooseFriendActivity.FriendBean getItem(int position) {
        return dataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder_ vh;

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.choose_friend_item, null);
            vh = new ViewHolder_(convertView);
            convertView.setTag(vh);
        } else vh = (ViewHolder_) convertView.getTag();

        ChooseFriendActivity.FriendBean fb = getItem(position);

        // Box state and highlight colour both come from the bean on every bind, so a recycled view
        // never keeps an earlier row's look.
        vh.cb_item.setChecked(fb.isChecked());
        vh.txtTitle.setText(fb.getNickname());

        GlideHelper.displayHeadImage(parent.getContext(),fb.getHead_img(),vh.img);


        if (fb.isChecked()) {
            vh.txtTitle.setTextColor(Color.parseColor("#f58144"));
        } else {
            vh.txtTitle.setTextColor(Color.parseColor("#999999"));
        }

        vh.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.onPortraitClick(getItem(position));
            }
        });

        return convertView;
    }

    public void setOnPortraitClick(OnPortraitClick click) {
        this.click = click;
    }

    class ViewHolder_ {
        private CheckBox cb_item;
        private ImageView img;
        private TextView txtTitle;

        public ViewHolder_(View convertView) {
            cb_item = (CheckBox) convertView.findViewById(R.id.cb_item);
            img = (ImageView) convertView.findViewById(R.id.img);
            txtTitle = (TextView) convertView.findViewById(R.id.title);
        }
    }
}
