/*
 * Lists nearby shops for the current location, optionally filtered by a keyword chosen on the
 * search screen. loadData posts the stored longitude, latitude, keyword and page number with
 * request code 1. nofityUpdate closes the loading dialog and the refresh indicator, then binds the
 * returned list through getAdapter. The keyword is shared state: onSearch hands it to
 * SearchActivity, and onActivityResult replaces it and reloads page 1.
 */
package com.obritor.geren;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.bean.Me_Near;
import com.obritor.dogfood.R;
import com.obritor.sousuo.SearchActivity;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

@ViewInject(R.layout.ui_near)
public class Me_NearActivity extends PagingActivity<Me_Near> implements PullToRefreshBase.OnRefreshListener<ListView> {

    @ViewInject(R.id.list)
    PullToRefreshListView list;
    @ViewInject(R.id.txtSearch)
    private TextView txtSearch;
    /**
     * Starts empty, so the first request sends no filter.
     */
    private String keywords = "";

    @Override
    public void initView() {
        setTitle("附近商家");
        setIcon2(0);
        // MANUAL_REFRESH_ONLY turns off the pull gesture, so onRefresh fires only when refreshing
        // is started from code.
        list.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        list.setOnRefreshListener(this);
        UiUtils.addEmptyView(that, list.getRefreshableView(), "未能搜索到商家信息");
    }

    @Click(R.id.ll_search)
    public void onSearch(View view) {
        Intent intent = new Intent(that, SearchActivity.class);
        intent.putExtra("TAG_RETURN_VALUE", true);
        intent.putExtra("TAG_KEYOWORD", keywords);
        // 0x0f must match the check in onActivityResult, or the returned keyword is dropped.
        startActivityForResult(intent, 0x0f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including a cancelled search, clears the keyword. The reload below
        // still runs, so the list falls back to the unfiltered results.
        if (resultCode == RESULT_OK && requestCode == 0x0f && data != null) {
            keywords = data.getStringExtra("TAG_RETURN_VALUE");
        } else {
            keywords = "";
        }
        txtSearch.setText(keywords);
        loadData(1);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        UiUtils.cancelLoadDialog();
        // Stopped before the switch, so the indicator ends for every request code and for failed
        // replies too.
        list.onRefreshComplete();
        switch (requestCode) {

            case 1:// 获取商家
                if (bean.status == 1) {
                    final List<Me_Near> shops = (List<Me_Near>) bean.Data();
                    // Each successful reply builds a new adapter over only the returned list,
                    // replacing whatever was shown before.
                    list.setAdapter(getAdapter(shops));
                } else
                    UiUtils.shortM(bean.msg);
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    @Override
    public BaseAdapter getAdapter(List<Me_Near> mData) {
        return new ViewHolderAdapter<Me_Near>(that, mData, R.layout.item_near) {
            @Override
            public void fillView(ViewHodler holder, final Me_Near mItem, int position) {

                ImageView head_img = (ImageView) holder.getView(R.id.head_img);
                GlideHelper.display(that, mItem.head_img, head_img);

                holder.setText(R.id.store_name, mItem.store_name);
                holder.setText(R.id.detailed_address, mItem.detailed_address);
                holder.setText(R.id.distance, mItem.distance);
                holder.setText(R.id.shop_content, mItem.shop_content);

                holder.getView(R.id.ll).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(that, Me_BusinessdateActivity.class);
                        // The detail screen receives the row's member_id under the key sid. mItem
                        // is final so the listener can read it.
                        intent.putExtra("sid", mItem.member_id);
                        startActivity(intent);
                    }
                });
            }
        };
    }

    @Override
    public void loadData(int curPage) {
        UiUtils.showLoadDialog(that, "加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.BUSINESS);
        // Both coordinates must be non-empty. Otherwise nothing is sent, the dialog opened above
        // is closed and a toast asks the user to retry, so nofityUpdate is never reached.
        if (!EmptyDeal.isEmpy((Object) Config.getData("lng"))
                && (!EmptyDeal.isEmpy((Object) Config.getData("lat")))) {

            action.put("longitude", Config.getData("lng"));// 经度
            action.put("latitude", Config.getData("lat"));// 纬度
            action.put("keywords", keywords);
            action.put("p", curPage);
            action.setRequestCode(1);
            // Tells the response parser to build a List of Me_Near, which nofityUpdate then casts
            // from bean.Data().
            action.setTypeToken(new TypeToken<List<Me_Near>>() {
            });
            requestAsynPost(action);
        } else {
            UiUtils.cancelLoadDialog();
            UiUtils.shortM("手机定位服务尚未定位到，请稍后重试");
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(1);
    }


}
