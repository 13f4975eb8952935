/*
 * Draws location messages as a preview image with two text lines and opens a map screen on tap.
 * newView builds the row and tags it with a ViewHolder that bindView reads back. The preview comes
 * from the message's Base64 data when present, and otherwise from its image URI through Glide. The
 * list summary is a fixed location label.
 */
package com.obritor.conversation.custommsgprivoder;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.GlideHelper;
import com.obritor.base.StringUtils;
import com.obritor.dogfood.R;
import com.obritor.map.AmapLookActivity;
import com.obritor.support.utils.UiUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.LocationMessage;

@ProviderTag(messageContent = LocationMessage.class, showSummaryWithName = false)
public class CustomizeLocationMessageProvider extends IContainerItemProvider.MessageProvider<LocationMessage> {

    @Override
    public View newView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customize_location_message, null);

        ViewHolder holder = new ViewHolder();
        holder.message = (ImageView) view.findViewById(R.id.iv1);
        holder.tv1 = (TextView) view.findViewById(R.id.tv1);
        holder.tv2 = (TextView) view.findViewById(R.id.tv2);

        view.setTag(holder);
        return view;
    }

    class ViewHolder {
        ImageView message;
        TextView tv1;
        TextView tv2;
    }

    @Override
    public void bindView(View v, int position, LocationMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Base64 data wins over the URI; a message that has both shows the decoded bitmap, and the
        // URI is never loaded.
        if (!StringUtils.isEmpty(content.getBase64())) {
            holder.message.setImageBitmap(UiUtils.base64ToBitmap(content.getBase64()));
        } else {
            // A null URI becomes an empty string, so Glide is given "" instead of null.
            String imgUri = content.getImgUri() == null ? "" : StringUtils.toString(content.getImgUri());
            GlideHelper.display(holder.message.getContext(), imgUri, holder.message);
        }

        holder.tv1.setText(content.getExtra());
        holder.tv2.setText(content.getPoi());

    }

    @Override
    public Spannable getContentSummary(LocationMessage data) {
        return new SpannableString("[位置]");
    }

    @Override
    public void onItemClick(View view, int position, LocationMessage content, UIMessage message) {
        Intent intent = new Intent(view.getContext(), AmapLookActivity.class);
        // The coordinates travel under the keys "lat" and "lng".
        intent.putExtra("lat", content.getLat());
        intent.putExtra("lng", content.getLng());
        // Started from the view's context, unlike the dog-food provider, which uses the
        // application instance.
        view.getContext().startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position, LocationMessage content, UIMessage message) {

    }


}
