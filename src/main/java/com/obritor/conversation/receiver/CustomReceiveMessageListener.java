/*
 * Intercepts every incoming chat message before the default handling. Messages from sender "2" go
 * down a separate path: their JSON extra is parsed, the original message is deleted and replaced
 * by a simulated local message from the parsed member, and then the app either bumps a counter and
 * broadcasts or posts a notification. For other messages, nothing extra happens while the chat
 * screen is in front beyond a broadcast for claimed-item updates, and the default handling
 * proceeds. Otherwise the listener builds a notification text from the content type and posts it,
 * opening the matching conversation when tapped.
 */
package com.obritor.conversation.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.conversation.ConversationActivity;
import com.obritor.conversation.bean.MemberInfo;
import com.obritor.conversation.bean.SystemPushInfo;
import com.obritor.conversation.custommsg.CustomizeCenterMessage;
import com.obritor.conversation.custommsg.CustomizeFaGouliangMessage;
import com.obritor.conversation.utils.ChatUtils;
import com.obritor.dogfood.R;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.net.cache.NetSession;
import com.obritor.ui.MainActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class CustomReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

    Handler handler = new Handler();
    /**
     * @return 是否已处理
     */
    private boolean handleSystemPush(Message msg) {
        String senderId = msg.getSenderUserId();
        // Any sender other than "2" returns false so onReceived goes on with normal handling.
        if(!TextUtils.equals("2", senderId))//非系统推送
            return false;
        // This path assumes a message from sender "2" carries a TextMessage.
        TextMessage mContent = (TextMessage) msg.getContent();
        String extra = mContent.getExtra();
        final String content = mContent.getContent();
        // Returning true from here on marks the message as consumed, so an empty or unparsable
        // extra silently drops the push without a notification.
        if(StringUtils.isEmpty(extra))
            return true;
        SystemPushInfo systemInfo;
        // A null info object makes getInfo().getId() throw, and the catch below turns that into
        // the same silent true as a parse failure.
        try {
            systemInfo = JsonDeal.json2Object(extra, SystemPushInfo.class);
            if(systemInfo==null||StringUtils.isEmpty(systemInfo.getInfo().getId()))
                return true;
        }catch (Exception e){
            return true;
        }

        // The raw push is removed so that only the simulated message built below is left in the
        // conversation.
        RongIM.getInstance().deleteMessages(new int[]{msg.getMessageId()});

        MemberInfo mi= new MemberInfo();
        mi.setId(systemInfo.getInfo().getId());
        mi.setHead_img(systemInfo.getInfo().getHead_img());
        mi.setNickname(systemInfo.getInfo().getNickname());
        mi.setType(systemInfo.getInfo().getType());
        // The member built from the push is cached under its id, so the simulated message that
        // follows can be shown with that name and avatar.
        NetSession.instance(MyApplication.getInstance()).put(mi.getId(),mi);
        ChatUtils.sendSimulateMessage(content, systemInfo.getInfo().getId());//本地模拟一条消息

        // Type "20" only bumps the count in Config and broadcasts to local listeners; any other
        // type posts a notification with the member's nickname as sender.
        if(TextUtils.equals(systemInfo.getType(),"20")){
            Config.increaseCount();
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("ACTION_YOUME&YoumeCallback"));
        }else{
            // Both overloads post under notification id 1, so each new notification replaces the
            // one shown before.
            NotificationManagerCompat.from(MyApplication.getInstance()).notify(1, makeNotification(systemInfo.getInfo().getNickname(), content));
        }
        return true;
    }

    @Override
    public boolean onReceived(Message message, int left) {
        // A handled system push returns true at once, skipping the foreground check and the type
        // mapping below.
        if (handleSystemPush(message)) return true;

        String title = "";
        MessageContent mContent = message.getContent();
        // While the chat screen is in front, returning false lets the SDK show the message itself;
        // the gray centre message still triggers the claimed-state broadcast.
        if (ConversationActivity.isFront)//聊天界面在前台
        {
            if(mContent instanceof CustomizeCenterMessage
                    && TextUtils.equals(((CustomizeCenterMessage) mContent).getExtra(), CustomizeCenterMessage.EXTRA_GRAY)){
                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("DOG_FEED_STATE_CHANGE_ACTION"));
            }
            return false;
        } else {
            // Each known content type maps to a short notification text, for example an image
            // becomes the fixed phrase with "[图片]" put in its %s; text messages use their own
            // body.
            if (mContent instanceof TextMessage) {
                TextMessage msg = (TextMessage) mContent;
                title = msg.getContent();
            } else if (mContent instanceof ImageMessage) {
                title = String.format("你有一个" + "%s消息", "[图片]");
            } else if (mContent instanceof VoiceMessage) {
                title = String.format("你有一个" + "%s消息", "[语音]");
            } else if (mContent instanceof CustomizeFaGouliangMessage) {
                title = String.format("你有一袋" + "%s待领取", "狗粮");
            } else if (mContent instanceof LocationMessage) {
                title = String.format("你有一个" + "%s消息", "[位置]");
            } else if(mContent instanceof CustomizeCenterMessage && TextUtils.equals(((CustomizeCenterMessage) mContent).getExtra(), CustomizeCenterMessage.EXTRA_GRAY)) {
                title = "你的狗粮已被领取";
                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("DOG_FEED_STATE_CHANGE_ACTION"));
            }
            // An empty title posts no notification, yet the method still returns true, so the
            // SDK's default handling is also skipped for those messages.
            if (!StringUtils.isEmpty(title)) {
                UserInfo info = mContent.getUserInfo();
                // A missing UserInfo gives an empty sender name, so the title becomes the bare
                // suffix.
                NotificationManagerCompat.from(MyApplication.getInstance()).notify(1, makeNotification(info == null ? "" : info.getName(), title, message.getTargetId(), message.getConversationType()));
            }
        }
        return true;//消息处理完之后需返回true,否则走sdk默认处理逻辑。
    }


    /**
     * Builds the system-push notification, which opens MainActivity tagged with the extra "flag" =
     * "notify" rather than a conversation.
     */
    private Notification makeNotification(String title, String contentText) {
        // Tells local listeners to reload member data, since the push has just cached a member.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("ACTION_UPDATE_MEMBER"));

        Intent notifyIntent = new Intent(MyApplication.getInstance(), MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.putExtra("flag", "notify");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and overwrites
        // its extras, instead of piling up new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(MyApplication.getInstance());
        builder.setContentIntent(pendingIntent).setAutoCancel(true);
        // The title is the sender name followed by a fixed suffix, used for both the ticker and
        // the content title; DEFAULT_ALL adds the default sound, vibration and lights.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setTicker(String.format("%s发来一条消息", title)).setContentTitle(String.format("%s发来一条消息", title))
                .setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL)
                .setContentText(contentText)
                .setShowWhen(true);
        return builder.build();
    }

    /**
     * 会话消息通知，非私聊时标题显示为匿名
     */
    private Notification makeNotification(String title, String contentText, String targetId, Conversation.ConversationType type) {
        Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Renaming the title happens before both the URI and the cache step, so group-type
        // notifications never expose the sender's name.
        if(type != Conversation.ConversationType.PRIVATE)
            title = "匿名";
        notifyIntent.setClass(MyApplication.getInstance(), ConversationActivity.class);//打开会话
        Uri uri = Uri.parse("rong://" + MyApplication.getInstance().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        notifyIntent.setData(uri);
        // For private chats with an uncached target, the sender name is stored as a minimal
        // member, with only id and nickname set, so the conversation can show a name.
        if(type == Conversation.ConversationType.PRIVATE && !NetSession.instance(MyApplication.getInstance()).hasValue(targetId)) {
            MemberInfo mi = new MemberInfo();
            mi.setId(targetId);
            mi.setNickname(title);
            NetSession.instance(MyApplication.getInstance()).put(mi.getId(),mi);
        }
        // The broadcast comes after the cache write, so listeners that reload members see the new
        // entry.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("ACTION_UPDATE_MEMBER"));
        // The data URI differs per target, so each conversation gets its own pending intent even
        // with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(MyApplication.getInstance());
        builder.setContentIntent(pendingIntent).setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setTicker(String.format("%s发来一条消息", title)).setContentTitle(String.format("%s发来一条消息", title))
                .setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL)
                .setContentText(contentText)
                .setShowWhen(true);
        return builder.build();
    }

}
