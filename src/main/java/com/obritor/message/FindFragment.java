/*
 * Shows the message tab as a list built from the chat SDK's locally stored conversations, not from
 * a server request. Loading runs through injectLoadMessage. onHiddenChanged calls it directly, and
 * loadData calls it once onResume has cleared isLaunch. onResume, the ACTION_UPDATE_MEMBER local
 * broadcast and a successful delete call reshPage instead. Each load clears mData, injects the
 * system-service greeting, maps every kept conversation to an IndexMessageBean with name, avatar,
 * time and preview, and installs a new adapter. Rows can be swiped open, and mOpenItems tracks the
 * open ones so that a new swipe or a touch scroll closes them.
 */
package com.obritor.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.base.StringUtils;
import com.obritor.bean.IndexMessageBean;
import com.obritor.conversation.bean.MemberInfo;
import com.obritor.conversation.custommsg.CustomizeCenterMessage;
import com.obritor.conversation.custommsg.CustomizeFaGouliangMessage;
import com.obritor.conversation.utils.ChatUtils;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.sousuo.SearchActivity;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingFragment;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.MainActivity;
import com.obritor.ui.widget.CircularImage;
import com.obritor.ui.widget.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@ViewInject(R.layout.ui_find)
public class FindFragment extends PagingFragment<IndexMessageBean> {

    @ViewInject(R.id.list)
    PullToRefreshListView list;
    /**
     * 请求加载数据
     */
    private final static int REQ_LOAD = 0, REQ_DEL = 1;
    /**
     * Starts true, so loadData does nothing until onResume has run while the fragment is visible;
     * after that, every loadData call rebuilds the list.
     */
    private boolean isLaunch = true;
    SimpleDateFormat myFmt = new SimpleDateFormat("MM月dd日 HH时mm分");
    /**
     * Registered once, on the first onResume, and kept until onDestroy, so member updates refresh
     * the list even while the fragment is paused or hidden.
     */
    private MemberInfoBroadcast updateListener;
    /**
     * Sent through LocalBroadcastManager, so only code in this app's process reaches the receiver.
     */
    public static final String ACTION_UPDATE_MEMBER = "ACTION_UPDATE_MEMBER";

    @Click(R.id.tv_search)
    public void openSearch(View view) {
        Intent intent = new Intent(that, SearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void initView() {
        setTitle("消息");
        setIcon1(0);
        list.setOnRefreshListener(this);
        // Only pull-down refresh is enabled, because each load reads the whole conversation list
        // in one go.
        list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    closeAll();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        UiUtils.addEmptyView(that, list.getRefreshableView(), "暂无消息");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, so the list is rebuilt and the greeting injected again even
        // when the tab is being hidden.
        injectLoadMessage();
    }

    /**
     * Removes the conversation with this type and target from the chat SDK. Success reloads
     * through reshPage; nothing is done on error, so the row stays until the next reload.
     */
    private void deleteMessage(final int position, String targetMemberId, Conversation.ConversationType type) {
        //删除会话
        RongIM.getInstance().removeConversation(type, targetMemberId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onSuccess(Boolean result) {
                reshPage();
            }
        });
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // Handles replies for the REQ_LOAD and REQ_DEL request codes. The load dialog is dismissed
        // first so it closes on success and failure alike; status 1 counts as success, and any
        // other status passes the reply to UiUtils.shortM.
        UiUtils.cancelLoadDialog();

        switch (requestCode) {
            case REQ_LOAD:
                if (bean.status == 1) {
                    List<IndexMessageBean> dat = (List<IndexMessageBean>) bean.Data();
                    list.setAdapter(getAdapter(dat));
                } else {
                    UiUtils.shortM(bean);
                }
                break;
            case REQ_DEL:
                if (bean.status == 1) {
                    ToastUtils.toastShort("删除成功");
                    mData.clear();
                    reshPage();
                } else {
                    UiUtils.shortM(bean);
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps repeated resumes from registering a second receiver.
        if (updateListener == null) {
            updateListener = new MemberInfoBroadcast();
            IntentFilter intentFilter = new IntentFilter(ACTION_UPDATE_MEMBER);
            LocalBroadcastManager.getInstance(that).registerReceiver(updateListener, intentFilter);
        }

        // When hidden, isLaunch stays true and loadData keeps doing nothing until a resume happens
        // while the fragment is shown.
        if (!isHidden()) {
            isLaunch = false;
            reshPage();
        }
    }

    private class MemberInfoBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            reshPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateListener != null) {
            LocalBroadcastManager.getInstance(that).unregisterReceiver(updateListener);
        }
    }

    @Override
    public void loadData(int curPage) {
        if (isLaunch == false) {
            injectLoadMessage();
        }
    }

    /**
     * 向本地消息库中注入一条自定义的系统消息
     */
    private void injectLoadMessage() {
        if (mData != null) {
            mData.clear();
        }
        // The greeting comes from target id "1", the same conversation that loadMessageFromLocalDB
        // pins to the top.
        ChatUtils.sendSimulateMessage("我是系统客服哦~", "1");
        loadMessageFromLocalDB();
        // The refresh indicator stops right after the request is made, not when the conversation
        // callback arrives.
        list.onRefreshComplete();
    }

    /**
     * 从本地数据库中加载聊天消息,没有网络加载的最新聊天消息
     */
    private void loadMessageFromLocalDB() {
        // The SDK answers through this callback. The list is only touched inside onSuccess, and an
        // error leaves the current adapter in place.
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {

            @Override
            public void onSuccess(List<Conversation> conversationList) {
                List<IndexMessageBean> messages = new ArrayList<>();
                // A null or empty result installs an empty adapter and returns early, so the
                // greeting resend at the end is not reached in that case.
                if (conversationList == null || conversationList.isEmpty()) {
                    list.setAdapter(getAdapter(Collections.<IndexMessageBean>emptyList()));
                    return;
                }
                for (Conversation conversation : conversationList) {
                    // Thanks to the short-circuit &&, the login info is read only when the sender
                    // and the target already match.
                    if (TextUtils.equals(conversation.getSenderUserId(), conversation.getTargetId()) && TextUtils.equals(conversation.getTargetId(), Config.getLoginInfo().id)) {//跳过与自己的会话
                        continue;
                    }
                    String targetId = conversation.getTargetId();
                    // Conversations with target "2" never reach the list. Target "1" is pinned on
                    // every load, always as a PRIVATE conversation whatever this conversation's
                    // type is.
                    if (TextUtils.equals(targetId, "2")) {
                        continue;
                    } else if (TextUtils.equals(targetId, "1")) {
                        RongIM.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE, targetId, true);
                    }
                    IndexMessageBean msgBean = new IndexMessageBean();
                    msgBean.setMember_id(conversation.getTargetId());
                    if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        // Member details come from the session cache, keyed by target id; a
                        // missing entry or an empty id falls back to the chat user cache, and
                        // leaves the name and avatar blank when that has none either.
                        MemberInfo memberInfo = getSession().getBean(targetId, new TypeToken<MemberInfo>() {
                        });
                        if (memberInfo == null || StringUtils.isEmpty(memberInfo.getId())) {
                            UserInfo userInfo = RongContext.getInstance().getUserInfoFromCache(targetId);
                            if (null != userInfo) {
                                msgBean.setNickname(userInfo.getName());
                                msgBean.setHead_img(null == userInfo.getPortraitUri() ? "" : userInfo.getPortraitUri().toString());
                            } else {
                                msgBean.setNickname("");
                                msgBean.setHead_img("");
                            }
                        } else {
                            // The type is set only on this branch, so rows filled from the chat
                            // user cache get no type badge in the adapter.
                            msgBean.setNickname(memberInfo.getNickname());
                            msgBean.setHead_img(memberInfo.getHead_img());
                            msgBean.setType(memberInfo.getType());
                            // With no cached member type, this asks the main activity's provider
                            // to fetch the user and does not wait for it; the host must be
                            // MainActivity, and a fragment no longer attached asks nothing.
                            if (StringUtils.isEmpty(msgBean.getType()) && getActivity() != null) {
                                ((MainActivity) getActivity()).defaultUserInfoProvider.getUserInfo(targetId);
                            }
                        }
                    } else {
                        // Any non-private conversation, a discussion for example, gets a fixed
                        // anonymous-chat label and no avatar or member type; the adapter draws
                        // discussion rows with a fixed icon.
                        msgBean.setNickname("匿名聊天");
                    }
                    // id and member_id hold the same target id. The adapter uses id for unread
                    // counts and the delete check, and member_id to open or delete the
                    // conversation.
                    msgBean.setId(conversation.getTargetId());
                    msgBean.chatType = conversation.getConversationType();
                    // The received time, in milliseconds, is kept as a yyyy-MM-dd HH:mm:ss string
                    // in the device time zone; the adapter turns it into display text through
                    // StringUtils.parseTimeWithToday.
                    String addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(conversation.getReceivedTime()));
                    msgBean.setAdd_time(addTime);
                    MessageContent message = conversation.getLatestMessage();
                    // A text message shows its own text. Image, voice, dog-food and location
                    // messages get fixed bracketed labels. A center message shows its content,
                    // except that the "DOGFOOD" marker becomes a dog-food-claimed notice. Any
                    // other type leaves the description unset.
                    if (message instanceof TextMessage) {
                        TextMessage msg = (TextMessage) message;
                        msgBean.setDescription(msg.getContent());
                    } else if (message instanceof ImageMessage) {
                        msgBean.setDescription("[图片]");
                    } else if (message instanceof VoiceMessage) {
                        msgBean.setDescription("[语音]");
                    } else if (message instanceof CustomizeFaGouliangMessage) {
                        msgBean.setDescription("[有狗粮]");
                    } else if (message instanceof LocationMessage) {
                        msgBean.setDescription("[位置]");
                    } else if (message instanceof CustomizeCenterMessage) {
                        CustomizeCenterMessage centerMessage = (CustomizeCenterMessage) message;
                        msgBean.setDescription(TextUtils.equals("DOGFOOD", centerMessage.getContent()) ? "狗粮已领取" : centerMessage.getContent());
                    }
                    messages.add(msgBean);
                }
                // If every conversation was skipped, the greeting is sent again, but this load
                // still shows an empty list.
                if (messages.isEmpty()) {
                    ChatUtils.sendSimulateMessage("我是系统客服哦~", "1");
                }
                ArrayList<IndexMessageBean> arrayList = new ArrayList<>(messages);
                list.setAdapter(getAdapter(arrayList));
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }

    @Override
    public BaseAdapter getAdapter(List<IndexMessageBean> mData) {
        // Builds a new adapter over the given list on each call; the parameter named mData hides
        // the fragment field of the same name.
        return new ViewHolderAdapter<IndexMessageBean>(that, mData, R.layout.item_xiaoxi) {

            @Override
            public void fillView(ViewHodler holder, final IndexMessageBean mItem, final int position) {
                TextView tv_delete = holder.getView(R.id.tv_delete);
                TextView add_time = holder.getView(R.id.add_time);
                TextView title = holder.getView(R.id.title);
                TextView content = holder.getView(R.id.content);
                CircularImage headImg = holder.getView(R.id.headimg);
                TextView txtUnRead = holder.getView(R.id.te_hong);
                ImageView icon = holder.getView(R.id.iv_sh);
                // Both badges are hidden first because holder views may be reused; the type
                // branches below turn on only the one they need.
                icon.setVisibility(View.GONE);
                LinearLayout llPersonal = holder.getView(R.id.iv_yh);
                llPersonal.setVisibility(View.GONE);
                TextView tv_seetime = holder.getView(R.id.tv_seetime);
                // The unread count is read from the SDK each time a row is bound: 150 shows "99+",
                // 7 shows "7", and 0 hides the badge.
                int unReadCount = RongIM.getInstance().getUnreadCount(mItem.chatType, mItem.getId());
                if (unReadCount <= 0) {
                    txtUnRead.setVisibility(View.GONE);
                } else {
                    txtUnRead.setVisibility(View.VISIBLE);
                    txtUnRead.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
                }
                if (mItem.chatType == Conversation.ConversationType.PRIVATE) {
                    GlideHelper.displayHeadImage(getContext(), mItem.getHead_img(), headImg);
                } else if (mItem.chatType == Conversation.ConversationType.DISCUSSION) {
                    headImg.setImageResource(R.drawable.icon_niming);
                }
                title.setText(mItem.getNickname());
                String memberType = mItem.getType();
                // Type "1" shows the see-time block only when see_time is set and is not "0";
                // types "2" and "3" show a badge icon instead.
                if (TextUtils.equals("1", memberType)) {
                    String strSeeTime = mItem.getSee_time();
                    if (!StringUtils.isEmpty(strSeeTime) && !"0".equals(strSeeTime)) {
                        llPersonal.setVisibility(View.VISIBLE);
                        tv_seetime.setText(strSeeTime);
                    } else {
                        llPersonal.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals("2", memberType)) {
                    icon.setImageResource(R.drawable.shangjia_icon);
                    icon.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("3", memberType)) {
                    icon.setImageResource(R.drawable.meiti_icon);
                    icon.setVisibility(View.VISIBLE);
                }
                add_time.setText(StringUtils.parseTimeWithToday(mItem.getAdd_time()));
                content.setText(AndroidEmoji.ensure(mItem.getDescription()));
                tv_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // targetId stays null when the row's id is empty; otherwise it is the
                        // member id, which is the same target id for rows built from local
                        // conversations.
                        String targetId = null;
                        if (!StringUtils.isEmpty(mItem.getId()))
                            targetId = mItem.getMember_id();

                        deleteMessage(position, targetId, mItem.chatType);
                    }
                });
                holder.getView(R.id.ll).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RongIM.getInstance().startConversation(that, mItem.chatType, mItem.getMember_id(), mItem.getNickname());
                    }
                });

                //拖动item

                SwipeLayout sw = holder.getView(R.id.sl);


                // Starting to open a row closes the open ones, while onOpen and onClose keep
                // mOpenItems in line with the rows actually open.
                sw.setOnDragStateChangeListener(new SwipeLayout.OnDragStateChangeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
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

    /**
     * Shared by every row's swipe listener and by the scroll listener. It holds layouts, not
     * positions, and it is not cleared when a new adapter is installed.
     */
    private ArrayList<SwipeLayout> mOpenItems = new ArrayList<>();

    /**
     * Closes each listed row with animation; this method does not clear the list itself.
     */
    public void closeAll() {
        for (SwipeLayout item : mOpenItems) {
            item.close(true);
        }
    }
}
