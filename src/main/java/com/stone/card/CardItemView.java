/*
 * A single card's view. The constructor inflates the card layout into the view and keeps its child
 * views, and fillData shows one data item in them. With images, the first image is loaded through
 * GlideHelper and the text sits at the bottom over a background. Without images, the image is
 * hidden and the text is centered. Below that, the card shows the poster's nickname, a summary
 * built from gender, age, constellation and distance, and the like and comment counts.
 */
package com.stone.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.GlideHelper;
import com.obritor.dogfood.R;

/**
 * 首页卡片: 第一张图、内容、发布人信息和赞/评论数
 */
public class CardItemView extends FrameLayout {
    private ImageView imageView;
    private TextView contentView;
    private TextView picNumView;
    private TextView userNameView;
    private TextView userInfoView;
    private TextView likeView;
    private TextView commentView;

    public CardItemView(Context context) {
        this(context, null);
    }

    public CardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.card_item, this);
        imageView = (ImageView) findViewById(R.id.card_image_view);
        contentView = (TextView) findViewById(R.id.card_content);
        picNumView = (TextView) findViewById(R.id.card_pic_num);
        userNameView = (TextView) findViewById(R.id.card_user_name);
        userInfoView = (TextView) findViewById(R.id.card_user_info);
        likeView = (TextView) findViewById(R.id.card_like);
        commentView = (TextView) findViewById(R.id.card_comment);
    }

    public void fillData(CardDataItem itemData) {
        // A null image list counts as zero images.
        int imageCount = itemData.data == null ? 0 : itemData.data.size();
        boolean hasImage = imageCount > 0;
        if (hasImage) {
            imageView.setVisibility(View.VISIBLE);
            GlideHelper.display(getContext(), itemData.data.get(0).savepath, imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // The count label is shown only for two or more images; 3 images give the text 共3张.
        picNumView.setVisibility(imageCount > 1 ? View.VISIBLE : View.GONE);
        picNumView.setText(String.format("共%d张", imageCount));
        // 没有图片时文字居中显示
        ((LayoutParams) contentView.getLayoutParams()).gravity = hasImage ? Gravity.BOTTOM : Gravity.CENTER;
        // The background is set only when there is an image and is cleared to 0 otherwise.
        contentView.setBackgroundColor(hasImage ? 0x99ffffff : 0);
        contentView.setText(itemData.content);
        contentView.setVisibility(TextUtils.isEmpty(itemData.content) ? View.GONE : View.VISIBLE);
        // The gravity was changed on the existing layout params object, so a layout pass must be
        // requested for it to take effect.
        contentView.requestLayout();

        userNameView.setText(itemData.nickname);
        StringBuilder info = new StringBuilder();
        // Any non-empty gender other than "1" shows the second label.
        if (!TextUtils.isEmpty(itemData.gender)) {
            info.append("1".equals(itemData.gender) ? "男" : "女").append("  ");
        }
        if (!TextUtils.isEmpty(itemData.age)) {
            info.append(itemData.age).append("岁  ");
        }
        if (!TextUtils.isEmpty(itemData.constellation)) {
            info.append(itemData.constellation).append("  ");
        }
        if (!TextUtils.isEmpty(itemData.distance)) {
            info.append(itemData.distance);
        }
        // Each part ends with spaces as a separator, and trim removes the trailing ones: an item
        // with only age 3 gives "3岁".
        userInfoView.setText(info.toString().trim());
        // An empty or null count is shown as 0.
        likeView.setText("赞 " + (TextUtils.isEmpty(itemData.digg_count) ? "0" : itemData.digg_count));
        commentView.setText("评论 " + (TextUtils.isEmpty(itemData.comment_count) ? "0" : itemData.comment_count));
    }
}
