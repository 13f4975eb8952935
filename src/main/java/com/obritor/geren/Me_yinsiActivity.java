/*
 * Shows three fixed privacy options as a single-choice list and saves the tapped one to the
 * server. initView builds the list locally and pre-checks the title that matches the launch extra,
 * so no page is fetched. loadData only installs the tap listener, which checks the tapped row,
 * redraws and posts its code. A successful reply returns the chosen title to the caller as
 * "yinsi".
 */
package com.obritor.geren;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.FenXiangFanWeiBean;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

@ViewInject(value = R.layout.ui_me_yinsi)
public class Me_yinsiActivity extends PagingActivity<FenXiangFanWeiBean> {
    @ViewInject(R.id.me_lv)
    MyListView me_lv;
    /**
     * Title of the last tapped option, returned to the caller on success.
     */
    String yinsi;
    /**
     * Privacy code sent to the server, always set by a tap before setyinsi runs.
     */
    String privacy_type = "1";

    /**
     * Repeated calls only reinstall the same listener, since setOnItemClickListener replaces the
     * previous one.
     */
    @Override
    public void loadData(int curPage) {
        me_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Codes follow the row order built in initView, so row 0 sends "1" and row 2 sends
                // "3", and reordering that list changes what is sent.
                if (position == 0) {
                    privacy_type = "1";
                } else if (position == 1) {
                    privacy_type = "2";
                } else if (position == 2) {
                    privacy_type = "3";
                }
                yinsi = mData.get(position).title;
                // Clears every row and checks only the tapped one, keeping exactly one row
                // checked.
                for (int j = 0; j < mData.size(); j++) {
                    mData.get(j).ischecked = false;
                    if (j == position) {
                        mData.get(j).ischecked = true;
                    }
                }
                setDataToView(mData, me_lv);
                // The request is sent on every tap, even a tap on the row that is already checked.
                setyinsi();
            }
        });

    }

    @Override
    public BaseAdapter getAdapter(List<FenXiangFanWeiBean> mData) {
        return new ViewHolderAdapter<FenXiangFanWeiBean>(that, mData, R.layout.item_fenxiangfanwei) {
            @Override
            public void fillView(ViewHodler holder, FenXiangFanWeiBean mItem, int position) {
                TextView tv_title = holder.getView(io.rong.imkit.R.id.tv_title);
                ImageView iv_status = holder.getView(R.id.iv_status);
                tv_title.setText(mItem.title);
                tv_title.setTextColor(mItem.ischecked ? getColors(R.color.color_green_dark) : getColors(R.color.text4));
                // Checked rows get a check image, and 0 clears the image on unchecked rows.
                iv_status.setImageResource(mItem.ischecked ? R.drawable.checkbox_pressed : 0);
            }
        };
    }

    @Override
    protected void initView() {
        setTitle("隐私设置");
        List<FenXiangFanWeiBean> fanWeiBeans = new ArrayList<>();
        FenXiangFanWeiBean everyone = new FenXiangFanWeiBean();
        everyone.title = "公开";
        FenXiangFanWeiBean youmeOnly = new FenXiangFanWeiBean();
        youmeOnly.title = "只给youme看";
        FenXiangFanWeiBean chattedOnly = new FenXiangFanWeiBean();
        chattedOnly.title = "只给聊过天的看";
        fanWeiBeans.add(everyone);
        fanWeiBeans.add(youmeOnly);
        fanWeiBeans.add(chattedOnly);
        for (FenXiangFanWeiBean fenXiangFanWeiBean : fanWeiBeans) {
            // The launching intent must carry a yinsi extra, because equals is called on it
            // directly. A title that matches no row leaves all three unchecked.
            if (getIntent().getStringExtra("yinsi").equals(fenXiangFanWeiBean.title)) {
                fenXiangFanWeiBean.ischecked = true;
            }
        }
        setDataToView(fanWeiBeans, me_lv);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // Any positive status counts as success. The message is shown whatever the status,
                // and the screen closes only on success.
                if (bean.status > 0) {
                    Intent intent = getIntent();
                    intent.putExtra("yinsi", yinsi);
                    this.setResult(RESULT_OK, intent);
                    finish();
                }
                UiUtils.shortM(bean.msg);
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    public void setyinsi() {
        UiUtils.showLoadDialog(that, "加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.SET_PRIVACY);
        action.setRequestCode(1);
        action.put("privacy_type", privacy_type);
        requestAsynPost(action);
    }
}
