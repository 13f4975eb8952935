// Stand-in for the IM SDK (io.rong): the rows of a ConversationFragment, drawn by the registered providers.
package io.rong.imkit;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * One row per message, oldest first. A row is the provider's view, with the sender's name as the
 * portrait beside it (left when received, right when sent) unless the ProviderTag centres it
 * without portrait. Taps go to the ConversationBehaviorListener first, then to the provider.
 * notifyDataSetChanged reloads the conversation from the store.
 */
public class MessageListAdapter extends BaseAdapter {
    private final Fragment fragment;
    private final Conversation.ConversationType type;
    private final String targetId;
    private List<Message> messages = new ArrayList<>();

    public MessageListAdapter(Fragment fragment, Conversation.ConversationType type, String targetId) {
        this.fragment = fragment;
        this.type = type;
        this.targetId = targetId;
        RongIM.getInstance().adapters.add(this);
        messages = RongIM.getInstance().messagesOf(type, targetId);
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloading from the store and clearing the unread count happen only in this stub; the
        // real kit's adapter just redraws the messages it already holds.
        messages = RongIM.getInstance().messagesOf(type, targetId);
        if (fragment.isResumed()) {
            RongIM.getInstance().clearUnread(type, targetId);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessageId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final Message message = messages.get(position);
        final IContainerItemProvider.MessageProvider provider = RongIM.getInstance().providerOf(message.getContent());
        // A message with no registered provider gets an empty view here, while the real kit draws
        // it with its unknown-message provider.
        if (provider == null) {
            return new View(context);
        }
        final UIMessage uiMessage = UIMessage.obtain(message);
        LinearLayout row = new LinearLayout(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        final View view = provider.newView(context, row);
        provider.bindView(view, position, message.getContent(), uiMessage);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().behaviorListener;
                if (listener == null || !listener.onMessageClick(context, view, message)) {
                    provider.onItemClick(view, position, message.getContent(), uiMessage);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().behaviorListener;
                if (listener == null || !listener.onMessageLongClick(context, view, message)) {
                    provider.onItemLongClick(view, position, message.getContent(), uiMessage);
                }
                return true;
            }
        });

        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
        if (tag.centerInHorizontal() || !tag.showPortrait()) {
            row.setGravity(tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL : sent ? Gravity.END : Gravity.START);
            row.addView(view);
            return row;
        }
        row.setGravity(sent ? Gravity.END : Gravity.START);
        UserInfo info = RongIM.getInstance().userInfoOf(message.getSenderUserId());
        final UserInfo user = info != null ? info : new UserInfo(message.getSenderUserId(), null, null);
        TextView portrait = new TextView(context);
        portrait.setText(user.getName());
        portrait.setPadding(pad, pad, pad, pad);
        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().behaviorListener;
                if (listener != null) {
                    listener.onUserPortraitClick(context, type, user);
                }
            }
        });
        portrait.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().behaviorListener;
                return listener != null && listener.onUserPortraitLongClick(context, type, user);
            }
        });
        if (sent) {
            row.addView(view);
            row.addView(portrait);
        } else {
            row.addView(portrait);
            row.addView(view);
        }
        return row;
    }
}
