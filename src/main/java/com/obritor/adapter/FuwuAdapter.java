/*
 * Binds Business.Shop_Service entries to dialog_item_home rows. Each row's text is the service
 * title, and its icon view is filled from the service's icon URL through the holder.
 */
package com.obritor.adapter;

import android.content.Context;

import com.obritor.bean.Business;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;

import java.util.List;

public class FuwuAdapter extends ViewHolderAdapter<Business.Shop_Service> {

	/**
	 * Uses the same row layout as FuncAdapter.
	 */
	public FuwuAdapter(Context mContext, List<Business.Shop_Service> mData) {
		super(mContext, mData, R.layout.dialog_item_home);
	}

	@Override
	public void fillView(ViewHodler holder, Business.Shop_Service mItem, int position) {
		holder.setText(R.id.text, mItem.title);
		holder.setImageURL(R.id.icon, mItem.icon);
	}

	public static class FuncItem {
		String text;
		boolean isLimit;

		public FuncItem(String text) {
			this.text = text;
		}

		public FuncItem(String text, boolean isLimit) {
			this.text = text;
			this.isLimit = isLimit;
		}

	}

}
