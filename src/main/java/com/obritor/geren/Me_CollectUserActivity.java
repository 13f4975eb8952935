/*
 * Shows the user's collected users in a pull-to-refresh list and lets each one be opened, deleted,
 * or all of them cleared at once. Loading posts request code 1 and both delete actions post
 * request code 2. Both replies come back through nofityUpdate, which rebuilds the adapter for code
 * 1 and reloads the list after a successful code 2. Rows are swipe layouts, and mOpenItems tracks
 * the open ones. Starting a new swipe, starting a scroll, or tapping delete closes them first.
 */
package com.obritor.geren;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.base.StringUtils;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的用户
 */

@ViewInject(R.layout.activity_me_collect_user)
public class Me_CollectUserActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    @ViewInject(R.id.list)
    PullToRefreshListView list;
    @ViewInject(R.id.rightText)
    TextView rightText;

    @Override
    public void initView() {
        setTitle("我的收藏·用户");
        // The icon2 area holds the clear-all control, and nofityUpdate hides it whenever a load
        // returns an empty list.
        setIcon2(R.drawable.ic_collect_del);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("清空");
        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final IntentConfig config = new IntentConfig();
                // Clearing runs only after the user confirms, and the dialog is closed once
                // DeleteAll has queued its request.
                config.dialog_Confirm(that, "是否删除所有收藏的好友?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeleteAll();
                        config.dialog_Cancel(that);
                    }
                });

            }
        });
        UiUtils.addEmptyView(that, list.getRefreshableView(), "您还没有收藏任何好友");
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Open rows close as soon as the user starts dragging the list, so no row scrolls
                // away while still swiped open.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL)//记得一起关闭
                    closeAll();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Only pull-down refresh is enabled, so there is no load-more paging; a pull calls
        // onRefresh, which fetches the whole list again.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list.setOnRefreshListener(this);
        loadData();
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                list.onRefreshComplete();
                // The cast matches the TypeToken set in loadData, which has the parser build a
                // List of CollectUser for code 1.
                List<CollectUser> cUsers = (List<CollectUser>) bean.Data();
                // A new adapter is built on every load instead of updating the old one, so the
                // rows shown always match the last response.
                list.getRefreshableView().setAdapter(getAdapter(cUsers));
                findViewById(R.id.icon2Area).setVisibility(EmptyDeal.isEmpy(cUsers) ? View.GONE : View.VISIBLE);
                break;
            case 2:
                // Code 2 covers both the single delete and the clear-all. On success the list is
                // fetched again, and the server's message is shown either way.
                if (bean.status > 0)
                    loadData();
                UiUtils.shortM(bean.msg);
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    //1=>普通用户, 2=>商家, 其他=>媒体
    private String getStringByType(String type) {
        // The last branch catches everything else, so null also gives 媒体, while
        // jumpToPersonalDetailAct does nothing for types outside 1 to 3.
        return "1".equals(type)
                ? "普通用户" : "2".equals(type)
                ? "商家" : "媒体";
    }

    /**
     * These are the swipe rows that are open right now: onOpen adds them and onClose removes them,
     * so closeAll can shut them without walking every list child.
     */
    private ArrayList<SwipeLayout> mOpenItems = new ArrayList<>();

    /**
     * Each click handler captures its own item, so tapping delete or the row body acts on that
     * row's id or feed_id.
     */
    public BaseAdapter getAdapter(List<CollectUser> mData) {
        return new ViewHolderAdapter<CollectUser>(that, mData, R.layout.item_collect) {
            @Override
            public void fillView(ViewHodler holder, final CollectUser mItem, int position) {
                ImageView headimg = (ImageView) holder.getView(R.id.headimg);
                // The item layout's second head image is not used for users, so it is hidden on
                // every bind.
                holder.setVisibility(R.id.headimgtwo, View.GONE);
                GlideHelper.displayHeadImage(headimg.getContext(), mItem.head_img, headimg);
                holder.setText(R.id.title, mItem.nickname);
                holder.setText(R.id.content, getStringByType(mItem.type));
                holder.setText(R.id.add_time, StringUtils.parseTimeWithToday(mItem.add_time));
                TextView tv_delete = (TextView) holder.getView(R.id.tv_delete);
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open rows are closed before the delete request goes out, so none stays
                        // swiped open when the list is rebuilt after the reply.
                        closeAll();
                        interDeleteInfo(mItem.id);
                    }
                });
                holder.getView(R.id.ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The profile screen gets feed_id, not the record's id, which the shown
                        // code uses only for deletion.
                        jumpToPersonalDetailAct(mItem.type, mItem.feed_id);

                    }
                });
                SwipeLayout sw = (SwipeLayout) holder.getView(R.id.sl);
                sw.setOnDragStateChangeListener(new SwipeLayout.OnDragStateChangeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        // Starting to open a row first closes every row that is already open.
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

    //1=>普通用户, 2=>商家, 3=>媒体
    private void jumpToPersonalDetailAct(String type, String uid) {
        // Types other than "1", "2" and "3" match no branch and start nothing; each profile screen
        // receives the id under the extra "sid".
        if ("1".equals(type)) {
            Intent intent = new Intent(that, Me_UserdateActivity.class);
            intent.putExtra("sid", uid);
            startActivity(intent);
        } else if ("2".equals(type)) {
            Intent intent = new Intent(that, Me_BusinessdateActivity.class);
            intent.putExtra("sid", uid);
            startActivity(intent);
        } else if ("3".equals(type)) {
            Intent intent = new Intent(that, Me_MediadateActivity.class);
            intent.putExtra("sid", uid);
            startActivity(intent);
        }
    }

    /*用户收藏数据列表*/
    public void loadData() {
        UiUtils.showLoadDialog(that, "加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.USER_COLLECT);
        action.setRequestCode(1);
        action.setTypeToken(new TypeToken<List<CollectUser>>() {
        });
        requestAsynPost(action);
    }

    /*删除用户收藏条目*/
    public void interDeleteInfo(String id) {
        UiUtils.showLoadDialog(that, "正在提交删除..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.USER_COLLECT_DEL);
        // The id sent is the collection record's id from CollectUser.id.
        action.put("id", id);
        action.setRequestCode(2);
        requestAsynPost(action);
    }

    /**
     * Posts to the same delete URL as interDeleteInfo but without an id parameter, using the same
     * request code 2, so the same branch of nofityUpdate handles its reply.
     */
    public void DeleteAll() {
        UiUtils.showLoadDialog(that, "正在清空收藏..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.USER_COLLECT_DEL);
        action.setRequestCode(2);
        requestAsynPost(action);
    }

    //记得一起关闭
    public void closeAll() {
        for (SwipeLayout layout : mOpenItems) {
            layout.close(true);
        }
    }

    //bean
    public static class CollectUser {
        /**
         * Gson fills these fields by name from the list response: type picks the label and the
         * profile screen, feed_id the profile id, and id the record to delete.
         */
        public String id;
        public String uid;
        public String head_img;
        public String type;
        public String feed_id;
        public String nickname;
        public String add_time;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down refresh reloads through the same request as the first load.
        loadData();
    }
}
