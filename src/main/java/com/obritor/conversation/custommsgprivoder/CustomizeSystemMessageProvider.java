/*
 * Renders a custom centre-aligned message as a single line of system-style text, with no portrait,
 * and supplies its text for the conversation list. newView inflates the row and caches its
 * TextView in a ViewHolder tag, which bindView reads back to fill in the text and enabled state
 * from the message's extra flag and direction.
 */
package com.obritor.conversation.custommsgprivoder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obritor.conversation.custommsg.CustomizeCenterMessage;
import com.obritor.dogfood.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = CustomizeCenterMessage.class,
        centerInHorizontal = true, showPortrait = false, showSummaryWithName = false)
public class CustomizeSystemMessageProvider extends IContainerItemProvider.MessageProvider<CustomizeCenterMessage> {
    /**
     * Holds the row's TextView so bindView can reach it through the view tag without looking it up
     * again.
     */
    class ViewHolder {
        TextView message;
    }
    @Override
    public View newView(Context context, ViewGroup parent) {
        // Inflating with a null parent means the root's own layout parameters from the XML are not
        // applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.item_customize_system_message, null);
        ViewHolder holder = new ViewHolder();
        holder.message = (TextView)view.findViewById(R.id.iv1);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, CustomizeCenterMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Only the yellow extra shows the message's own text with the view enabled; any other
        // extra, including null, shows a fixed text with the view disabled.
        if(TextUtils.equals(content.getExtra(), CustomizeCenterMessage.EXTRA_YELLOW)) {
            holder.message.setEnabled(true);
            holder.message.setText(content.getContent());
        } else {
            holder.message.setEnabled(false);
            // Received messages and sent messages get two different fixed texts, so each side
            // reads the event from its own point of view.
            if(message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                holder.message.setText("你的狗粮被领取了");
            } else {
                holder.message.setText("你领取了狗粮");
            }
        }
    }

    @Override
    public Spannable getContentSummary(CustomizeCenterMessage customizeCenterMessage) {
        // The summary tests for the gray extra, unlike bindView, so a message whose extra is
        // neither yellow nor gray shows a fixed text in the bubble but its own content in the
        // summary.
        if(TextUtils.equals(customizeCenterMessage.getExtra(), CustomizeCenterMessage.EXTRA_GRAY)) {
            return new SpannableString("狗粮被领取");
        }
        return new SpannableString(customizeCenterMessage.getContent());
    }

    @Override
    public void onItemClick(View view, int position, CustomizeCenterMessage content, UIMessage uiMessage) {
    }

    @Override
    public void onItemLongClick(View view, int position, CustomizeCenterMessage content, UIMessage uiMessage) {
    }
}
