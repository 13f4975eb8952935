/*
 * Renders image messages in a rounded image view and, on tap, opens a viewer that pages through
 * the conversation's recent images. bindView uses the local file for sent messages and the
 * thumbnail for received ones, and sets the view's setRect flag by direction. onItemClick builds
 * the viewer's path list from the latest 50 messages with getImagePath, the same rule used to find
 * the tapped image's index, so the two must stay in step.
 */
package com.obritor.conversation.custommsgprivoder;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obritor.base.GlideHelper;
import com.obritor.base.StringUtils;
import com.obritor.dogfood.R;
import com.obritor.support.uibase.ShowImg;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.RoundedImageViewBigLeft;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ProviderTag(messageContent = ImageMessage.class, showSummaryWithName = false)
public class CustomizeMessageProvider extends ImageMessageItemProvider {

    @Override
    public View newView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customize_message, null);

        ViewHolder holder = new ViewHolder();

        holder.message = (RoundedImageViewBigLeft) view.findViewById(R.id.iv1);
        holder.ll = view.findViewById(R.id.ll);
        view.setTag(holder);
        return view;
    }

    class ViewHolder {
        View ll;
        RoundedImageViewBigLeft message;
    }

    @Override
    public void bindView(View v, int position, ImageMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();

        Uri path = null;
        // A sent image loads from its local URI and a received one from its thumbnail URI.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.message.setRect(false);
            path = content.getLocalUri();
        } else {
            holder.message.setRect(true);
            path = content.getThumUri();
        }
        Context context = holder.message.getContext();
        // The width and height limits both come from the x300 dimension in the Rong kit resources.
        GlideHelper.dispalyAutoScale(context, StringUtils.toString(path), holder.message, context.getResources().getDimensionPixelSize(io.rong.imkit.R.dimen.x300), context.getResources().getDimensionPixelSize(io.rong.imkit.R.dimen.x300));


    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        return new SpannableString("[图片]");
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage uiMessage) {
        ShowImg img = new ShowImg(view.getContext());
        img.setOnShouCangListener(new ShowImg.OnShouCangListener() {
            @Override
            public void onshoucang() {
                UiUtils.shortM("收藏了该图片");
            }
        });


        String path = getImagePath(uiMessage.getMessage(), content);
        // Only the 50 latest messages are scanned, so a tapped image older than that is not in the
        // list.
        List<io.rong.imlib.model.Message> latestMessages = RongIM.getInstance().getLatestMessages(uiMessage.getConversationType(), uiMessage.getTargetId(), 50);

        List<String> imgPaths = new ArrayList<>();

        for (io.rong.imlib.model.Message message : latestMessages) {
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof ImageMessage)
                imgPaths.add(getImagePath(message, ((ImageMessage) messageContent)));
        }

        // Reverses the order the SDK returned before handing the list to the viewer.
        Collections.reverse(imgPaths);

        // indexOf returns the first equal path, so duplicate paths resolve to the earliest one; a
        // tapped image outside the scanned 50 gives -1.
        img.setArgment(imgPaths, imgPaths.indexOf(path));
        img.show();
    }

    private String getImagePath(io.rong.imlib.model.Message message, ImageMessage content) {
        // A sent message yields its local file path, or "" when there is none; a received one
        // yields the remote URI string, with the thumbnail URI string given to ifNull as the
        // fallback.
        return message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND ? (content.getLocalUri() == null ? "" : content.getLocalUri().getPath()) :
                StringUtils.ifNull(StringUtils.toString(content.getRemoteUri()), StringUtils.toString(content.getThumUri()));
    }

}
