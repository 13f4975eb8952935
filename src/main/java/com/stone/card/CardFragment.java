/*
 * A swipeable card screen that loads feed cards into a CardSlidePanel and turns swipes and button
 * taps into requests. Each swipe posts a left or right action for the top card. When fewer than
 * five cards remain, it asks for the next batch. Both load paths use request code 1, so
 * nofityUpdate refills the panel the same way for each. Every action on the current card first
 * passes requestDataIfNoneSelection, which reloads instead when no card is selected. Reporting
 * keeps feed_id and uid in fields between the tap and the chosen reason.
 */
package com.stone.card;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.DogfeedGetAnimWindow;
import com.obritor.bean.JuBao;
import com.obritor.carddetail.CardDetailActivity;
import com.obritor.conversation.utils.ChatUtils;
import com.obritor.dogfood.R;
import com.obritor.geren.ApiHelp;
import com.obritor.geren.IntentConfig;
import com.obritor.home.ToastUtils;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingFragment;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.AutoSize;
import com.obritor.ui.nav.GuideBinder;
import com.obritor.ui.nav.UserGuide;
import com.google.gson.reflect.TypeToken;

import java.util.List;

@SuppressLint({"HandlerLeak", "NewApi", "InflateParams"})
public class CardFragment extends PagingFragment {
    private CardSlidePanel slidePanel;
    private CardSlidePanel.CardSwitchListener cardSwitchListener;
    
    // These are the card id and author id caught on a report tap. They are read back when the user
    // picks a reason in case 3's listener.
    String uid;
    String feed_id;
    private Dialog createDialog;
    // The report reasons stay null until the first fetch; later report taps reuse this list
    // without a request.
    List<JuBao> juBaos;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This null-parent inflate is why InflateParams lint is suppressed at class level.
        View rootView = inflater.inflate(R.layout.card_layout, null);
        initView(rootView);
        return rootView;
    }
    
    private void getDogFeed(String feedId, String tid, String feedType) {
        ApiHelp.getDogfeed(this, feedId, tid, feedType);
    }
    
    private void initView(final View rootView) {
        slidePanel = (CardSlidePanel) rootView.findViewById(R.id.image_slide_panel);
        cardSwitchListener = new CardSlidePanel.CardSwitchListener() {
            @Override
            public void onShow(int index) {
            }
            
            @Override
            public void onFourthClick(View v) {
                performDogFeedClick();
            }
            
            @Override
            public void onLoading() {
                // Null is passed instead of a card, so this takes the reload path whenever
                // EmptyDeal treats null as empty.
                requestDataIfNoneSelection(null);
            }
            
            @Override
            public void onCardVanish(int index, int type) {
                // Only type 0 counts as a left swipe; any other value, such as 1, posts the right
                // action (code 6), which may start the dog-feed animation.
                if (type == 0)
                    performSlideLeft();
                else
                    performSlideRight();
                // Once a vanish leaves four cards, for example, the next batch is fetched from
                // HOME_AFTER, and its code-1 reply goes to fillData.
                if (slidePanel.getDataList().size() < 5)
                    prepareDataListAft();
            }
            
            @Override
            public void onItemClick(View cardImageView, int index) {
                CardDataItem selectItem = slidePanel.getCurrentSelection();
                // The detail screen opens only when a card is selected; otherwise the check has
                // already started a reload.
                if (!requestDataIfNoneSelection(selectItem))
                    navToDetail(selectItem);
            }
        };
        slidePanel.setCardSwitchListener(cardSwitchListener);
        slidePanel.setCardBottomListener(new CardSlidePanel.CardBottomListener() {
            @Override
            public void onClickXiaoXi(int index) {
                CardDataItem currentSelection = slidePanel.getCurrentSelection();
                if (!requestDataIfNoneSelection(currentSelection)) {
                    // This path flags from_home_pinglun, while navToDetail sends "from" with the
                    // class name instead.
                    Intent intent = new Intent(that, CardDetailActivity.class);
                    intent.putExtra("from_home_pinglun", "1");
                    intent.putExtra("fid", currentSelection.id);
                    intent.putExtra("uid", currentSelection.uid);
                    startActivity(intent);
                }
                
            }
            
            @Override
            public void onClickPingLun(int index) {
                CardDataItem currentSelection = slidePanel.getCurrentSelection();
                if (!requestDataIfNoneSelection(currentSelection)) {
                    ChatUtils.startChat(that, currentSelection.uid, currentSelection.nickname);
                }
            }
            
            @Override
            public void onClickJuBao(int index) {
                CardDataItem currentSelection = slidePanel.getCurrentSelection();
                if (!requestDataIfNoneSelection(currentSelection)) {
                    // Merchants collect the author (reply code 240) instead of reporting the card.
                    if (Config.getLoginInfo().isMerchant())
                        ApiHelp.collectUser(CardFragment.this, currentSelection.uid, 240);
                    else {
                        feed_id = currentSelection.id;
                        uid = currentSelection.uid;
                        // The first report tap fetches reasons as code 3. Later taps wrap the
                        // cache in a fresh BaseBean and call nofityUpdate(3) directly, so both
                        // share one display branch, and super.nofityUpdate also sees the synthetic
                        // bean.
                        if (juBaos == null) {
                            UiUtils.showLoadDialog(that, "加载中..");
                            CardApiHelp.getonJubao(CardFragment.this);
                        } else {
                            BaseBean baseBean = new BaseBean();
                            baseBean.data = juBaos;
                            nofityUpdate(3, baseBean);
                            
                        }
                    }
                }
                
                
            }
            
            @Override
            public void onClickDianZan(int index) {
                CardDataItem currentSelection = slidePanel.getCurrentSelection();
                if (!requestDataIfNoneSelection(currentSelection)) {
                    // A card counts as the user's own when its author uid matches the logged-in
                    // id; such cards get a toast instead of a like.
                    if (TextUtils.equals(currentSelection.uid, Config.getLoginInfo().id)) {
                        ToastUtils.toastShort("不能给自己点赞哦");
                        
                    } else {
                        // The like request is sent first, then the panel is swiped right.
                        CardApiHelp.getonDianzan(CardFragment.this, currentSelection.id);
                        slidePanel.testSlideRight();
                    }
                }
                
            }
            
            @Override
            public void onClickGouzi(int index) {
                
                
            }
        });
        
        prepareDataList();
        
        // CONFIG_FIRST defaults to "0". It is set to "1" before the guide is built, so the guide
        // shows only once even if building it throws.
        String configFirst = Config.getConfigInfo(getContext(), "CONFIG_FIRST", "0");
        if (TextUtils.equals(configFirst, "0")) {
            Config.putConfigInfo(getContext(), "CONFIG_FIRST", "1");
            initFirstUsingGuide(rootView);
        }
    }
    
    private void initFirstUsingGuide(View rootView) {
        int width = getResources().getDisplayMetrics().widthPixels;
        // The guide overlays the activity's navContainer, so the hosting activity must have that
        // view.
        userGuide = new UserGuide(getContext(), (FrameLayout) getActivity().findViewById(R.id.navContainer));
        userGuide.setUserGuideListener(mUserGuideListener);
        // All steps must be added before next() shows the first one.
        addGuideViews(rootView, width);
        userGuide.next();
    }
    
    UserGuide userGuide;
    
    private void addGuideViews(View rootView, int width) {
        // Each guide image is sized 1080 by 1080 in the 1080 by 1920 design space that AutoSize
        // scales from.
        AutoSize autoSize = AutoSize.setSize(getActivity(), true, 1080, 1920);
        List<CardItemView> viewList = slidePanel.getViewList();
        View view;
        // The first step falls back to the whole panel when no card view exists yet, as when the
        // async first load has not filled it.
        if (viewList != null && !viewList.isEmpty()) {
            view = viewList.get(0);
        } else {
            view = slidePanel;
        }
        // The steps run in order: card, layout5, message button, layout3, layout2. Only the first
        // uses shadow type 0.
        userGuide.add(GuideBinder.build().bind(view)
                .img(R.drawable.nav_1)
                .size(autoSize.getDisplayWidthValue(1080), autoSize.getDisplayWidthValue(1080)).shadowType(0));
        userGuide.add(GuideBinder.build().bind(getActivity().findViewById(R.id.layout5))
                .img(R.drawable.nav_2)
                .size(autoSize.getDisplayWidthValue(1080), autoSize.getDisplayWidthValue(1080)).shadowType(3));
        userGuide.add(GuideBinder.build().bind(rootView.findViewById(R.id.card_xiaoxi_btn))
                .img(R.drawable.nav_3)
                .size(autoSize.getDisplayWidthValue(1080), autoSize.getDisplayWidthValue(1080)).shadowType(3));
        userGuide.add(GuideBinder.build().bind(getActivity().findViewById(R.id.layout3))
                .img(R.drawable.nav_4)
                .size(autoSize.getDisplayWidthValue(1080),
                        autoSize.getDisplayWidthValue(1080)).shadowType(3));
        userGuide.add(GuideBinder.build().bind(getActivity().findViewById(R.id.layout2))
                .img(R.drawable.nav_5)
                .size(autoSize.getDisplayWidthValue(1080), autoSize.getDisplayWidthValue(1080)).shadowType(3));
    }
    
    private UserGuide.UserGuideListener mUserGuideListener = new UserGuide.UserGuideListener() {
        @Override
        public void onStep(int step) {
        }
        
        @Override
        public void onBoundViewTouched(View view, PointF screenPoint, PointF viewPoint) {
            // A touch on the bound view or on the background both advance the guide.
            userGuide.next();
        }
        
        @Override
        public void onEnd() {
        }
        
        @Override
        public void onBackgroundTouched() {
            userGuide.next();
        }
    };
    
    protected void performDogFeedClick() {
        CardDataItem currentSelection = slidePanel.getCurrentSelection();
        if (!requestDataIfNoneSelection(currentSelection)) {
            // The dog-feed request is posted, and the detail screen opens at once without waiting
            // for its reply.
            getDogFeed(currentSelection.id, currentSelection.uid, currentSelection.type);
            navToDetail(currentSelection);
        }
    }
    
    // The PagingFragment list hooks do nothing here; paging is driven by the panel's onLoading and
    // onCardVanish.
    @Override
    public void loadData(int page) {
        
    }
    
    @Override
    public BaseAdapter getAdapter(List mData) {
        return null;
    }
    
    @Override
    public void initView() {
        
    }
    
    private void prepareDataList() {
        UiUtils.showLoadDialog(that, "加载中..");
        CardApiHelp.prepareDataList(this);
    }
    
    private void prepareDataListAft() {
        // The next batch is posted with the lng/lat stored in Config, and next_feed_list goes out
        // as Integer 1, whereas the swipe requests send the string "0".
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.HOME_AFTER);
        action.put("n_longitude", Config.getData("lng"));
        action.put("n_latitude", Config.getData("lat"));
        action.put("next_feed_list", Integer.valueOf(1));
        // This shares code 1 with prepareDataList, so both replies end in slidePanel.fillData.
        action.setRequestCode(1);
        action.setTypeToken(new TypeToken<CardDataItemHelp>() {
        });
        requestAsynPost(action);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // Status 1 means the card list is filled in; any other status only shows the
                // server message.
                if (bean.status == 1) {
                    CardDataItemHelp mess = bean.Data();
                    List<CardDataItem> datachild = mess.list;
                    slidePanel.fillData(datachild);
                } else UiUtils.shortM(bean.msg);
                break;
            // This is the reply to performSlideRight. When info.is_receive is "1", the animation
            // window is shown with 50 and 15. Null data returns early and skips
            // super.nofityUpdate.
            case 6:
                CardDataItemHelp mess = bean.Data();
                if (mess != null) {

                    if ("1".equals(mess.info.is_receive))
                        new DogfeedGetAnimWindow(getActivity()).show(50, 15);
                } else {
                    return;
                }
                break;
            // The reasons are cached and shown, and the chosen one is posted with the feed_id and
            // uid stored at tap time.
            case 3:
                IntentConfig config = new IntentConfig();
                juBaos = bean.Data();
                config.Jubao(that, juBaos);
                config.setOnClickMyListenerOk(new IntentConfig.OnClickMyListenerOk() {
                    @Override
                    public void OnClick(IntentConfig intentConfig, List<JuBao> jb, int position) {
                        CardApiHelp.setonJubao(CardFragment.this, jb.get(position).content, feed_id, uid);
                    }
                });
                break;
            case 4:
                // The top card is removed only on success, but the message is shown either way.
                if (bean.status == 1)
                    slidePanel.removeTopView();
                UiUtils.shortM(bean.msg);
                break;
            case 240:
                if (bean.status == 1)
                    ToastUtils.toastShort("收藏成功");
                else
                    UiUtils.shortM(bean);
                break;
        }
        // Codes without a case here, such as 2 from likes and 5 from left swipes, reach only the
        // super handler.
        super.nofityUpdate(requestCode, bean);
    }
    
    private void performSlideLeft() {
        CardDataItem currentSelection = slidePanel.getCurrentSelection();
        if (!requestDataIfNoneSelection(currentSelection)) {
            NAction action = Config.getUidNAction();
            action.setUrl(ApiInterface.LEFT);
            action.put("now_feed_id", currentSelection.id);
            action.put("tid", currentSelection.uid);
            action.put("n_longitude", Config.getData("lng"));
            action.put("n_latitude", Config.getData("lat"));
            action.put("feed_type", currentSelection.type);
            action.put("next_feed_list", "0");
            // Code 5 has no TypeToken and no case in nofityUpdate.
            action.setRequestCode(5);
            requestAsynPost(action);
        }
    }
    
    private void performSlideRight() {
        CardDataItem currentSelection = slidePanel.getCurrentSelection();
        if (!requestDataIfNoneSelection(currentSelection)) {
            NAction action = Config.getUidNAction();
            action.setUrl(ApiInterface.RIGHT);
            action.put("now_feed_id", currentSelection.id);
            action.put("tid", currentSelection.uid);
            action.put("n_longitude", Config.getData("lng"));
            action.put("n_latitude", Config.getData("lat"));
            action.put("feed_type", currentSelection.type);
            action.put("next_feed_list", "0");
            // Code 6 is parsed as CardDataItemHelp so case 6 can read info.is_receive.
            action.setRequestCode(6);
            action.setTypeToken(new TypeToken<CardDataItemHelp>() {
            });
            requestAsynPost(action);
        }
    }
    
    // It returns true when no card is selected, after showing a message and fetching the next
    // batch; callers then skip their own action.
    private boolean requestDataIfNoneSelection(CardDataItem currentSelection) {
        if (EmptyDeal.isEmpy(currentSelection)) {
            UiUtils.showLoad(that, "哇~~手速太快,数据跟不上了呢");
            prepareDataListAft();
            return true;
        }
        return false;
    }
    
    private void navToDetail(CardDataItem currentSelection) {
        Intent intent = new Intent(that, CardDetailActivity.class);
        intent.putExtra("fid", currentSelection.id);
        intent.putExtra("uid", currentSelection.uid);
        // The class name sent under "from" is what sets this apart from the from_home_pinglun
        // path.
        intent.putExtra("from", CardFragment.class.getName());
        startActivity(intent);
    }
}
