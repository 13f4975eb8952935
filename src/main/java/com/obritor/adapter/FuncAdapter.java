/*
 * Binds a list of FuncItem entries to rows built from dialog_item_home, and each row shows the
 * item's text. The superclass takes the layout and the data, and fillView runs per position: it
 * gives the first three positions fixed backgrounds and text colors, and switches two divider
 * views from the item's isLimit flag.
 */
package com.obritor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;

import java.util.List;

public class FuncAdapter extends ViewHolderAdapter<FuncAdapter.FuncItem> {

	public FuncAdapter(Context mContext, List<FuncItem> mData) {
		super(mContext, mData, R.layout.dialog_item_home);
	}

	@Override
	public void fillView(ViewHodler holder, FuncItem mItem, int position) {
		holder.setText(R.id.text, mItem.text);
		TextView text = (TextView) holder.getView(R.id.text);
		// Positions 3 and above get no background or text color from this method.
		if (position == 0) {
			holder.getView(R.id.text).setBackgroundResource(io.rong.imkit.R.drawable.shap_bg_nocolor_top_rect);
			text.setTextColor(getColor(R.color.text1));
		}
		if (position == 1) {
			holder.getView(R.id.text).setBackgroundResource(io.rong.imkit.R.drawable.shap_bg_nocolor_bottom_rect);
			text.setTextColor(getColor(R.color.text1));
		}
		if (position == 2) {
			holder.getView(R.id.text).setBackgroundResource(R.drawable.shap_bg_nocolor);
			text.setTextColor(getColor(R.color.text4));
		}
		// The two calls get opposite flags, so line and gap_line are always set to opposite
		// visibility.
		holder.setVisibility(R.id.line, !mItem.isLimit);
		holder.setVisibility(R.id.gap_line, mItem.isLimit);

	}

	public static class FuncItem {
		String text;
		boolean isLimit;

		/**
		 * Leaves isLimit at its default of false.
		 */
		public FuncItem(String text) {
			this.text = text;
		}

		public FuncItem(String text, boolean isLimit) {
			this.text = text;
			this.isLimit = isLimit;
		}

	}

}
