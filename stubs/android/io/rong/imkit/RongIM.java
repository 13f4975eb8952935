// Stand-in for the IM SDK (io.rong): the kit's entry point, over an in-process message store.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imkit.widget.provider.VoiceMessageItemProvider;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

/**
 * An in-process IM: one message store per process, started empty by init (as a process start does).
 * <p>
 * Current user: connect(token, callback) takes the tokens the backend stand-in issues at login,
 * "token-&lt;memberId&gt;", and makes memberId the current user (onSuccess(memberId), then status
 * CONNECTED). An empty token, or one of another form, gets onTokenIncorrect. logout() and
 * disconnect() clear the current user (status DISCONNECTED). Sending, inserting and creating a
 * discussion need a current user; without one the callbacks get onError(NOT_CONNECTED) and
 * nothing is stored.
 * <p>
 * Messages: sendMessage and sendImageMessage store a message from the current user (SEND); a sent
 * picture counts as uploaded to its local file. insertMessage stores one from the given sender:
 * SEND when that is the current user, else RECEIVE. A RECEIVE message counts as unread in its
 * conversation (until a ConversationFragment shows it) and goes to the receive listener. Callbacks
 * and listeners run on the main thread. There is no push service, so push texts are not used.
 * <p>
 * Test hooks: receive(Message) delivers a message to the current user as if it came from its
 * sender (Message.obtain(targetId, type, content); the sender is setSenderUserId, else the target
 * id). kickedOffline() reports that the account logged in on another device. The store is read
 * through the ordinary calls: getConversationList, getLatestMessages, getUnreadCount,
 * getDiscussion, getCurrentUserId.
 */
public class RongIM {
    private static final String TOKEN_PREFIX = "token-";
    private static RongIM instance = new RongIM();

    private String currentUserId;
    private int lastMessageId;
    private int lastDiscussionId;
    /** By "TYPE/targetId", in creation order. */
    private final Map<String, Conv> conversations = new LinkedHashMap<>();
    private final Map<String, Discussion> discussions = new HashMap<>();
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo = true;
    /** Registered message types by their @MessageTag value. */
    private final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    /** Providers by the content class of their @ProviderTag. */
    private final Map<Class<?>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
    private RongIMClient.OnReceiveMessageListener receiveListener;
    private RongIMClient.ConnectionStatusListener statusListener;
    ConversationBehaviorListener behaviorListener;
    /** Live message lists (main thread only). */
    final Set<MessageListAdapter> adapters = Collections.newSetFromMap(new WeakHashMap<MessageListAdapter, Boolean>());

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Taps in a conversation; returning true means the app handled it. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;
        boolean top;

        Conv(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        Message latest() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** Starts an empty store with the kit's own providers and extension module. */
    public static void init(Context context) {
        instance = new RongIM();
        registerMessageTemplate(new TextMessageItemProvider());
        registerMessageTemplate(new VoiceMessageItemProvider(context));
        RongExtensionManager.init();
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        synchronized (instance) {
            instance.messageTypes.put(tag.value(), type);
        }
    }

    /** The provider draws messages of its @ProviderTag content class, replacing any earlier one. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        instance.templates.put(tag.messageContent(), provider);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        instance.receiveListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        instance.statusListener = listener;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        instance.behaviorListener = listener;
    }

    /**
     * @param isCacheUserInfo true: the cache answers first and the provider's answers are cached;
     *                        false: the provider answers every time
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        instance.userInfoProvider = provider;
        instance.cacheUserInfo = isCacheUserInfo;
    }

    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        final RongIM im = instance;
        // The user id is read straight off the token's text and nothing is checked against a
        // server, so any "token-" token with at least one more character connects; the real SDK
        // sends the token to its IM server, which decides whether it is valid.
        final String userId = token != null && token.startsWith(TOKEN_PREFIX) && token.length() > TOKEN_PREFIX.length()
                ? token.substring(TOKEN_PREFIX.length()) : null;
        if (userId != null) {
            synchronized (im) {
                im.currentUserId = userId;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(userId);
                }
                im.report(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
            }
        });
    }

    /** Test hook: the account logged in elsewhere; the current user is dropped. */
    public static void kickedOffline() {
        instance.drop(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    /**
     * Test hook: a message for the current user arrives from its sender. It is stored as RECEIVE
     * (when the sender is not the current user), counted unread and handed to the receive listener.
     *
     * @return the stored message, or null when no user is connected
     */
    public static Message receive(Message message) {
        String sender = message.getSenderUserId() != null ? message.getSenderUserId() : message.getTargetId();
        return instance.store(message, sender);
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public void logout() {
        disconnect();
    }

    public void disconnect() {
        drop(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    private void drop(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        synchronized (this) {
            if (currentUserId == null) {
                return;
            }
            currentUserId = null;
        }
        final RongIMClient.ConnectionStatusListener.ConnectionStatus reported = status;
        post(new Runnable() {
            @Override
            public void run() {
                report(reported);
            }
        });
    }

    private void report(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final RongIMClient.SendMessageCallback callback) {
        final Message message = store(Message.obtain(targetId, type, content), null);
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (message == null) {
                        callback.onError(-1, RongIMClient.ErrorCode.NOT_CONNECTED);
                    } else {
                        callback.onSuccess(message.getMessageId());
                    }
                }
            });
        }
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, RongIMClient.SendImageMessageCallback callback) {
        sendImageMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    public void sendImageMessage(final Message message, String pushContent, String pushData,
                                 final RongIMClient.SendImageMessageCallback callback) {
        final Message stored = store(message, null);
        if (stored != null && message.getContent() instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) message.getContent();
            image.setRemoteUri(image.getLocalUri());
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (stored == null) {
                        callback.onError(message, RongIMClient.ErrorCode.NOT_CONNECTED);
                        return;
                    }
                    // All three callbacks arrive together in one main-thread task, with progress
                    // going straight to 100; the real SDK reports progress in steps while the
                    // picture uploads.
                    callback.onAttached(stored);
                    callback.onProgress(stored, 100);
                    callback.onSuccess(stored);
                }
            });
        }
    }

    /** Stores a message locally only, from senderUserId (RECEIVE unless that is the current user). */
    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        answer(callback, store(Message.obtain(targetId, type, content), senderUserId), RongIMClient.ErrorCode.NOT_CONNECTED);
    }

    /**
     * @param senderUserId null for the current user
     * @return the stored message, or null when no user is connected
     */
    private synchronized Message store(final Message message, String senderUserId) {
        if (currentUserId == null) {
            return null;
        }
        message.setSenderUserId(senderUserId != null ? senderUserId : currentUserId);
        boolean received = !currentUserId.equals(message.getSenderUserId());
        message.setMessageDirection(received ? Message.MessageDirection.RECEIVE : Message.MessageDirection.SEND);
        // Ids come from a counter held in this instance, so the next init starts them again at 1
        // with an empty store; the real SDK keeps messages and their ids in a local database that
        // outlives the process.
        message.setMessageId(++lastMessageId);
        message.setSentTime(System.currentTimeMillis());
        Conv conv = conv(message.getConversationType(), message.getTargetId());
        if (conv == null) {
            conv = new Conv(message.getConversationType(), message.getTargetId());
            conversations.put(key(conv.type, conv.targetId), conv);
        }
        conv.messages.add(message);
        if (received) {
            conv.unread++;
            final RongIMClient.OnReceiveMessageListener listener = receiveListener;
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The left count is always 0 here, since each message arrives alone; the
                        // real SDK passes how many messages of the same batch are still to follow.
                        listener.onReceived(message, 0);
                    }
                });
            }
        }
        changed();
        return message;
    }

    /** Redraws the live message lists. */
    private void changed() {
        post(new Runnable() {
            @Override
            public void run() {
                for (MessageListAdapter adapter : new ArrayList<>(adapters)) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    private Conv conv(Conversation.ConversationType type, String targetId) {
        return conversations.get(key(type, targetId));
    }

    /** Conversations of the given types (all when none given): pinned first, then the latest first. */
    public synchronized List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conv> convs = new ArrayList<>();
        for (Conv conv : conversations.values()) {
            if (types.length == 0 || Arrays.asList(types).contains(conv.type)) {
                convs.add(conv);
            }
        }
        Collections.sort(convs, (a, b) -> a.top != b.top ? (a.top ? -1 : 1) : Integer.compare(lastId(b), lastId(a)));
        List<Conversation> list = new ArrayList<>();
        for (Conv conv : convs) {
            list.add(new Conversation(conv.type, conv.targetId, conv.latest()));
        }
        return list;
    }

    private static int lastId(Conv conv) {
        return conv.latest() == null ? 0 : conv.latest().getMessageId();
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        answer(callback, getConversationList(), null);
    }

    /** @return the conversation, or null when there is none */
    public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        Conv conv = conv(type, targetId);
        return conv == null ? null : new Conversation(type, targetId, conv.latest());
    }

    /** The latest count messages of a conversation, newest first. */
    public synchronized List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        List<Message> list = messagesOf(type, targetId);
        Collections.reverse(list);
        return list.size() > count ? new ArrayList<>(list.subList(0, count)) : list;
    }

    /** All messages of a conversation, oldest first. */
    synchronized List<Message> messagesOf(Conversation.ConversationType type, String targetId) {
        Conv conv = conv(type, targetId);
        return conv == null ? new ArrayList<Message>() : new ArrayList<>(conv.messages);
    }

    public void getUnreadCount(Conversation.ConversationType[] types, RongIMClient.ResultCallback<Integer> callback) {
        int count = 0;
        synchronized (this) {
            for (Conv conv : conversations.values()) {
                if (Arrays.asList(types).contains(conv.type)) {
                    count += conv.unread;
                }
            }
        }
        answer(callback, count, null);
    }

    public synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Conv conv = conv(type, targetId);
        return conv == null ? 0 : conv.unread;
    }

    synchronized void clearUnread(Conversation.ConversationType type, String targetId) {
        Conv conv = conv(type, targetId);
        if (conv != null) {
            conv.unread = 0;
        }
    }

    public synchronized void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop) {
        Conv conv = conv(type, targetId);
        if (conv != null) {
            conv.top = isTop;
        }
    }

    public void deleteMessages(int[] messageIds) {
        Set<Integer> ids = new HashSet<>();
        for (int id : messageIds) {
            ids.add(id);
        }
        synchronized (this) {
            for (Conv conv : conversations.values()) {
                Iterator<Message> it = conv.messages.iterator();
                while (it.hasNext()) {
                    if (ids.contains(it.next().getMessageId())) {
                        it.remove();
                    }
                }
            }
        }
        changed();
    }

    /** Removes the conversation with its messages; onSuccess(false) when there was none. */
    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            removed = conversations.remove(key(type, targetId)) != null;
        }
        changed();
        answer(callback, removed, null);
    }

    /** Removes every conversation of the given types, with their messages. */
    public void clearConversations(Conversation.ConversationType... types) {
        synchronized (this) {
            Iterator<Conv> it = conversations.values().iterator();
            while (it.hasNext()) {
                if (Arrays.asList(types).contains(it.next().type)) {
                    it.remove();
                }
            }
        }
        changed();
    }

    public void getDiscussion(String discussionId, RongIMClient.ResultCallback<Discussion> callback) {
        Discussion discussion;
        synchronized (this) {
            discussion = discussions.get(discussionId);
        }
        answer(callback, discussion, RongIMClient.ErrorCode.NOT_FOUND);
    }

    /** Creates a discussion of the current user (its creator, added to the members) and opens it. */
    public void createDiscussionChat(Context context, List<String> userIds, String title) {
        Discussion discussion;
        synchronized (this) {
            if (currentUserId == null) {
                return;
            }
            List<String> members = new ArrayList<>(userIds);
            if (!members.contains(currentUserId)) {
                members.add(currentUserId);
            }
            discussion = new Discussion("discussion-" + ++lastDiscussionId, title, currentUserId, members);
            discussions.put(discussion.getId(), discussion);
        }
        startDiscussionChat(context, discussion.getId(), title);
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    synchronized UserInfo cachedUserInfo(String userId) {
        return userInfoCache.get(userId);
    }

    /** A user's info as the chat shows it, through the cache and the provider. */
    UserInfo userInfoOf(String userId) {
        UserInfoProvider provider = userInfoProvider;
        if (provider != null && !cacheUserInfo) {
            return provider.getUserInfo(userId);
        }
        UserInfo info = cachedUserInfo(userId);
        if (info == null && provider != null) {
            info = provider.getUserInfo(userId);
            refreshUserInfoCache(info);
        }
        return info;
    }

    /** The provider registered for the content's class (or a superclass), or null. */
    IContainerItemProvider.MessageProvider providerOf(MessageContent content) {
        for (Class<?> c = content.getClass(); c != null; c = c.getSuperclass()) {
            IContainerItemProvider.MessageProvider provider = templates.get(c);
            if (provider != null) {
                return provider;
            }
        }
        return null;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startDiscussionChat(Context context, String discussionId, String title) {
        startConversation(context, Conversation.ConversationType.DISCUSSION, discussionId, title);
    }

    /** Opens rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=&lt;id&gt;&amp;title=&lt;title&gt; (ACTION_VIEW). */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static <T> void answer(final RongIMClient.ResultCallback<T> callback, final T result,
                                   final RongIMClient.ErrorCode error) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
