/*
 * Renders the custom dog-food message as a chat bubble and routes taps to a status screen or a
 * claim screen. newView inflates the layout and stores a ViewHolder as the view's tag, which
 * bindView reads back. The bubble background depends on the message direction, while the label and
 * remark text are the same either way. onItemClick chooses by direction: the sender opens the
 * status screen and the receiver opens the claim screen; in a non-private conversation the
 * receiver also passes the conversation's target id.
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

import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.conversation.custommsg.CustomizeFaGouliangMessage;
import com.obritor.dogfood.R;
import com.obritor.fagouliang.FaGouLiangGetActivity;
import com.obritor.fagouliang.FaGouLiangStatusActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = CustomizeFaGouliangMessage.class, showSummaryWithName = false)
public class CustomizeFaGouliangMessageProvider extends IContainerItemProvider.MessageProvider<CustomizeFaGouliangMessage> {

    @Override
    public View newView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fagouliang_customize_message, null);

        ViewHolder holder = new ViewHolder();

        holder.tv = (TextView) view.findViewById(R.id.tv);
        holder.ll = view.findViewById(R.id.ll);
        holder.extra = (TextView) view.findViewById(R.id.txtRemark);
        // bindView casts this tag back to ViewHolder, so the tag must remain this holder.
        view.setTag(holder);
        return view;
    }

    class ViewHolder {
        View ll;
        TextView tv;
        TextView extra;
    }

    @Override
    public void bindView(View v, int position, CustomizeFaGouliangMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();

        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.ll.setBackgroundResource(R.drawable.fagouliangbg);
            holder.tv.setText("领取狗粮");
            holder.extra.setText(StringUtils.ifNull(content.getExtra(), "让美好从接受狗粮开始"));
        } else {
            holder.ll.setBackgroundResource(R.drawable.shougouliangbg);
            holder.tv.setText("领取狗粮");
            holder.extra.setText(StringUtils.ifNull(content.getExtra(), "让美好从接受狗粮开始"));
        }


    }

    @Override
    public Spannable getContentSummary(CustomizeFaGouliangMessage data) {
        // TextUtils.equals handles null without throwing; a content of "DOGFOOD" gives the fixed
        // claimed text, and anything else is shown as the raw content.
        return new SpannableString(TextUtils.equals("DOGFOOD", data.getContent()) ? "狗粮已领取" : data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, CustomizeFaGouliangMessage content, UIMessage message) {

        boolean isAnno = true;
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {

            // isAnno is true for every conversation type except PRIVATE.
            isAnno = (message.getConversationType() != Conversation.ConversationType.PRIVATE);
            String senderId = message.getSenderUserId();
            // The screen is started from the application instance rather than from the view's
            // context.
            FaGouLiangStatusActivity.launchMe(MyApplication.getInstance(), content.getId(), content.getContent(), content.getExtra(), isAnno, senderId);
        } else {

            isAnno = (message.getConversationType() != Conversation.ConversationType.PRIVATE);
            String senderId = message.getSenderUserId();
            // Only this non-private branch passes getTargetId() as the extra discussion id.
            if (isAnno) {
                String discussId = message.getTargetId();
                FaGouLiangGetActivity.launchMe(MyApplication.getInstance(), content.getId(), content.getContent(), content.getExtra(), isAnno, senderId, discussId);
            } else
                FaGouLiangGetActivity.launchMe(MyApplication.getInstance(), content.getId(), content.getContent(), content.getExtra(), isAnno, senderId);
        }

    }


    @Override
    public void onItemLongClick(View view, int position, CustomizeFaGouliangMessage content, UIMessage message) {

    }


}
