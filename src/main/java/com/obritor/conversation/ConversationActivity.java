/*
 * Runs one RongIM chat screen, either a private chat or an anonymous discussion chat. Sending
 * stays locked until a server rule check allows it. onCreate parses the launch URI, locks input
 * and starts checkUserRule, and every server reply comes back through nofityUpdate keyed by
 * request code. While locked, taps on the input open the dog-feed publish screen (request 2). Its
 * result goes through chatSendDogMoney and REQ_SEND_GOULIANG before send_gouliang_message posts
 * the chat message. A local DOG_FEED_STATE_CHANGE_ACTION broadcast re-runs the check while locked,
 * and in discussions the user-info provider decides whether members appear with real profiles or
 * as anonymous names.
 */
package com.obritor.conversation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.bean.CheckResult;
import com.obritor.bean.JuBao;
import com.obritor.conversation.bean.MemberInfo;
import com.obritor.conversation.custommsg.CustomLocationMessage;
import com.obritor.conversation.custommsg.CustomizeCenterMessage;
import com.obritor.conversation.custommsg.CustomizeFaGouliangMessage;
import com.obritor.conversation.utils.AlertYesOrNo;
import com.obritor.conversation.utils.ChatUtils;
import com.obritor.conversation.utils.FileUtils;
import com.obritor.dogfood.R;
import com.obritor.fagouliang.FaGouLiangFaBuActivity;
import com.obritor.geren.IntentConfig;
import com.obritor.geren.Me_BusinessdateActivity;
import com.obritor.geren.Me_MediadateActivity;
import com.obritor.geren.Me_UserdateActivity;
import com.obritor.home.ToastUtils;
import com.obritor.message.UserInfoProvider;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.stone.card.CardApiHelp;

import io.rong.imkit.InputBar;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConversationActivity extends BaseActivity implements RongIM.ConversationBehaviorListener {
    /**
     * Action of the local broadcast handled by ReceiveDogFeedBroadcast; it re-runs the permission
     * check only while input is locked.
     */
    public final static String DOG_FEED_STATE_CHANGE_ACTION = "DOG_FEED_STATE_CHANGE_ACTION";
    /**
     * Request code for the CHECK_RULES call; its reply unlocks or locks input in nofityUpdate.
     */
    private final static int REQ_CHECK_RULES = 3874;
    /**
     * Static, so it is shared by all instances: set true in initParams and false in onDestroy.
     */
    public static boolean isFront = false;
    private String title;
    /**
     * Built only inside the getDiscussion success callback, and null for private chats.
     * updateNimingChatPicture and checkNimingChatPermission read it, and they run only from that
     * callback.
     */
    private DiscussMember mDiscussMember;
    private String mTargetId;
    Handler handler = new Handler();
    /**
     * The other party for rule checks, dog feed and reports. It is mTargetId in private chats and
     * the first member other than the logged-in user in discussions.
     */
    private String anotherMemberId;
    /**
     * Profile type "1", "2" or "3" as mapped by navToPersonalInfoActivity. It is filled from the
     * session cache or the request-255 reply, and stays null in discussions.
     */
    private String anotherUserType;

    private Conversation.ConversationType currentConversationType;
    private ConversationFragment conversationFragment;
    private EditText rc_edit_text;
    private ImageView rc_emotion_toggle;
    private RongExtension rc_extension;

    /**
     * Reply is cached in the session, pushed to RongIM and announced with an ACTION_UPDATE_MEMBER
     * broadcast.
     */
    private static final int REQ_GETUESRINFO = 239;

    /**
     * Gate read by onActivityResult and ReceiveDogFeedBroadcast; only enableInput sets it true.
     */
    private boolean canSendMessage = false;

    /**
     * Request code of the dog-feed payment call; its reply carries the id used in the chat
     * message.
     */
    private static final int REQ_SEND_GOULIANG = 3858;

    /**
     * strContent and strMoney hold the pending dog feed between chatSendDogMoney and the server
     * reply. A second send before that reply overwrites them.
     */
    private String strContent;
    private String strMoney;
    private ReceiveDogFeedBroadcast mDogFeedReceiver;
    private ImageView btnSendDogFeedDirect;
    private View.OnClickListener rcEditTextListener;

    /**
     * Unlocks input: full input bar with the extension container, typing and emoticons allowed,
     * and the direct dog-feed button hidden.
     */
    private void enableInput() {
        canSendMessage = true;
        rc_extension.setInputBarStyle(InputBar.Style.STYLE_SWITCH_CONTAINER_EXTENSION);
        rc_edit_text.setFocusableInTouchMode(true);
        // Drops the listener that disabledInput set, otherwise tapping the text field would still
        // open the dog-feed publish screen.
        rc_edit_text.setOnClickListener(null);
        rc_edit_text.setText("");
        rc_edit_text.setHint("说点什么...");
        rc_emotion_toggle.setClickable(true);
        btnSendDogFeedDirect.setVisibility(View.GONE);
    }
    /**
     * Locks input and sends every tap on the text field or dog-feed button to the publish screen.
     * It runs in onCreate before the check answers, so the chat always starts locked.
     */
    private void disabledInput() {
        canSendMessage = false;
        rc_extension.setInputBarStyle(InputBar.Style.STYLE_CONTAINER);
        rc_edit_text.setFocusableInTouchMode(false);
        rc_edit_text.setText("");
        rc_edit_text.setHint("对方接受狗粮后才可聊天哦");
        rc_emotion_toggle.setClickable(false);
        btnSendDogFeedDirect.setVisibility(View.VISIBLE);
        btnSendDogFeedDirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(that, FaGouLiangFaBuActivity.class);
                // Request code 2 is the only result onActivityResult lets through while locked; it
                // leads to chatSendDogMoney.
                startActivityForResult(intent, 2);
            }
        });
        rc_edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(that, FaGouLiangFaBuActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * The report-type list is handled in case 3 of nofityUpdate, which closes the loading dialog
     * shown here.
     */
    private void juBao() {
        UiUtils.showLoadDialog(that, "加载中..");
        CardApiHelp.getonJubao(that);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before initParams and disabledInput touch them.
        // initRongIM and the rule check need currentConversationType from initParams, and the
        // alert must exist before the anonymous button can be tapped.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        initViews();
        initParams();
        disabledInput();
        initYesNoListener();
        getAnotherPeopleInfoForDetail();
        initRongIM();
        checkUserRule();
    }

    /**
     * The runnable runs only after mDiscussMember is built. On error the loading dialog closes
     * with a message, and input stays locked.
     */
    private void getDiscussionMemberInfo(final Runnable runnable){
        // Asynchronous; the caller's runnable runs only in onSuccess, after
        // buildMemberDiscussionInfo.
        RongIM.getInstance().getDiscussion(mTargetId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion dis) {
                buildMemberDiscussionInfo(dis);
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                UiUtils.cancelLoadDialog();
                UiUtils.shortM("获取聊天信息失败");
            }
        });
    }

    /**
     * Private chats only. A cached MemberInfo with a non-empty type is enough; otherwise the
     * profile is requested with code 255, whose reply sets anotherUserType.
     */
    private void getAnotherPeopleInfoForDetail() {
        if (currentConversationType == Conversation.ConversationType.PRIVATE) {
            if (getSession().hasValue(mTargetId)) {
                MemberInfo cached = getSession().getBean(mTargetId
                        , new TypeToken<MemberInfo>() {
                });
                if (!StringUtils.isEmpty(cached.getType())) {
                    anotherUserType = cached.getType();
                    return;
                }
            }
            ChatUtils.getMemberInfo(that, mTargetId, 255);
        }
    }

    /**
     * Confirming the dialog starts the search for an anonymous discussion in joinToChatRoom;
     * declining does nothing.
     */
    private void initYesNoListener() {
        alertYesNo = AlertYesOrNo.create(that, new AlertYesOrNo.YesNoListener() {
            @Override
            public void onYesClick() {
                joinToChatRoom();
            }

            @Override
            public void onNoClick() {

            }
        });
    }

    /**
     * Private chats get the cached real profile, or null when it is not cached. Other types get
     * placeholder names from provideAnonymousUserInfo, and in discussions updateNimingChatPicture
     * replaces this provider later.
     */
    private void initRongIM() {
        RongIM.setConversationBehaviorListener(this);

        if (currentConversationType == Conversation.ConversationType.PRIVATE) {
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String id) {
                    return getUserInfoFromCache(id);
                }
            }, true);
            // Pushes the cached profile at once so names and portraits show before any network
            // reply.
            if (getSession().hasValue(mTargetId)) {
                refreshUserInfo(getUserInfoFromCache(mTargetId));
            }
        } else {
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String id) {
                    return provideAnonymousUserInfo(id);
                }
            }, false);
        }
    }

    /**
     * Returning false leaves the default RongIM handling in place; the same holds for the link and
     * long-click callbacks.
     */
    @Override
    public boolean onMessageClick(Context context, final View view, final Message message) {
        //当点击消息时执行
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, final String link) {
        //当点击链接消息时执行
        return false;
    }

    @Override
    public boolean onMessageLongClick(final Context context, View view, final Message message) {
        //当长按消息时执行
        return false;
    }

    private AlertYesOrNo alertYesNo;

    private void initParams() {
        // Example URI shape: a last path segment "private" with query targetId=... becomes
        // ConversationType.PRIVATE after upper-casing. valueOf accepts only a segment that names
        // an enum constant.
        mTargetId = getIntent().getData().getQueryParameter("targetId");
        title = getIntent().getData().getQueryParameter("title");
        String conversationType = getIntent().getData().getLastPathSegment();
        currentConversationType = Conversation.ConversationType.valueOf(conversationType.toUpperCase());
        ImageView imgNiming = (ImageView) findViewById(io.rong.imkit.R.id.iv_niming);
        // A target id of "1" hides the anonymous button for every conversation type.
        if (TextUtils.equals("1", mTargetId)) {
            imgNiming.setVisibility(View.GONE);
        } else {
            // In a private chat the button is active and opens the confirm dialog. In a discussion
            // it is shown with the chosen drawable but disabled.
            if (currentConversationType == Conversation.ConversationType.PRIVATE) {
                imgNiming.setVisibility(View.VISIBLE);
                imgNiming.setEnabled(true);
                imgNiming.setImageResource(io.rong.imkit.R.drawable.niming);
            } else if (currentConversationType == Conversation.ConversationType.DISCUSSION) {
                imgNiming.setVisibility(View.VISIBLE);
                imgNiming.setEnabled(false);
                imgNiming.setImageResource(io.rong.imkit.R.drawable.niming_choose);
            }
        }
        isFront = true;
        setTitle(title);
        // cancelAll removes every notification of the app, not only those of this conversation.
        clearNotificationMessage();
        rightTitleIcon();
    }

    private void clearNotificationMessage() {
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(that);
        managerCompat.cancelAll();
    }

    /**
     * Wires the send toggle to sendMessage and the anonymous button to the confirm dialog. It also
     * forces the extension's second and third children to 150dp height on every layout pass.
     */
    private void initViews() {
        conversationFragment = (ConversationFragment)
                getSupportFragmentManager().findFragmentById(R.id.conversation);
        rc_edit_text = (EditText) findViewById(R.id.rc_edit_text);
        rc_emotion_toggle = (ImageView) findViewById(R.id.rc_emoticon_toggle);
        btnSendDogFeedDirect = (ImageView) findViewById(io.rong.imkit.R.id.iv_fagouliang);
        rc_extension = (RongExtension) findViewById(R.id.rc_extension);
        View btnStartNiming = findViewById(io.rong.imkit.R.id.iv_niming);
        FrameLayout rc_send_toggle = (FrameLayout) findViewById(R.id.rc_send_toggle);
        rc_send_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is sent as it is, with no trim or empty check at this step.
                String content = rc_edit_text.getText().toString();
                TextMessage msg = TextMessage.obtain(content);
                msg.setUserInfo(UserInfoProvider.provide());
                sendMessage(msg, "", "");
                rc_edit_text.setText("");
            }
        });
        btnStartNiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertYesNo.show();
            }
        });
        // A global layout listener runs after each layout, so the heights are re-applied whenever
        // the extension's children change.
        rc_extension.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rc_extension.getChildCount() >= 2)
                    UiUtils.setViewWH(rc_extension.getChildAt(1), 0, UiUtils.dp2px(that, 150));
                if (rc_extension.getChildCount() >= 3) {
                    UiUtils.setViewWH(rc_extension.getChildAt(1), 0, UiUtils.dp2px(that, 150));
                    UiUtils.setViewWH(rc_extension.getChildAt(2), 0, UiUtils.dp2px(that, 150));
                }
            }
        });
    }

    /**
     * Discussions get a report icon; other types get a profile icon. That icon uses
     * anotherMemberId and anotherUserType at click time, so it does nothing while the type is
     * still unknown.
     */
    private void rightTitleIcon(){
        ImageView icon2= (ImageView) findViewById(R.id.icon2);
        if(currentConversationType == Conversation.ConversationType.DISCUSSION){
            icon2.setImageResource(R.drawable.jubao_hong);
            findViewById(R.id.icon2Area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    juBao();
                }
            });
        } else {
            icon2.setImageResource(R.drawable.ziliao);
            findViewById(R.id.icon2Area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navToPersonalInfoActivity(anotherMemberId, anotherUserType);
                }
            });
        }
    }

    /**
     * The discussion creator sees real profiles: the provider is cleared and each member comes
     * from the cache or is requested with REQ_GETUESRINFO. Everyone else sees their own real
     * profile and anonymous names for the others.
     */
    private void updateNimingChatPicture() {
        if (TextUtils.equals(mDiscussMember.creatorId, Config.getLoginInfo().id)) {
            RongIM.setUserInfoProvider(null, true);
            final int len = mDiscussMember.members.size();
            for (int i = 0; i < len; i++) {
                String memberId = mDiscussMember.members.get(i);
                if (getSession().hasValue(memberId)) {
                    refreshUserInfo(getUserInfoFromCache(memberId));
                } else {
                    requestUserInfo(memberId);
                }
            }
            // The early return skips the delayed list refresh below; in this branch
            // refreshUserInfo posts its own refresh, or the REQ_GETUESRINFO reply does.
            return;
        } else {
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String id) {
                    UserInfo userInfo = null;
                    if (TextUtils.equals(Config.getLoginInfo().id, id)) {
                        if (getSession().hasValue(id)) {
                            userInfo = getUserInfoFromCache(id);
                        } else {
                            // Returns null for now; the reply later refreshes the RongIM cache
                            // through refreshUserInfo.
                            requestUserInfo(id);
                        }
                    } else {
                        userInfo = provideAnonymousUserInfo(id);
                    }
                    return userInfo;
                }
            }, false);

        }
        // Redraws the message list a second later so the new provider's names apply to rows
        // already on screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                conversationFragment.getMessageAdapter().notifyDataSetChanged();
            }
        }, 1000);
    }

    /**
     * Portrait is null and the nickname comes from provideNickname, so the same two names cover
     * every member.
     */
    private UserInfo provideAnonymousUserInfo(String userId) {
        return new UserInfo(userId, provideNickname(userId), null);
    }

    /**
     * The loading dialog stays until nofityUpdate closes it on a reply, or until the discussion
     * lookup fails.
     */
    private void checkUserRule() {
        UiUtils.showLoadDialog(that, "正在检查聊天权限..");
        if (currentConversationType == Conversation.ConversationType.PRIVATE) {
            // In private chats the other party is simply the target.
            anotherMemberId = mTargetId;
            requestCheckPermission();
        } else {
            getDiscussionMemberInfo(new Runnable() {
                @Override
                public void run() {
                    checkNimingChatPermission();
                    updateNimingChatPicture();
                }
            });
        }
    }

    /**
     * is_anonymous is "0" for private chats and "1" otherwise, compared through the enum's
     * toString. The reply returns as REQ_CHECK_RULES.
     */
    private void requestCheckPermission() {
        NAction params = Config.getUidNAction()
                .put("tid", anotherMemberId)
                .put("is_anonymous", TextUtils.equals(Conversation.ConversationType.PRIVATE.toString(), currentConversationType.toString()) ? "0" : "1")
                .setResultDataType(CheckResult.class)
                .setUrl(ApiInterface.CHECK_RULES).setRequestCode(REQ_CHECK_RULES);
        requestAsynPost(params);
    }

    /**
     * Money and content go to fields because the server reply carries only the new dog-feed id,
     * and send_gouliang_message needs all three.
     */
    private void chatSendDogMoney(String tid, String content, String money) {
        this.strMoney = money;
        this.strContent = content;
        NAction params = Config.getUidNAction()
                .put("tid", tid)
                .put("money", money)
                .put("is_anonymous", currentConversationType == Conversation.ConversationType.PRIVATE ? "0" : "1")
                .setRequestCode(REQ_SEND_GOULIANG).setUrl(ApiInterface.CHAT_SEND_GOULIANG);
        requestAsynPost(params);
        UiUtils.showLoadDialog(that, "正在发送狗粮...");
    }

    @Override
    public void nofityUpdate(int requestCode, final BaseBean bean) {
        // Every reply closes the loading dialog first, whichever request opened it.
        UiUtils.cancelLoadDialog();
        switch (requestCode) {
            case 3://获取举报类型
                IntentConfig config = new IntentConfig();
                List<JuBao> juBaos = (List<JuBao>) bean.Data();
                config.Jubao(that, juBaos);
                config.setOnClickMyListenerOk(new IntentConfig.OnClickMyListenerOk() {
                    @Override
                    public void OnClick(IntentConfig intentConfig, List<JuBao> jb, int biaoji) {
                        // biaoji indexes the chosen report type; its content is reported against
                        // anotherMemberId. The reply returns as case 4, which only shows the
                        // server message.
                        CardApiHelp.setonJubao(that, jb.get(biaoji).content, "", anotherMemberId);
                    }
                });
                break;
            case 4://添加举报
                UiUtils.shortM(bean);
                break;
            case REQ_GETUESRINFO:
                if (bean.status == 1) {
                    MemberInfo mi = ((MemberInfo) bean.Data());
                    refreshUserInfo(mi.parseToUserInfo());
                    getSession().put(mi.getId(), mi);
                    // Other screens registered for ACTION_UPDATE_MEMBER can refresh their member
                    // display.
                    LocalBroadcastManager.getInstance(that).sendBroadcast(new Intent("ACTION_UPDATE_MEMBER"));
                }
                break;
            case REQ_SEND_GOULIANG:
                if (bean.status == 1) {
                    // The data is the server id of the new dog feed, joined with the money and
                    // content stored by chatSendDogMoney.
                    String gouliangId = (String) bean.Data();
                    send_gouliang_message(strMoney, strContent, gouliangId);
                } else {
                    UiUtils.shortM(bean);
                }
                break;
            case REQ_CHECK_RULES:
                if (bean.status == 1) {
                    CheckResult cr = (CheckResult) bean.Data();
                    // Only chat_status 1 unlocks; any other value relocks and may add a local tip.
                    // A failed reply only shows the message, leaving input as it was (locked from
                    // onCreate).
                    if (cr.getChat_status() != 1) {
                        disabledInput();
                        insertLockedTip();
                    } else {
                        enableInput();
                    }
                } else {
                    UiUtils.shortM(bean);
                }
                break;
            // Request 255 comes from getAnotherPeopleInfoForDetail. Like REQ_GETUESRINFO it caches
            // and refreshes, but it also records the type and sends no broadcast.
            case 255:
                if (bean.status == 1) {
                    MemberInfo mi = ((MemberInfo) bean.Data());
                    anotherUserType = mi.getType();
                    refreshUserInfo(mi.parseToUserInfo());
                    getSession().put(mi.getId(), mi);
                }
                break;
        }
    }

    /**
     * A field initializer, so it runs when the instance is built, before onCreate. It holds a
     * snapshot of the discussion conversations for joinToChatRoom to walk.
     */
    List<Conversation> conversationList = RongIM.getInstance().getConversationList(Conversation.ConversationType.DISCUSSION);

    /**
     * Position of joinToChatRoom's walk through conversationList; reset to 0 when the walk runs
     * out.
     */
    private int currentCheckIndex = 0;

    /**
     * Chooses the local tip to insert. The gray text is used if any of the latest 100 messages is
     * a gray-tagged center message. If the latest message is a yellow center message already
     * holding one of the three texts, nothing is added. If the latest message is a dog-feed
     * message, the white text is used. Otherwise the yellow text is the fallback.
     */
    private void insertLockedTip(){
        String gray = "您需要重新发狗粮建立聊天";
        String white = "狗粮未领取";
        String yellow = "你需要向对方发送狗粮,对方接收后,才可聊天";
        String[] tips = new String[]{gray, white, yellow};
        // With no local conversation the scans are skipped and the yellow text is inserted.
        Conversation latestConversation = RongIM.getInstance().getConversation(currentConversationType, mTargetId);
        String result = null;
        if(latestConversation != null) {
            List<Message> messagesList = RongIM.getInstance().getLatestMessages(currentConversationType, mTargetId,  100);
            for (Message message : messagesList) {
                MessageContent content = message.getContent();
                if((content instanceof CustomizeCenterMessage) && TextUtils.equals(CustomizeCenterMessage.EXTRA_GRAY, ((CustomizeCenterMessage) content).getExtra())){
                    result = gray;
                    break;
                }
            }
            MessageContent latestContent = latestConversation.getLatestMessage();
            if(latestContent instanceof CustomizeCenterMessage){
                if(TextUtils.equals(CustomizeCenterMessage.EXTRA_YELLOW, ((CustomizeCenterMessage) latestContent).getExtra())){
                    String content = ((CustomizeCenterMessage) latestContent).getContent();
                    // Only an exact match with one of the three tip texts counts as a duplicate;
                    // other yellow center messages do not.
                    if(Arrays.asList(tips).indexOf(content) >= 0) {
                        return;
                    }
                }
            } else if (latestContent instanceof CustomizeFaGouliangMessage){
                // Overrides a gray result. Example: a gray tag found in history, but the latest
                // message is a dog-feed message, gives the white text.
                result = white;
            }
        }
        // StringUtils.ifNull gets result with the yellow text as the fallback.
        sendDogfeedMessageWarningWithoutSending(StringUtils.ifNull(result, yellow));
    }

    /**
     * insertMessage stores the tip only in the local conversation under our own id and does not
     * send it. It is tagged EXTRA_YELLOW because insertLockedTip relies on that tag to skip
     * duplicates.
     */
    private void sendDogfeedMessageWarningWithoutSending(String content){
        CustomizeCenterMessage ccm = CustomizeCenterMessage
                .obtain(content, CustomizeCenterMessage.EXTRA_YELLOW);
        ccm.setUserInfo(UserInfoProvider.provide());
        RongIM.getInstance().insertMessage(currentConversationType, mTargetId
                , Config.getLoginInfo().id, ccm, new RongIMClient.ResultCallback<Message>() {
            // Both callbacks are empty, so nothing follows on either outcome of the insert.
            @Override
            public void onSuccess(Message message) {

            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        // Works only in private chats once anotherUserType is known. Tapping one's own portrait
        // opens one's own profile with the login type; any other portrait opens the target's.
        if(conversationType == Conversation.ConversationType.PRIVATE && !StringUtils.isEmpty(anotherUserType)) {
            if(TextUtils.equals(userInfo.getUserId(), Config.getLoginInfo().id)){
                navToPersonalInfoActivity(Config.getLoginInfo().id, Config.getLoginInfo().getType());
            } else {
                navToPersonalInfoActivity(mTargetId, anotherUserType);
            }
        }
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        //当长按用户头像时执行
        return false;
    }

    private void navToPersonalInfoActivity(String id, String type){
        // Types "1", "2" and "3" pick one of three profile screens, each given the id as extra
        // "sid". Any other type, null included, opens nothing.
        if("1".equals(type)) {
            //普通用户
            Intent intent = new Intent(that, Me_UserdateActivity.class);
            intent.putExtra("sid", id);
            startActivity(intent);
        } else if("2".equals(type)){
            //商家
            Intent intent = new Intent(that, Me_BusinessdateActivity.class);
            intent.putExtra("sid", id);
            startActivity(intent);
        } else if("3".equals(type)){
            //自媒体
            Intent intent = new Intent(that, Me_MediadateActivity.class);
            intent.putExtra("sid", id);
            startActivity(intent);
        }
    }

    private void sendMessage(MessageContent msg, String pushContent, String pushData) {
        if (msg instanceof CustomLocationMessage) {
            Message mLocationMessage = Message.obtain(mTargetId, currentConversationType, msg);
        } else if (msg instanceof ImageMessage) {
            Message mImageMessage = Message.obtain(mTargetId, currentConversationType, msg);
            RongIM.getInstance().sendImageMessage(mImageMessage, pushContent, pushData, new RongIMClient.SendImageMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }
                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                }
                @Override
                public void onSuccess(Message message) {

                }
                @Override
                public void onProgress(Message message, int i) {

                }
            });
        } else {
            // Content that is neither an image nor a CustomLocationMessage is sent with the given
            // push text and push data.
            RongIM.getInstance().sendMessage(currentConversationType, mTargetId, msg, pushContent, pushData, new RongIMClient.SendMessageCallback() {
                @Override
                public void onSuccess(Integer integer) {
                }
                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // While locked, every result except the dog-feed publish screen (request 2) gets a toast
        // and is dropped, including cancelled ones.
        if (!canSendMessage && requestCode != 2) {
            ToastUtils.toastShort("发送狗粮后才可聊天哦");
            return;
        }
        List<String> photoPaths = new ArrayList<>();
        // Request 4 carries a location: rough and detailed address, a map screenshot path, and lat
        // and lng as strings.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            String dagaidizhi = data.getStringExtra("dagaidizhi");
            String xiangxidizhi = data.getStringExtra("xiangxidizhi");
            String ditujietu = data.getStringExtra("ditujietu");
            String lat = data.getStringExtra("lat");
            String lng = data.getStringExtra("lng");

            // The screenshot file is overwritten with a 408x240 thumbnail, and that file becomes
            // the message image.
            Bitmap thumbnail = UiUtils.getImageThumbnail(ditujietu, 408, 240);
            UiUtils.saveBitmapToFile(thumbnail, ditujietu);

            // Non-numeric lat or lng makes parseDouble throw NumberFormatException.
            LocationMessage location = LocationMessage.obtain(Double.parseDouble(lat), Double.parseDouble(lng), xiangxidizhi, Uri.fromFile(new File(ditujietu)));
            location.setExtra(dagaidizhi);
            location.setUserInfo(UserInfoProvider.provide());
            sendMessage(location, "你有一个[位置]消息", "新消息");
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Request 3 returns a list of picked image paths under "imgs"; they are sent together
            // below.
            List<String> pickedPaths = data.getStringArrayListExtra("imgs");
            for (String imagePath : pickedPaths) {
                photoPaths.add(imagePath);
            }
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // These locals shadow the fields; chatSendDogMoney stores them into the fields for the
            // reply.
            String strMoney = data.getStringExtra("TAG_NUMBER");
            String strContent = data.getStringExtra("TAG_CONTENT");
            chatSendDogMoney(anotherMemberId, strContent, strMoney);
        }
        switch (requestCode) {
            case 10000:
                // For request 10000 a non-OK result returns before any image is sent.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                photoPaths.add(data.getStringExtra("result"));
                break;
        }
        if (photoPaths.size() > 0) {
            for (String path : photoPaths) {
                try {
                    // Each path is copied with FileUtils.copyFileTo, and the copy is used as both
                    // thumbnail and original. An exception on one path is printed and the loop
                    // goes on to the next.
                    File fil = new File(path);
                    fil = FileUtils.copyFileTo(fil, getApplicationContext());
                    ImageMessage imageMessage = ImageMessage.obtain(Uri.fromFile(fil), Uri.fromFile(fil));
                    imageMessage.setUserInfo(UserInfoProvider.provide());
                    RongIM.getInstance().sendImageMessage(currentConversationType
                            , mTargetId, imageMessage, "你有一个[图片]消息", "新消息", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void send_gouliang_message(String strMoney, String strContent, String gouliangId) {
        // The message carries the amount, the text and the server dog-feed id, with its own push
        // text.
        CustomizeFaGouliangMessage msg = CustomizeFaGouliangMessage.obtain(
                strMoney, strContent, gouliangId);
        msg.setUserInfo(UserInfoProvider.provide());
        sendMessage(msg, "你有一袋狗粮待领取", "新消息");
    }

    /**
     * The receiver is created and registered once, on the first resume. It is unregistered only
     * in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mDogFeedReceiver == null) {
            mDogFeedReceiver = new ReceiveDogFeedBroadcast();
            IntentFilter ift = new IntentFilter(ConversationActivity.DOG_FEED_STATE_CHANGE_ACTION);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(mDogFeedReceiver, ift);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFront turns false, so the static flag is false after any instance is destroyed.
        isFront = false;
        currentConversationType = Conversation.ConversationType.PRIVATE;
        // Unregisters only if onResume ever registered it.
        if (mDogFeedReceiver != null) {
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(mDogFeedReceiver);
        }
    }

    /**
     * A dog-feed state change while locked re-runs the whole check. For a discussion that also
     * refetches members and swaps the provider. Broadcasts received while unlocked are ignored.
     */
    class ReceiveDogFeedBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!canSendMessage) {
                checkUserRule();
            }
        }
    }

    private void refreshUserInfo(UserInfo userInfo) {
        // Null profiles are ignored. Otherwise RongIM's cache is updated, and the list redraws
        // after 800ms so visible rows pick up the change. Each call posts its own redraw.
        if (userInfo != null) {
            RongIM.getInstance().refreshUserInfoCache(userInfo);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    conversationFragment.getMessageAdapter().notifyDataSetChanged();
                }
            }, 800);
        }
    }

    private String provideNickname(String id) {
        // Returns "你" for the logged-in user's id and "Ta" for every other id.
        if (TextUtils.equals(Config.getLoginInfo().id, id)) {
            return "你";
        } else {
            return "Ta";
        }
    }

    private void requestUserInfo(String id) {
        // Uses REQ_GETUESRINFO so the reply is cached and broadcast.
        ChatUtils.getMemberInfo(this, id, REQ_GETUESRINFO);
    }

    /**
     * Walks conversationList one discussion at a time through the asynchronous getDiscussion. The
     * first discussion the user created that contains the target is opened, and this screen
     * finishes. A lookup error or a non-matching discussion moves to the next. Example: three
     * discussions with no match means three lookups, then a new two-member discussion is created.
     */
    private void joinToChatRoom() {
        if (conversationList != null && currentCheckIndex < conversationList.size()) {
            Conversation conversation = conversationList.get(currentCheckIndex++);
            RongIM.getInstance().getDiscussion(conversation.getTargetId(), new RongIMClient.ResultCallback<Discussion>() {
                @Override
                public void onSuccess(Discussion discussion) {
                    if (TextUtils.equals(discussion.getCreatorId(), Config.getLoginInfo().id) && discussion.getMemberIdList().contains(mTargetId)) {
                        RongIM.getInstance().startDiscussionChat(that, discussion.getId(), discussion.getName());
                        finish();
                    } else {
                        joinToChatRoom();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    joinToChatRoom();
                }
            });
        } else {
            // Resets the walk so a later confirm starts from the first discussion again.
            currentCheckIndex = 0;
            RongIM.getInstance().createDiscussionChat(that,
                    Arrays.asList(mTargetId, Config.getLoginInfo().id), "匿名聊天");
            finish();
        }
    }

    /**
     * Null when the id is not cached.
     */
    private UserInfo getUserInfoFromCache(String id) {
        MemberInfo mi = getSession().getBean(id, new TypeToken<MemberInfo>() {
        });
        return mi == null ? null : mi.parseToUserInfo();
    }

    /**
     * The first member other than the logged-in user becomes anotherMemberId, and only that member
     * is checked. With no such member, no request is made.
     */
    private void checkNimingChatPermission() {
        for (String memberId : mDiscussMember.members) {
            if (!TextUtils.equals(memberId, Config.getLoginInfo().id)) {
                anotherMemberId = memberId;
                requestCheckPermission();
                break;
            }
        }
    }

    /**
     * Only creatorId and members are read later, by updateNimingChatPicture and
     * checkNimingChatPermission.
     */
    private void buildMemberDiscussionInfo(Discussion dis) {
        mDiscussMember = new DiscussMember();
        mDiscussMember.creatorId = dis.getCreatorId();
        mDiscussMember.discussId = dis.getId();
        mDiscussMember.discussName = dis.getName();
        mDiscussMember.members = dis.getMemberIdList();
    }

    /**
     * Holds the discussion fields for the rule check and the provider choice.
     */
    private static class DiscussMember {
        private String creatorId;
        private String discussId;
        private String discussName;
        private List<String> members;
    }

}
