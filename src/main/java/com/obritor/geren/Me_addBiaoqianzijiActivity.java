/*
 * Lets the user type a custom label, posts it to GETLABEL with the type code received from the
 * list screen, and shows every label created so far as chips. Each success adds the returned id
 * and title to insertion-ordered sets, rebuilds the chips, sets result 7 with all ids joined under
 * "id", and clears the field so another label can be entered. The screen stays open until a save
 * is made with an empty field.
 */
package com.obritor.geren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.EditTextWrapper;
import com.obritor.base.StringUtils;
import com.obritor.bean.Fenlei;
import com.obritor.bean.Geren;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.FlowLayout;
import com.obritor.ui.widget.TagAdapter;
import com.obritor.ui.widget.TagFlowLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Me_addBiaoqianzijiActivity extends BaseActivity {
	@ViewInject(R.id.ed_bq)
	EditText ed_bq;
	@ViewInject(R.id.tl)
	TagFlowLayout tl;
	@ViewInject(R.id.rightText)
	TextView rightText;
	String type;
	@ViewInject(R.id.number)
	TextView number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_me_zijiaddbq);
		super.onCreate(savedInstanceState);
		setTitle("标签");
		// Type code chosen by the list screen from its title; it is sent unchanged with each new
		// label.
		type = getIntent().getStringExtra("type");
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("保存");
		setIcon2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveLabel();
			}
		});
		EditTextWrapper.wrap(ed_bq,number,30);
	}

	public void saveLabel() {
		String title = ed_bq.getText().toString();
		if (StringUtils.isEmpty(title)) {
			// An empty field just closes the screen; a result set by an earlier successful save
			// still reaches the caller.
			finish();
		} else {
			UiUtils.showLoadDialog(that);
			NAction action = Config.getUidNAction();
			action.setUrl(ApiInterface.GETLABEL);
			action.put("title", title);
			action.put("type", type);
			action.setRequestCode(1);
			// The server response is parsed as one Fenlei holding the new label's id and title.
			action.setTypeToken(new TypeToken<Fenlei>() {
			});
			requestAsynPost(action);
		}

	}

	/**
	 * Insertion-ordered sets, so chips keep creation order and a repeated id or title is stored
	 * once.
	 */
	Set<String> ids = new LinkedHashSet<>();
	Set<String> names = new LinkedHashSet<>();

	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {
			case 1:
				if (bean.status == 1) {
					Fenlei fenlei = (Fenlei) bean.Data();
					appendLabels(fenlei);
					// Reuses the launch intent, so the result also still carries the original
					// "type" extra.
					Intent intent = getIntent();
					intent.putExtra("id", StringUtils.join(new ArrayList<>(ids)));
					setResult(7, intent);
					// Clearing the field lets a second save add another label instead of closing
					// the screen.
					ed_bq.setText("");
				} else {
					ToastUtils.toastShort("保存失败");
				}
				break;
		}
		super.nofityUpdate(requestCode, bean);
	}

	private void appendLabels(Fenlei fenlei) {
		ids.add(fenlei.getId());
		names.add(fenlei.getTitle());
		setbiaoqian(getBeanWithNames());
	}

	/**
	 * Chips show titles only, so the Biaoqian objects get no id.
	 */
	private List<Geren.Biaoqian> getBeanWithNames() {
		List<Geren.Biaoqian> list = new ArrayList<>();
		for (String name : names) {
			Geren.Biaoqian biaoqian = new Geren.Biaoqian();
			biaoqian.title = name;
			list.add(biaoqian);
		}
		return list;
	}

	public void setbiaoqian(List<Geren.Biaoqian> labels) {// 设置标签
		// 不限制最大行数
		tl.setHasLimitLine(false);
		// A new adapter holding the full list is set on each save, redrawing every chip.
		tl.setAdapter(new TagAdapter<Geren.Biaoqian>(labels) {
			@SuppressLint("NewApi")
			@Override
			public View getView(FlowLayout parent, int position, Geren.Biaoqian t) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gouliang_num, parent, false);
				TextView tlite = (TextView) view.findViewById(R.id.tlite);
				tlite.setBackground(getResources().getDrawable(R.drawable.geren_biaoqian));
				tlite.setText(t.title);
				return view;
			}
		});
	}
}
