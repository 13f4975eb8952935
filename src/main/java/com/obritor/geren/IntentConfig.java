/*
 * Builds three kinds of dialog: an image action menu, a report-reason picker, and a plain confirm
 * dialog. Jubao keeps the reason list in juBaos and makes sure it ends with an "其他" entry. When a
 * reason is picked, it records the row index in baoji and calls clickok, which passes this object,
 * the list and the index to the listener set through setOnClickMyListenerOk. Picking "其他" opens a
 * second dialog for free text that stands in for that entry's content during the callback.
 * dialog_Confirm stores its dialog so dialog_Cancel can close it later.
 */
package com.obritor.geren;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.adapter.FuncAdapter;
import com.obritor.base.Config;
import com.obritor.bean.JuBao;
import com.obritor.dogfood.R;
import com.obritor.support.uibase.ShowImg;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.CommonViewHolder;
import com.obritor.ui.widget.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentConfig {
	Dialog dialog;
	public List<JuBao> juBaos;
	public interface OnClickMyListenerOk {
		void OnClick(IntentConfig config, List<JuBao> juBao, int posi);
	}

	/**
	 * Must be set before any pick in the report picker, since clickok calls it without a null
	 * check.
	 */
	public OnClickMyListenerOk mlinstenerok;
	/**
	 * Holds the report picker dialog; it is assigned at the end of Jubao and dismissed by the
	 * cancel row and by every item pick.
	 */
	public Dialog createDialog;
	/**
	 * Index of the most recently picked reason; it stays 0 until a pick.
	 */
	public int baoji = 0;

	// 设置确认回调
	public void setOnClickMyListenerOk(OnClickMyListenerOk linstener) {
		this.mlinstenerok = linstener;
	}

	// 提交数据的方法
	public void clickok() {
		mlinstenerok.OnClick(this, juBaos, baoji);
	}

	/**
	 * The element at position is turned into an image URI with toString(). Menu index 1 saves the
	 * image, index 0 closes the menu and shows the collect toast, and any other index only closes
	 * the menu.
	 */
	public void dialog_ImageMenu(final Context mContext, final int position, final List banner) {
		final ShowImg img = new ShowImg(mContext);
		img.setArgment(new ArrayList<FuncAdapter.FuncItem>() {
			{
				add(new FuncAdapter.FuncItem("收藏"));
				add(new FuncAdapter.FuncItem("保存图片到手机", true));
				add(new FuncAdapter.FuncItem("取消"));
			}
		});
		img.showOperaDialog(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				if (pos == 1) {
					UiUtils.showLoadDialog(mContext, "图片保存中...");
					ImageLoader.getInstance().loadImage(banner.get(position).toString(), new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

							// The file name is the current time in milliseconds plus ".jpg",
							// placed under Config.IMG_SAVE_DIR.
							File savePath = new File(Config.IMG_SAVE_DIR, System.currentTimeMillis() + ".jpg");

							if (UiUtils.saveBitmapToFile(loadedImage, savePath.getAbsolutePath())) {
								UiUtils.longM("图片保存在 " + savePath.getAbsolutePath() + " 目录下");
							} else
								UiUtils.shortM("图片保存失败");

							// Both the success path and the failure path close the loading dialog
							// and then the menu, whatever the save result was.
							UiUtils.cancelLoadDialog();
							img.dimiss();
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							UiUtils.shortM("图片保存失败");
							UiUtils.cancelLoadDialog();
							img.dimiss();
						}

					});

				} else if (pos == 0) {
					img.dimiss();
					UiUtils.shortM("收藏成功");
				} else {
					img.dimiss();
				}
			}
		});
	}

	public void dialog_Cancel(Context mContext) {
		// dialog is only assigned by dialog_Confirm, so that must run first.
		dialog.dismiss();
	}

	public void Jubao(final Context mContext, final List<JuBao> jb) {
		juBaos = jb;
		if (!juBaos.isEmpty()) {
			// Only the last element is checked, so passing a list that already ends with "其他" adds
			// no second one. The caller's list itself is changed by the add. An empty list shows
			// no dialog but still replaces juBaos.
			boolean exist = TextUtils.equals("其他", juBaos.get(juBaos.size() - 1).content);
			if (!exist) {
				JuBao bao = new JuBao();
				bao.content = "其他";
				juBaos.add(bao);
			}
			View dialog_confim = View.inflate(mContext, R.layout.dialog_jubao, null);
			MyListView me_lv = (MyListView) dialog_confim.findViewById(R.id.me_lv);
			dialog_confim.findViewById(R.id.ll_quxiao).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createDialog.dismiss();
				}
			});
			me_lv.setAdapter(new BaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					CommonViewHolder cvh = CommonViewHolder.getCVH(convertView, mContext, R.layout.item_dialog_jubao);
					TextView tv_title = cvh.getView(io.rong.imkit.R.id.tv_title);
					// The last row, which is always the "其他" entry, gets a different background
					// drawable from the other rows.
					tv_title.setBackgroundResource(position == juBaos.size() - 1 ? io.rong.imkit.R.drawable.shap_bg_nocolor_bottom_rect : io.rong.imkit.R.drawable.shap_bg_nocolor_normal);
					tv_title.setText(juBaos.get(position).content);
					return cvh.convertView;
				}

				@Override
				public long getItemId(int position) {
					// getItem and getItemId return placeholders; the click handler reads juBaos by
					// position instead.
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return juBaos.size();
				}
			});
			me_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Assigned after the button listeners are created, but the buttons can only be
				// tapped once the dialog exists, so it is set by then.
				private Dialog extraDialog;

				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (juBaos.get(position).content.equals("其他")) {
						final View dialog_extra_confim = View.inflate(mContext, R.layout.dialog_extra_confim, null);
						EditText text = (EditText) dialog_extra_confim.findViewById(R.id.message);
						dialog_extra_confim.findViewById(R.id.btn_confim).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								UiUtils.showLoadDialog(mContext, "加载中..");
								baoji = position;
								// The typed text replaces the entry's content only while clickok
								// runs, and "其他" is put back right after. That keeps the list
								// ending with the marker for the next Jubao call. A listener must
								// read content during its callback, because reading it later gives
								// "其他".
								juBaos.get(position).content = text.getText().toString();
								clickok();
								juBaos.get(position).content = "其他";
								extraDialog.dismiss();
							}
						});
						dialog_extra_confim.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								extraDialog.dismiss();
							}
						});
						extraDialog = UiUtils.createDialog(mContext, dialog_extra_confim);
					} else {
						UiUtils.showLoadDialog(mContext, "加载中..");
						baoji = position;
						clickok();
					}
					// The picker closes in both branches, even before the free-text dialog is
					// answered. Cancelling that second dialog sends nothing.
					createDialog.dismiss();
				}
			});
			createDialog = UiUtils.createDialog(mContext, dialog_confim);
		}
	}

	/**
	 * The message line is hidden, so only the title is shown. The confirm button runs the caller's
	 * listener and does not dismiss the dialog itself; the caller can close it with dialog_Cancel.
	 */
	public void dialog_Confirm(Context mContext, String title, View.OnClickListener clickListener) {

		View dialogView = View.inflate(mContext, R.layout.dialog_confim, null);
		TextView titleView = (TextView) dialogView.findViewById(R.id.title);
		View in = dialogView.findViewById(R.id.in);

		TextView message = (TextView) dialogView.findViewById(R.id.message);
		Button btn_confim = (Button) dialogView.findViewById(R.id.btn_confim);
		Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		final Dialog dialog = UiUtils.createDialog(mContext, dialogView, true);
		// Each call replaces the stored dialog, so dialog_Cancel only reaches the most recent one.
		this.dialog = dialog;
		dialog.setCancelable(true);
		titleView.setText(title);
		message.setVisibility(View.GONE);
		btn_confim.setText("确定");
		btn_cancel.setText("取消");

		btn_confim.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		// The empty listener makes this view clickable, so taps on it are consumed and do not pass
		// to views beneath it.
		in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

}
