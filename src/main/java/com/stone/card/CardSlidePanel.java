/*
 * A stack of swipeable cards above a bottom bar of action buttons. dataList holds the remaining
 * items, current one first, and viewList holds up to VIEW_COUNT CardItemViews in the same order.
 * bindViews copies the first items into the views and stacks them with growing offset and shrink.
 * A horizontal drag on the top card, or testSlideRight, calls vanish, which animates the card off
 * screen. onVanished then reports the swipe and advances showingIndex, and showNext drops the
 * first item and recycles its view to the bottom.
 */
package com.stone.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.dogfood.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页卡片堆: 最上面一张可左右拖走 (左滑 type 0, 右滑 type 1), 底部一排操作按钮。
 * 卡片数据在 dataList 里, 第一项是当前卡片; 最多 VIEW_COUNT 张卡片 View 循环使用。
 */
public class CardSlidePanel extends ViewGroup {
    /**
     * Also the largest number of CardItemViews ever created, because bindViews stops adding views
     * at this count.
     */
    private static final int VIEW_COUNT = 4;
    private static final int VANISH_TYPE_LEFT = 0;
    private static final int VANISH_TYPE_RIGHT = 1;

    /**
     * Kept in the same order as dataList. The group's child order is the reverse, so
     * viewList.get(0) is drawn last of the cards and appears on top.
     */
    private final List<CardItemView> viewList = new ArrayList<>();
    private final List<CardDataItem> dataList = new ArrayList<>();
    private final View bottomLayout;
    private CardSwitchListener cardSwitchListener;
    private CardBottomListener cardBottomListener;
    /**
     * 已滑走的卡片数, 即当前卡片的序号
     */
    private int showingIndex = 0;
    /**
     * True while a card is flying out. It blocks drags, card clicks and removeTopView until
     * onVanished runs.
     */
    private boolean animating;
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent, so a drag claimed in one continues in the
     * other.
     */
    private boolean dragging;
    private float downX, downY;
    private final int touchSlop;
    private final int cardMargin;
    private final int yOffsetStep;

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Card inset from the panel edges, and the vertical step between stacked cards, both fixed
        // in dp: at density 2 they are 24 px and 16 px.
        cardMargin = (int) (12 * density);
        yOffsetStep = (int) (8 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Added as the first child. Cards are later inserted at index 0, so the bar stays last in
        // child order and is drawn above them.
        bottomLayout = LayoutInflater.from(context).inflate(R.layout.uiw_card_bottom, this, false);
        addView(bottomLayout);
        // For merchant logins the first button gets a different label, but its click still goes to
        // onClickJuBao.
        if (Config.getLoginInfo().isMerchant()) {
            ((TextView) bottomLayout.findViewById(R.id.card_jubao_btn)).setText("收藏");
        }
        OnClickListener bottomClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomClick(v);
            }
        };
        bottomLayout.findViewById(R.id.card_jubao_btn).setOnClickListener(bottomClick);
        bottomLayout.findViewById(R.id.card_xiaoxi_btn).setOnClickListener(bottomClick);
        bottomLayout.findViewById(R.id.card_pinglun_btn).setOnClickListener(bottomClick);
        bottomLayout.findViewById(R.id.card_gouliang_btn).setOnClickListener(bottomClick);
        bottomLayout.findViewById(R.id.card_dianzan_btn).setOnClickListener(bottomClick);
    }

    /**
     * The gouliang button goes to cardSwitchListener.onFourthClick even when no bottom listener is
     * set, while the other four buttons need cardBottomListener. Clicks pass showingIndex, the
     * number of cards swiped so far, not a position in dataList.
     */
    private void onBottomClick(View v) {
        int id = v.getId();
        if (id == R.id.card_gouliang_btn) {
            if (cardSwitchListener != null) {
                cardSwitchListener.onFourthClick(v);
            }
            return;
        }
        if (cardBottomListener == null) {
            return;
        }
        if (id == R.id.card_jubao_btn) {
            cardBottomListener.onClickJuBao(showingIndex);
        } else if (id == R.id.card_xiaoxi_btn) {
            cardBottomListener.onClickXiaoXi(showingIndex);
        } else if (id == R.id.card_pinglun_btn) {
            cardBottomListener.onClickPingLun(showingIndex);
        } else if (id == R.id.card_dianzan_btn) {
            cardBottomListener.onClickDianZan(showingIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The bar is measured first because the card height depends on it.
        measureChild(bottomLayout, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        // Example: a 1080x1600 panel with a 200 px bar at density 2 (margin 24, step 16) gives
        // cards 1032 px wide and 1600-200-48-48 = 1304 px high. The three steps leave room for the
        // lower cards' translationY.
        int cardWidth = Math.max(0, width - 2 * cardMargin);
        int cardHeight = Math.max(0, height - bottomLayout.getMeasuredHeight() - 2 * cardMargin
                - (VIEW_COUNT - 1) * yOffsetStep);
        for (CardItemView view : viewList) {
            view.measure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY));
        }
        // The panel takes the full size it is given, whatever the spec mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        bottomLayout.layout(0, height - bottomLayout.getMeasuredHeight(), r - l, height);
        for (CardItemView view : viewList) {
            // All cards share one rectangle, and the stacking comes only from the translation and
            // scale set by bindViews.
            view.layout(cardMargin, cardMargin, cardMargin + view.getMeasuredWidth(),
                    cardMargin + view.getMeasuredHeight());
            // The pivot is at the bottom center, so scaling keeps a card anchored at its bottom
            // edge and rotation swings around that point.
            view.setPivotX(view.getMeasuredWidth() / 2f);
            view.setPivotY(view.getMeasuredHeight());
        }
    }

    /**
     * 把前 VIEW_COUNT 条数据绑到卡片上; 下面的卡片缩小并下移, 露出底边
     */
    private void bindViews() {
        // Fewer than VIEW_COUNT cards are shown only when little data remains.
        int count = Math.min(VIEW_COUNT, dataList.size());
        while (viewList.size() < count) {
            final CardItemView view = new CardItemView(getContext());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a click on the current top card, made outside an animation, is
                    // reported.
                    if (!animating && !viewList.isEmpty() && v == viewList.get(0) && cardSwitchListener != null) {
                        cardSwitchListener.onItemClick(v, showingIndex);
                    }
                }
            });
            viewList.add(view);
            // Each new view is inserted at child index 0, beneath the views created before it.
            addView(view, 0);
        }
        for (int i = 0; i < viewList.size(); i++) {
            CardItemView view = viewList.get(i);
            if (i < count) {
                view.fillData(dataList.get(i));
                view.setVisibility(View.VISIBLE);
            } else {
                // Views beyond the data are hidden but kept, to be reused when more data arrives.
                view.setVisibility(View.GONE);
            }
            // Resetting the transform also restores the view that just flew out before it is
            // reused at the bottom. Card i moves down i steps and shrinks by 4% per step, so the
            // fourth card (i = 3) is drawn at 0.88 scale, three steps lower.
            view.setTranslationX(0);
            view.setTranslationY(i * yOffsetStep);
            view.setRotation(0);
            view.setScaleX(1 - i * 0.04f);
            view.setScaleY(1 - i * 0.04f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The panel intercepts only a move that started on the top card, passes the touch
                // slop and is mostly horizontal. Taps and vertical moves still reach the cards.
                if (canDrag() && isOnTopCard(downX, downY) && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no data, or while a card is flying out, the touch is declined so it can go
        // elsewhere.
        if (!canDrag()) {
            return false;
        }
        CardItemView top = viewList.get(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // 只接手落在当前卡片上的触摸
                return isOnTopCard(downX, downY);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // By this point the gesture already belongs to this panel, so only the slop is
                // checked, not the direction.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    top.setTranslationX(dx);
                    top.setTranslationY(ev.getY() - downY);
                    // Rotation grows with horizontal travel, so dragging half the panel width
                    // tilts the card by 7.5 degrees. The card also follows vertical movement.
                    top.setRotation(dx / getWidth() * 15);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // On a 1080 px panel, a release more than 270 px to either side flies the card
                    // out in that direction.
                    float moved = top.getTranslationX();
                    // 拖过四分之一宽度就滑走, 否则回到原位
                    if (Math.abs(moved) > getWidth() / 4f) {
                        vanish(moved > 0 ? VANISH_TYPE_RIGHT : VANISH_TYPE_LEFT);
                    } else {
                        // setListener(null) removes any listener left on the view's animator, so
                        // the snap-back cannot trigger onVanished.
                        top.animate().translationX(0).translationY(0).rotation(0).setDuration(200).setListener(null);
                    }
                }
                return true;
        }
        return true;
    }

    private boolean isOnTopCard(float x, float y) {
        CardItemView top = viewList.get(0);
        // Tests against the top card's layout bounds, not its translated position.
        return x >= top.getLeft() && x <= top.getRight() && y >= top.getTop() && y <= top.getBottom();
    }

    private boolean canDrag() {
        return !animating && !dataList.isEmpty() && !viewList.isEmpty();
    }

    /**
     * 当前卡片飞出屏幕, 动画结束后回调 onCardVanish 并显示下一张
     */
    private void vanish(final int type) {
        if (!canDrag()) {
            return;
        }
        animating = true;
        final CardItemView top = viewList.get(0);
        // An absolute target translation of the panel width plus the card width leaves the card
        // entirely past the panel edge.
        float target = (type == VANISH_TYPE_LEFT ? -1 : 1) * (getWidth() + top.getWidth());
        top.animate().translationX(target).rotation(type == VANISH_TYPE_LEFT ? -15 : 15).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared first because a ViewPropertyAnimator listener
                        // stays on the view's animator and would otherwise fire for its later
                        // animations.
                        top.animate().setListener(null);
                        onVanished(type);
                    }
                });
    }

    private void onVanished(int type) {
        // 回调时 getCurrentSelection() 仍是滑走的这张卡片
        if (cardSwitchListener != null) {
            cardSwitchListener.onCardVanish(showingIndex, type);
        }
        animating = false;
        // showingIndex is advanced only after onCardVanish, so that callback and the onShow that
        // follows see consecutive indexes, for example onCardVanish(4) and then onShow(5).
        showingIndex++;
        showNext();
    }

    private void showNext() {
        if (!dataList.isEmpty()) {
            dataList.remove(0);
        }
        // 用过的卡片 View 放到最底下
        CardItemView used = viewList.remove(0);
        // The used view moves to the end of viewList and to child index 0, so it becomes the
        // lowest card before bindViews rebinds all views to the new first items.
        viewList.add(used);
        removeView(used);
        addView(used, 0);
        bindViews();
        if (cardSwitchListener == null) {
            return;
        }
        // When the last item is gone, onLoading fires instead of onShow, and bindViews has already
        // hidden every card.
        if (dataList.isEmpty()) {
            cardSwitchListener.onLoading();
        } else {
            cardSwitchListener.onShow(showingIndex);
        }
    }

    /**
     * 追加一批卡片
     */
    public void fillData(List<CardDataItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // onShow fires here only when the stack was empty, because appending to a non-empty stack
        // leaves the top card unchanged.
        boolean wasEmpty = dataList.isEmpty();
        // Items are appended behind the existing ones, and bindViews shows new items only while
        // fewer than VIEW_COUNT are bound.
        dataList.addAll(list);
        bindViews();
        // Needed because bindViews may have created views that have not been measured yet.
        requestLayout();
        if (wasEmpty && cardSwitchListener != null) {
            cardSwitchListener.onShow(showingIndex);
        }
    }

    /**
     * 模拟一次右滑
     */
    public void testSlideRight() {
        // Goes through the same animation and callbacks as a real right swipe. It does nothing
        // while another card is animating or when the stack is empty.
        vanish(VANISH_TYPE_RIGHT);
    }

    /**
     * 去掉当前卡片, 不回调 onCardVanish
     */
    public void removeTopView() {
        // showingIndex is not advanced here, so the next card is reported through onShow with the
        // same index.
        if (animating || dataList.isEmpty() || viewList.isEmpty()) {
            return;
        }
        showNext();
    }

    public CardDataItem getCurrentSelection() {
        // Returns null when no cards remain.
        return dataList.isEmpty() ? null : dataList.get(0);
    }

    public List<CardDataItem> getDataList() {
        // Returns the list itself, not a copy. Changes made to it are not shown until the next
        // swipe or fillData calls bindViews.
        return dataList;
    }

    public List<CardItemView> getViewList() {
        return viewList;
    }

    public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
        this.cardSwitchListener = cardSwitchListener;
    }

    public void setCardBottomListener(CardBottomListener cardBottomListener) {
        this.cardBottomListener = cardBottomListener;
    }

    public interface CardSwitchListener {
        void onShow(int index);

        void onFourthClick(View v);

        /**
         * 卡片用完了
         */
        void onLoading();

        /**
         * @param type 0 左滑, 1 右滑
         */
        void onCardVanish(int index, int type);

        void onItemClick(View cardView, int index);
    }

    public interface CardBottomListener {
        void onClickXiaoXi(int index);

        void onClickPingLun(int index);

        void onClickJuBao(int index);

        void onClickDianZan(int index);

        void onClickGouzi(int index);
    }
}
