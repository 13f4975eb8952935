/*
 * Binds comment beans into list rows and routes taps on a row's portrait, praise area and reply
 * button, and long presses on the row, to a CommentAction set by the host. addItem and deleteItem
 * change the list returned by getData() and then refresh the whole list. fillView runs for each
 * row: it sets the texts, toggles the reply-level views, and attaches fresh listeners that capture
 * that row's bean.
 */
package com.obritor.carddetail.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.base.StringUtils;
import com.obritor.bean.PingLunBean;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.ui.widget.CircularImage;

public class CommentAdapter extends ViewHolderAdapter<PingLunBean> {
    /**
     * May be null; each listener reads it at tap time, so an action set after rows are bound still
     * takes effect.
     */
    private CommentAction mAction;

    public interface CommentAction {
        void onPortraitClick(PingLunBean lunBean);
        void onPraiseClick(PingLunBean lunBean);

        void onReplyClick(PingLunBean lunBean);
        /**
         * Its return value becomes the long-click result, so returning true consumes the press.
         */
        boolean onDelete(PingLunBean lunBean);
    }

    public CommentAdapter(Context mContext, int mItemLayoutId) {
        super(mContext, mItemLayoutId);
    }

    public void setCommentAction(CommentAction action) {
        mAction = action;
    }

    public void addItem(final PingLunBean mItem) {
        getData().add(mItem);
        notifyDataSetChanged();
    }

    public void deleteItem(final PingLunBean mItem) {
        // remove drops the first element equal to mItem, so the bean's equals decides which one
        // goes; a bean not in the list changes nothing but still triggers a refresh.
        getData().remove(mItem);
        notifyDataSetChanged();
    }

    @Override
    public void fillView(ViewHodler holder, final PingLunBean mItem, int position) {
        ImageView view = (ImageView) holder.getView(R.id.iv_dianzan);


        CircularImage head_img = (CircularImage) holder.getView(R.id.head_img);
        GlideHelper.displayHeadImage(getContext(), mItem.getHead_img(), head_img);
        //昵称
        holder.setText(R.id.nickname, mItem.nickname);
        //评论内容
        holder.setText(R.id.content, StringUtils.matchUrlAddPre(mItem.content, " "));
        //时间
        holder.setText(R.id.add_time, mItem.add_time);
        holder.setText(R.id.digg_count, mItem.digg_count);

        //根据首层回复 或 子层回复来决定显示布局样式
        if ("0".equals(mItem.storey)) {
            holder.setVisibility(R.id.kl, View.GONE);
            holder.setVisibility(R.id.tonickname, View.GONE);
        } else {
            holder.setVisibility(R.id.kl, View.VISIBLE);
            holder.setVisibility(R.id.tonickname, View.VISIBLE);
            //显示子层回复昵称
            holder.setText(R.id.tonickname, mItem.tid_name + ":");
        }

        // Hides the reply button on the logged-in user's own comments; uid must be non-null here.
        // Both branches set visibility explicitly so a row view reused for another comment does
        // not keep the previous state.
        if (mItem.uid.equals(Config.getLoginInfo().getId())) {
            holder.setVisibility(R.id.add_huifu, View.GONE);
        } else {
            holder.setVisibility(R.id.add_huifu, View.VISIBLE);
        }


        //头像点击
        holder.getView(R.id.head_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAction != null) mAction.onPortraitClick(mItem);
            }
        });

        //点赞
        holder.getView(R.id.ll_dianzan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAction != null) {
                    mAction.onPraiseClick(mItem);
                }
            }
        });

        //回复
        holder.getView(R.id.add_huifu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAction != null) {
                    mAction.onReplyClick(mItem);
                }
            }
        });

        // A long press anywhere on the row; without an action set it returns false, so the press
        // is not consumed.
        holder.getmConvertView().setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mAction != null) {
                    return mAction.onDelete(mItem);
                }
                return false;
            }
        });
    }

}
