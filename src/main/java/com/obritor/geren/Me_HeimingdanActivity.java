/*
 * Lists the user's blacklist in a grid and lets entries be removed. loadData fetches a page under
 * request code 1, and nofityUpdate replaces blacklist with it and rebuilds the adapter. The
 * title-bar text switches an edit mode held in isupd. In edit mode each cell shows a delete icon
 * and tapping a cell asks for confirmation. Both removal paths call interDeleteInfo under request
 * code 2, and a successful removal triggers reshPage.
 */
package com.obritor.geren;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.HeiMingDan;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.GridViewForScrollView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单
 */
@ViewInject(R.layout.ui_me_heimingdan)
public class Me_HeimingdanActivity extends PagingActivity<HeiMingDan> {

    @ViewInject(R.id.grid)
    GridViewForScrollView grid;
    @ViewInject(R.id.ll_top)
    View ll_top;
    @ViewInject(R.id.rightText)
    TextView rightText;

    /**
     * Edit mode flag. getAdapter reads it only when cells are filled, so every change must be
     * followed by a new adapter.
     */
    boolean isupd = false;

    /**
     * Backing list for both the adapter and the item-click handler, so a clicked position indexes
     * the same entries the grid shows.
     */
    List<HeiMingDan> blacklist = new ArrayList<>();

    @Override
    public void initView() {
        setTitle("黑名单");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("编辑");

        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isupd) {
                    rightText.setText("完成");
                    isupd = true;
                } else {
                    rightText.setText("编辑");
                    isupd = false;
                }
                // Setting a fresh adapter rebinds every cell, which shows or hides the delete
                // icons to match the new mode.
                grid.setAdapter(getAdapter(blacklist));
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Outside edit mode, taps on cells do nothing.
                if (isupd) {
                    final IntentConfig config = new IntentConfig();
                    config.dialog_Confirm(that, "是否从黑名单移除?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            interDeleteInfo(blacklist.get(position).id);
                            config.dialog_Cancel(that);
                        }
                    });
                }
            }
        });
        UiUtils.addEmptyView(that,grid,"没有已审核的黑名单信息");
    }


    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode){
            case 1:
                if (bean.status == 1) {
                    // Each successful response replaces the whole list rather than appending, so
                    // the grid shows only the latest page received.
                    blacklist= (List<HeiMingDan>) bean.Data();
                    grid.setAdapter(getAdapter(blacklist));
                }else {
                    UiUtils.shortM(bean.msg);
                }
                // The adapter is null when no load has succeeded yet. In that case, or when the
                // list is empty, the top bar and the edit button are hidden because there is
                // nothing to edit.
                if (grid.getAdapter() == null || grid.getAdapter().isEmpty()){
                    ll_top.setVisibility(View.GONE);

                    rightText.setVisibility(View.GONE);
                }else {
                    rightText.setVisibility(View.VISIBLE);
                    ll_top.setVisibility(View.VISIBLE);
                }
            break;
            case 2:
                // Any positive status counts as a successful removal here and triggers a page
                // refresh. The message is shown in both outcomes.
                if (bean.status>0){
                    reshPage();
                }
                UiUtils.shortM(bean.msg);
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }


    @Override
    public BaseAdapter getAdapter(List<HeiMingDan> mData) {
        return new ViewHolderAdapter<HeiMingDan>(that, mData, R.layout.item_heimingdan) {
            @Override
            public void fillView(ViewHodler holder, final HeiMingDan mItem, int position) {

                ImageView headimg = holder.getView(R.id.headimg);
                ImageView headimgtwo = holder.getView(R.id.headimgtwo);
                if (isupd) {
                    headimgtwo.setVisibility(View.VISIBLE);
                } else {
                    headimgtwo.setVisibility(View.GONE);

                }
                ImageLoader.getInstance().displayImage(mItem.head_img, headimg, ImageLoadOptions.getExactlyOption_Y());
                holder.setText(R.id.content, mItem.nickname);
                // Tapping the delete icon removes the entry at once, with no confirmation dialog,
                // unlike a tap on the cell in edit mode.
                headimgtwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interDeleteInfo(mItem.id);
                    }
                });
            }
        };
    }



    @Override
    public void loadData(int curPage) {
        UiUtils.showLoadDialog(that,"加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.BLACKLIST);
        // Sends the page number requested by the paging base class.
        action.put("p", curPage);

        action.setRequestCode(1);
        // The list type token lets case 1 cast bean.Data() to List<HeiMingDan>.
        action.setTypeToken(new TypeToken<List<HeiMingDan>>() {
        });
        requestAsynGet(action);
    }


    public void interDeleteInfo(String id){
        UiUtils.showLoadDialog(that,"加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.DEL_BLACKLIST);
        action.put("id", id);
        action.setRequestCode(2);
        requestAsynGet(action);
    }

}
