/*
 * Shows the user's message list in pages, covering comments, likes, friend requests and replies.
 * The user can delete one message, delete all loaded messages, or accept a friend request. Each
 * action posts a request tagged REQ_LOAD, REQ_DEL or REQ_ADDFRIEND, and nofityUpdate routes the
 * reply by that code; a successful delete or accept calls reshPage. Rows come from getAdapter's
 * fillView, which picks the content text by message type and wires up a swipe layout. Open swipe
 * rows are tracked in mOpenItems so that closeAll can shut them when another row opens, the list
 * is dragged, or a delete is tapped.
 */
package com.obritor.youme;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.base.StringUtils;
import com.obritor.bean.MessageBean;
import com.obritor.carddetail.CardDetailActivity;
import com.obritor.dogfood.R;
import com.obritor.geren.IntentConfig;
import com.obritor.home.ToastUtils;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.CircularImage;
import com.obritor.ui.widget.CircularImage_rect;
import com.obritor.ui.widget.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_me_message)
public class Me_MessageActivity extends PagingActivity<MessageBean> {

    /**
     * Request codes that tie each posted request to its case in nofityUpdate.
     */
    private static final int REQ_LOAD = 0x01;
    private static final int REQ_DEL = 0x02;
    private static final int REQ_ADDFRIEND = 0x03;

    @ViewInject(R.id.list)
    PullToRefreshListView list;

    @ViewInject(R.id.icon2)
    ImageView icon2;

    @Click(R.id.icon2)
    public void icon2Area(View v) {
        // Delete-all is sent only after the user confirms in the dialog, and it covers the ids of
        // every message loaded so far across all fetched pages.
        final IntentConfig config = new IntentConfig();
        config.dialog_Confirm(that, "是否删除所有记录?", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                config.dialog_Cancel(that);

                // Checked inside the click because mData can change between showing the dialog and
                // confirming it.
                if (mData == null || mData.isEmpty()) {
                    ToastUtils.toastShort("没有数据哦~");
                    return;
                }

                String[] ids = new String[mData.size()];
                for (int i = 0, len = mData.size(); i < len; i++) {
                    ids[i] = mData.get(i).getId();
                }

                if (ids.length > 0) {
                    deleteMessages(ids);
                }
            }
        });


    }

    /**
     * Row index of the last single delete; -1 until one is requested.
     */
    private int deletePosition = -1;

    private void doDelete(int pos) {
        deletePosition = pos;
        if (deletePosition != -1) {
            // The toast shows the row index, for example "删除 :2" for the third row.
            ToastUtils.toastShort("删除 :" + deletePosition);
            deleteMessages(mData.get(deletePosition).getId());
        }
    }

    private void deleteMessages(String... ids) {
        // The id parameter is the whole varargs array, so a single row sends one id and delete-all
        // sends every loaded id in one request.
        NAction p = Config.getUidNAction()
                .put("id", ids)
                .setRequestCode(REQ_DEL)
                .setUrl(ApiInterface.YOUME_MESSAGE_DEL);
        requestAsynPost(p);
        UiUtils.showLoadDialog(that, "正在删除消息...");
    }

    private void addFriend(String messageId) {
        NAction params = Config.getUidNAction()
                .put("id", messageId)
                .setRequestCode(REQ_ADDFRIEND)
                .setUrl(ApiInterface.YOUME_MESSAGE_ACCEPT_FRIEND);


        requestAsynPost(params);
        UiUtils.showLoadDialog(that, "正在提交请求...");
    }

    @Override
    public void loadData(int page) {

        // A first-page load clears the old rows and pushes the empty list to the view first, so a
        // refresh does not show stale messages while the request runs; later pages keep what is
        // already loaded.
        if (page == 1 && mData != null) {
            mData.clear();
            setDataToView(mData, list.getRefreshableView());
        }

        NAction params = Config.getUidNAction()
                .put("p", page)
                .setRequestCode(REQ_LOAD)
                .setUrl(ApiInterface.YOUME_MESSAGE_LIST)
                .setTypeToken(new TypeToken<List<MessageBean>>() {
                });

        requestAsynPost(params);
        UiUtils.showLoadDialog(that, "正在获取消息...");
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // Closes the loading dialog for every reply, including failures.
        UiUtils.cancelLoadDialog();

        switch (requestCode) {
            case REQ_LOAD:
                // Status 1 means success; any other status is shown to the user through
                // UiUtils.shortM.
                if (bean.status == 1) {
                    List<MessageBean> messages = (List<MessageBean>) bean.Data();
                    setDataToView(messages, list.getRefreshableView());
                } else UiUtils.shortM(bean);
                break;
            case REQ_DEL:
                if (bean.status == 1) {
                    ToastUtils.toastShort("操作成功");
                    // Delete and accept share the same success handling: a toast, then reshPage.
                    reshPage();
                } else UiUtils.shortM(bean);
                break;
            case REQ_ADDFRIEND:
                if (bean.status == 1) {
                    ToastUtils.toastShort("操作成功");
                    reshPage();
                } else UiUtils.shortM(bean);
                break;
            default:
                break;
        }
    }


    @Override
    public BaseAdapter getAdapter(final List<MessageBean> mData) {
        return new ViewHolderAdapter<MessageBean>(that, mData, R.layout.item_xiaoxi_item) {

            @Override
            public void fillView(ViewHodler holder, final MessageBean mItem, final int position) {

                CircularImage headImg = holder.getView(R.id.headimg);
                GlideHelper.displayHeadImage(that, mItem.getHead_img(), headImg);

                TextView txtTitle = holder.getView(R.id.title);
                txtTitle.setText(mItem.getNickname());

                TextView txtTime = holder.getView(R.id.add_time);
                txtTime.setText(mItem.getAdd_time());

                TextView txtContent = holder.getView(R.id.content);
                TextView txtData = holder.getView(R.id.txtData);

                final Button btnAcceptFriend = holder.getView(R.id.btnAccept);
                // Hidden first on every bind because rows are recycled; only type "3" shows it
                // again.
                btnAcceptFriend.setVisibility(View.GONE);

                String type = mItem.getType();

                // Type codes handled here: "1" comment, "2" like, "3" friend request, "4" reply.
                if (TextUtils.equals("1", type)) {
                    txtContent.setText(String.format("评论:%s", StringUtils.ifNull(mItem.getComment_content())));
                } else if (TextUtils.equals("2", type)) {
                    // The like icon is drawn over a text placeholder. "点赞  " is 4 characters, so
                    // startLen is 4; appending "[#]" brings the length to 7, and the ImageSpan
                    // covers characters 4 to 7.
                    SpannableStringBuilder text = new SpannableStringBuilder("点赞  ");
                    int startLen = text.length();
                    text.append("[#]");
                    int endLen = text.length();
                    ImageSpan imageSpan = new ImageSpan(that, R.drawable.icon_dianzan);
                    text.setSpan(imageSpan, startLen, endLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtContent.setText(text);
                } else if (TextUtils.equals("3", type)) {
                    txtContent.setText("好友申请");
                    btnAcceptFriend.setVisibility(View.VISIBLE);

                    btnAcceptFriend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFriend(mItem.getId());
                        }
                    });
                } else if (TextUtils.equals("4", type)) {
                    txtContent.setText(String.format("回复:%s", StringUtils.ifNull(mItem.getComment_content())));
                }

                CircularImage_rect rightImg = holder.getView(R.id.rightImg);

                // The data value decides the right-hand slot: an empty value hides both views, a
                // value not starting with "http" is shown as text, and a value starting with
                // "http" is loaded as an image.
                if (TextUtils.isEmpty(mItem.getData())) {
                    rightImg.setVisibility(View.GONE);
                    txtData.setVisibility(View.GONE);
                } else if (!mItem.getData().startsWith("http")) {
                    txtData.setVisibility(View.VISIBLE);
                    rightImg.setVisibility(View.GONE);
                    txtData.setText(mItem.getData());
                } else {
                    rightImg.setVisibility(StringUtils.isEmpty(mItem.getData()) ? View.GONE : View.VISIBLE);
                    txtData.setVisibility(View.GONE);
                    GlideHelper.display(that, mItem.getData(), rightImg);
                }

                holder.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by the position captured when this row was bound, then closes
                        // the open swipe rows.
                        doDelete(position);
                        closeAll();
                    }
                });

                holder.getView(R.id.ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A row lacking either a feed id or a feed owner id opens nothing;
                        // otherwise the card detail screen gets fid, uid and cid.
                        if (StringUtils.isEmpty(mItem.getFeed_id()) || StringUtils.isEmpty(mItem.getFeed_uid()))
                            return;

                        Intent intent = new Intent(that, CardDetailActivity.class);
                        intent.putExtra("fid", mItem.getFeed_id());
                        intent.putExtra("uid", mItem.getFeed_uid());
                        intent.putExtra("cid", mItem.getComment_id());
                        startActivity(intent);
                    }
                });

                SwipeLayout sw = holder.getView(R.id.sl);
                sw.setOnDragStateChangeListener(new SwipeLayout.OnDragStateChangeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout swipeLayout) {
                        // Opening one row first closes the rows opened earlier.
                        closeAll();
                    }

                    @Override
                    public void onStartClose(SwipeLayout swipeLayout) {

                    }

                    @Override
                    public void onOpen(SwipeLayout swipeLayout) {
                        // Rows reported open are added here and removed again in onClose.
                        mOpenItems.add(swipeLayout);
                    }

                    @Override
                    public void onDragging() {

                    }

                    @Override
                    public void onClose(SwipeLayout swipeLayout) {
                        mOpenItems.remove(swipeLayout);
                    }
                });
            }
        };
    }

    @Override
    protected void initView() {
        setTitle("消息");

        setPullListener(list);

        icon2.setImageResource(R.drawable.qingkong);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Closes swiped rows as soon as the user starts dragging the list.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeAll();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        UiUtils.addEmptyView(that, list.getRefreshableView(), "暂无动态信息");

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            }
        });

        Config.resetMessageCount();
    }

    /**
     * Swipe rows currently open, filled by onOpen and emptied by onClose in the listener set in
     * fillView.
     */
    private ArrayList<SwipeLayout> mOpenItems = new ArrayList<>();

    public void closeAll() {
        for (SwipeLayout item : mOpenItems) {
            item.close(true);
        }
    }

}
