/*
 * Registers as the item provider for voice messages but adds no drawing of its own. newView and
 * onItemClick defer to VoiceMessageItemProvider. bindView is empty, so no message content is
 * written into the view that the base class built.
 */
package com.obritor.conversation.custommsgprivoder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.VoiceMessageItemProvider;
import io.rong.message.VoiceMessage;

@ProviderTag(messageContent = VoiceMessage.class, showSummaryWithName = false)
public class CustomizeAudioMessage extends VoiceMessageItemProvider {

    public CustomizeAudioMessage(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return super.newView(context, parent);
    }

    private class ViewHolder {
        private ImageView right;
        private ImageView left;
        private TextView text;
        private LinearLayout ll;

    }

    @Override
    public void bindView(View v, int position, VoiceMessage content, UIMessage message) {

    }

    @Override
    public void onItemClick(View view, int position, VoiceMessage voiceMessage, UIMessage message) {
        // Tap handling is passed unchanged to the base voice provider.
        super.onItemClick(view, position, voiceMessage, message);

    }
}
