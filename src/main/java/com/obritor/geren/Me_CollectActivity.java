/*
 * Lists the user's collected items a page at a time in a pull-to-refresh list. It relies on
 * PagingActivity calling loadData and on the code-1 reply being passed to setDataToView. Each row
 * shows the collector's images, nickname and time. A tap opens the item's detail, and a swipe
 * reveals a delete button. Single delete and clear-all both post with request code 2, and a
 * positive status reloads through reshPage. Swipe rows that are open are tracked in mOpenItems so
 * that scrolling, or opening another row, closes them.
 */
package com.obritor.geren;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.base.StringUtils;
import com.obritor.bean.MeCollet;
import com.obritor.carddetail.CardDetailActivity;
import com.obritor.dogfood.R;
import com.obritor.sousuo.SearchActivity;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_message)
public class Me_CollectActivity extends PagingActivity<MeCollet.Data> {
    @ViewInject(R.id.list)
    PullToRefreshListView list;

    @ViewInject(R.id.rightText)
    TextView rightText;
    @ViewInject(R.id.rl)
    RelativeLayout rl;
    @ViewInject(R.id.layoutHead)
    FrameLayout layoutHead;

    @Override
    public void initView() {
        // Merchants get a title naming articles, and everyone else gets the plain title.
        setTitle(Config.getLoginInfo().isMerchant() ? "我的收藏·文章" : "我的收藏");
        setIcon2(R.drawable.ic_collect_del);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("清空");
        // The search bar and header are hidden, so rl's search handler below cannot be tapped
        // while this layout applies.
        rl.setVisibility(View.GONE);
        layoutHead.setVisibility(View.GONE);
        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final  IntentConfig config=new IntentConfig();
                config.dialog_Confirm(that, "是否删除所有记录?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only rows already loaded into mData are included. Ids are joined with a
                        // trailing comma, so ids 5 and 9 become "5,9,". With nothing loaded, no
                        // request is sent. The dialog is closed in both cases.
                        String ids = "";
                        if (mData == null||mData.isEmpty()){
                            UiUtils.shortM("没有需要删除的信息");
                        }else {
                            for (int i = 0; i < mData.size(); i++) {
                                ids += mData.get(i).id + ",";
                            }
                            DeleteAll(ids);
                        }
                        config.dialog_Cancel(that);
                    }
                });
            }
        });
        setPullListener(list);
        UiUtils.addEmptyView(that, list.getRefreshableView(), "您还没有收藏任何文章");
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a finger scroll closes any swiped-open row, so delete buttons do not
                // stay exposed while rows move.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeAll();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                MeCollet collect = (MeCollet) bean.Data();
                setDataToView(collect.list, list.getRefreshableView());
                // The clear-all icon is shown only while the list has data, which keeps clear-all
                // from being offered on an empty list.
                findViewById(R.id.icon2Area).setVisibility(mData==null||mData.isEmpty()?View.GONE:View.VISIBLE);
                break;
            case 2:
                // A status above 0 reloads the list so deleted rows disappear, and the server's
                // message is shown either way.
                if (bean.status>0)reshPage();
                UiUtils.shortM(bean.msg);
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    @Override
    public BaseAdapter getAdapter(List<MeCollet.Data> mData) {
        return new ViewHolderAdapter<MeCollet.Data>(that, mData, R.layout.item_collect) {
            @Override
            public void fillView(final ViewHodler holder, final MeCollet.Data mItem, int position) {
                ImageView headimg = (ImageView) holder.getView(R.id.headimg);
                ImageView headimgtwo = (ImageView) holder.getView(R.id.headimgtwo);
                GlideHelper.displayHeadImage(headimg.getContext(), mItem.head_img, headimg);
                GlideHelper.display(headimgtwo.getContext(),mItem.feed_img,headimgtwo);
                holder.setText(R.id.title, mItem.nickname);
                holder.setText(R.id.content, "已收藏");
                holder.setText(R.id.add_time, StringUtils.parseTimeWithToday(mItem.add_time));
                TextView tv_delete = (TextView) holder.getView(R.id.tv_delete);
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the open rows before the delete request is sent, so the row no
                        // longer appears swiped open once the list reloads.
                        closeAll();
                        interDeleteInfo(mItem.id);
                    }
                });
                holder.getView(R.id.ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(that, CardDetailActivity.class);
                        // The detail page receives the item's feed id as "fid" and its owner as
                        // "uid".
                        intent.putExtra("fid", mItem.feed_id);
                        intent.putExtra("uid", mItem.member_id);
                        startActivity(intent);
                    }
                });
                SwipeLayout sw = (SwipeLayout) holder.getView(R.id.sl);
                sw.setOnDragStateChangeListener(new SwipeLayout.OnDragStateChangeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        // Closing the others when a row starts to open leaves only the new row
                        // open. onOpen and onClose keep mOpenItems in step.
                        closeAll();
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {

                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        mOpenItems.add(layout);
                    }

                    @Override
                    public void onDragging() {

                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        mOpenItems.remove(layout);
                    }
                });
            }
        };
    }

    @Override
    public void loadData(int curPage) {
        UiUtils.showLoadDialog(that, "加载中..");
        // Builds on the action from Config.getUidNAction and sends the page number from
        // PagingActivity as "p" in a GET under code 1.
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.LIST_COLLECT);
        action.put("p", curPage);
        action.setRequestCode(1);
        action.setTypeToken(new TypeToken<MeCollet>() {
        });
        requestAsynGet(action);
    }

    public void interDeleteInfo(String id) {
        UiUtils.showLoadDialog(that, "加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.DEL_COLLECT);
        action.put("id", id);
        action.setRequestCode(2);
        requestAsynPost(action);
    }

    /**
     * Shares request code 2 with the single delete, so both get the same reload and message
     * handling.
     */
    public void DeleteAll(String ids) {
        UiUtils.showLoadDialog(that, "加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.DEL_ALL);
        action.put("ids", ids);
        action.setRequestCode(2);
        requestAsynPost(action);
    }

    /**
     * Holds the swipe rows that are currently open. Rows are added in onOpen and removed in
     * onClose.
     */
    private ArrayList<SwipeLayout> mOpenItems = new ArrayList<>();

    public void closeAll() {
        for (SwipeLayout openItem : mOpenItems) {
            openItem.close(true);
        }
    }
    @Click(R.id.rl)
    public void rl(View view) {
        Intent intent = new Intent(that, SearchActivity.class);
        startActivity(intent);
    }
}
