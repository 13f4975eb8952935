/*
 * Static helpers around the RongIM client: opening a private chat, reporting the unread count to a
 * Handler, inserting local tip messages into private conversations, requesting a member profile
 * through the activity's request pipeline, clearing conversations and logging out. The two insert
 * helpers build the tip on a new background thread. On a successful insert they send a local
 * "ACTION_UPDATE_MEMBER" broadcast so that registered receivers can refresh. Errors from RongIM
 * callbacks are dropped without notice.
 */
package com.obritor.conversation.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.conversation.bean.MemberInfo;
import com.obritor.conversation.custommsg.CustomizeCenterMessage;
import com.obritor.home.ToastUtils;
import com.obritor.message.UserInfoProvider;
import com.obritor.support.net.NAction;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.ui.login.service.IMConnectService;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public final class ChatUtils {
	
	/**
	 * 开始会话(目前都是单聊)
	 */
	public static final void startChat(final Context context,
			final String thatMemberId, String thatMemberNickname) {
		// Equal ids mean the target is the logged-in user, so a toast is shown and no chat opens;
		// Config.getLoginInfo() is dereferenced here, so it has to be non-null.
		if (TextUtils.equals(Config.getLoginInfo().id, thatMemberId)) {
			ToastUtils.toastShort("不能和自己聊天哦");
			return;
		}
		RongIM.getInstance().startPrivateChat(context, thatMemberId,
				thatMemberNickname);
	}

	public static final void getUnReadMessageCount(final Handler uiHandler,
			final int what) {
		// Only private and discussion conversations are counted; system conversations are left out
		// of the total.
		RongIM.getInstance().getUnreadCount(new Conversation.ConversationType[] {
				Conversation.ConversationType.PRIVATE, Conversation.ConversationType.DISCUSSION },
				new RongIMClient.ResultCallback<Integer>() {
					@Override
					public void onSuccess(Integer count) {
						// The count travels in arg1 under the caller's what code, so the Handler's
						// thread does any UI update; on error nothing is sent and the receiver
						// keeps its previous value.
						Message msg = uiHandler.obtainMessage();
						msg.what = what;
						msg.arg1 = count;
						msg.sendToTarget();
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
	}
	
	/**
	 * 在与对方的私聊会话中插入一条本地提示消息
	 * @param message 文字信息
	 * @param targetId 聊天对象ID
	 */
	public static final void sendSimulateMessageAnyway(final String message,
			final String targetId) {
		// An empty message returns before any thread is started.
		if (StringUtils.isEmpty(message)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				CustomizeCenterMessage tip = CustomizeCenterMessage
						.obtain(
								message,
								CustomizeCenterMessage.EXTRA_YELLOW);
				// The tip carries the user info from UserInfoProvider so it renders with that
				// sender's profile.
				tip.setUserInfo(UserInfoProvider.provide());
				// Inserted locally with the logged-in user as sender, whether or not a
				// conversation with targetId already exists; this is the difference from
				// sendSimulateMessage.
				RongIM.getInstance().insertMessage(
						Conversation.ConversationType.PRIVATE, targetId,
						Config.getLoginInfo().id, tip,
						new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {

							@Override
							public void onSuccess(
									io.rong.imlib.model.Message message) {
								LocalBroadcastManager.getInstance(
										MyApplication.getInstance())
										.sendBroadcast(
												new Intent(
														"ACTION_UPDATE_MEMBER"));
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
							}
						});
			}
		}).start();
	}
	
	/**
	 * 仅当与对方的私聊会话尚不存在时，插入一条本地提示消息
	 * @param message 内容
	 * @param targetId 聊天对象ID
	 */
	public static final void sendSimulateMessage(final String message,
			final String targetId) {
		if (StringUtils.isEmpty(message)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				CustomizeCenterMessage tip = CustomizeCenterMessage
						.obtain(
								message,
								CustomizeCenterMessage.EXTRA_YELLOW);
				tip.setUserInfo(UserInfoProvider.provide());
				// The lookup runs on this background thread, like the insert that may follow.
				Conversation conversation = RongIM.getInstance()
						.getConversation(Conversation.ConversationType.PRIVATE,
								targetId);
				// An existing private conversation gets no tip; the tip is only inserted when no
				// conversation with targetId exists yet.
				if (conversation == null) {
					RongIM.getInstance().insertMessage(
							Conversation.ConversationType.PRIVATE, targetId,
							Config.getLoginInfo().id, tip,
							new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {

								@Override
								public void onSuccess(
										io.rong.imlib.model.Message message) {
									LocalBroadcastManager
											.getInstance(
													MyApplication
															.getInstance())
											.sendBroadcast(
													new Intent(
															"ACTION_UPDATE_MEMBER"));
								}

								@Override
								public void onError(
										RongIMClient.ErrorCode errorCode) {
								}
							});
				}
			}
		}).start();
	}
	
	/**
	 * 请求服务器获取用户信息
	 * @param me 发起请求的界面
	 * @param userId 用户ID
	 * @param requestCode 请求码
	 */
	public static final void getMemberInfo(final BaseActivity me,String userId,int requestCode){
		// The reply is handled by the activity's asynchronous request flow, parsed as MemberInfo
		// and tagged with requestCode so the activity can tell this response apart from its other
		// requests.
		NAction params = new NAction()
				.put("member_id",userId)
				.setRequestCode(requestCode)
				.setUrl(ApiInterface.GET_MEMBER_INFO)
				.setResultDataType(MemberInfo.class);
		me.requestAsynPost(params);
	}
	
	/**
	 * 清除私聊、系统和讨论组会话
	 */
	public static void clearMessageRecord(){
	    // Private, system and discussion conversations are cleared in a single call; other
	    // conversation types are kept.
	    RongIM.getInstance()
		.clearConversations(Conversation.ConversationType.PRIVATE,
					Conversation.ConversationType.SYSTEM,
					Conversation.ConversationType.DISCUSSION);
	}
	
	/**
	 * 注销IM登录
	 */
	public static void unLogin(){
		// The flag is cleared before the client logs out and disconnects, so IMConnectService
		// reads as logged out from this point on.
		IMConnectService.isLoginIM = false;
		RongIM.getInstance().logout();
		RongIM.getInstance().disconnect();
	}
}
