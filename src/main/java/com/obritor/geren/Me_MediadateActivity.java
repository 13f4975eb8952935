/*
 * Shows the profile page of the media account whose member id arrives in the "sid" extra. Every
 * onResume fetches the profile under request code 1. nofityUpdate fills in the header, description
 * and label tags from that response. The bottom action bar offers chat, call, share and a third
 * action. That third action favourites the user under request code 240 when the viewer is a
 * merchant, and otherwise reports them; the list of report reasons is handled under code 3.
 */
package com.obritor.geren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.base.StringUtils;
import com.obritor.bean.JuBao;
import com.obritor.bean.Medias;
import com.obritor.conversation.utils.ChatUtils;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.map.AmapActivity;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.SharedUtil;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.FlowLayout;
import com.obritor.ui.widget.TagAdapter;
import com.obritor.ui.widget.TagFlowLayout;
import com.google.gson.reflect.TypeToken;
import com.stone.card.CardApiHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体主页
 */
@ViewInject(R.layout.ui_memedia_date)
public class Me_MediadateActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Starts as an empty Medias and is replaced by each successful profile response. The chat and
     * call handlers read media_info and base_info from it.
     */
    Medias media = new Medias();
    @ViewInject(R.id.username)
    TextView title;
    @ViewInject(R.id.me_homepage_name)
    TextView username;
    @ViewInject(click = "clickHead", value = R.id.me_homepage_img)
    ImageView head;
    @ViewInject(click = "headaa", value = R.id.headaa)
    ImageView headaa;
    @ViewInject(click = "onClick", value = R.id.homepage)
    LinearLayout homepage;


    @ViewInject(R.id.shop_content)
    TextView shop_content;


    @ViewInject(R.id.tv_gouliang)
    TextView tv_gouliang;
    @ViewInject(R.id.tl)
    TagFlowLayout tl;
    @ViewInject(R.id.lin_biaoqian)
    LinearLayout lin_biaoqian;

    @ViewInject(R.id.list)
    ListView list;

    List<Medias.Media_lable> media_lables = new ArrayList<>();


    @ViewInject(R.id.lin_bottom)
    LinearLayout lin_bottom;

    @ViewInject(R.id.tv_dizhi)
    TextView tv_dizhi;

    @ViewInject(R.id.scrollview)
    ScrollView scrollview;

    File file;

    @ViewInject(click = "onClick", value = R.id.config)
    RelativeLayout config;


    @Override
    public void initView() {
        // Viewing one's own page hides the contact actions. If "sid" is absent, equals returns
        // false and the bar stays visible.
        if (Config.getLoginInfo().getId().equals(getIntent().getStringExtra("sid"))) {
            lin_bottom.setVisibility(View.GONE);
        } else {
            lin_bottom.setVisibility(View.VISIBLE);
        }

        // The icon chosen here must agree with the branch in icon3: merchants see a favourite
        // icon, everyone else a report icon.
        if (Config.getLoginInfo().isMerchant()){
            ImageView ig = (ImageView) findViewById(R.id.icon3);
            ig.setImageResource(R.drawable.icon_collect_hong);
        }else {
            ImageView ig = (ImageView) findViewById(R.id.icon3);
            ig.setImageResource(R.drawable.ic_jub);
        }

    }

    //点击头像进入主页
    public void clickHead(View v) {
        Me_homepageActivity.launchMe(that, 2, getIntent().getStringExtra("sid"));
    }



    //私聊、打电话、分享   收藏、举报
    @ViewInject(click = "onClick", value = R.id.icon2Area)
    LinearLayout icon2Area;





    /**
     * Builds one tag view per label, using the item_gouliang_num layout with the given background
     * drawable and the label's title. It always draws into the field tl. When EmptyDeal.isEmpy
     * reports the list empty, the adapter is left unchanged, so tags from an earlier load stay on
     * screen.
     */
    public void setbiaoqian(final List<Medias.Media_lable> label_id, TagFlowLayout t, final int image, LinearLayout container) {
        if (!EmptyDeal.isEmpy(label_id)) {
            tl.setHasLimitLine(false);
            tl.setAdapter(new TagAdapter<Medias.Media_lable>(label_id) {
                @Override
                @SuppressLint("NewApi")
                public View getView(FlowLayout parent, int position, Medias.Media_lable label) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gouliang_num, parent, false);
                    TextView tlite = (TextView) view.findViewById(R.id.tlite);
                    tlite.setBackground(getResources().getDrawable(image));
                    tlite.setText(label_id.get(position).title);
                    return view;
                }
            });
        }
    }




    @Click(R.id.tv_renshu1)
    public void faxiaoxi() {
        ChatUtils.startChat(that, media.media_info.member_id, media.media_info.store_name);
    }

    @Click(R.id.tv_renshu3)
    public void shop_tel() {
        ApiHelp.StartCallIntent(that, media.base_info.mobile);
    }




    @Click(R.id.icon2)
    public void icon2() {
            SharedUtil.showSharenosrs(that,"www.baidu.com","","");

    }


    @Click(R.id.icon3)
    public void icon3() {
        if (Config.getLoginInfo().isMerchant()){
            // 240 is the request code that nofityUpdate turns into the favourite-success toast.
            ApiHelp.collectUser(Me_MediadateActivity.this, getIntent().getStringExtra("sid"), 240);
        }else {
            UiUtils.showLoadDialog(that, "加载中..");
            CardApiHelp.getonJubao(that);
        }

    }



    public void huoquxinxi() {
        UiUtils.showLoadDialog(that, "加载中..");
        // Uses a plain NAction rather than Config.getUidNAction, so only the viewed member's id is
        // added to the request.
        NAction action = new NAction();
        action.setUrl(ApiInterface.GOUWO_MT);
        action.put("member_id", getIntent().getStringExtra("sid"));
        action.setRequestCode(1);
        action.setTypeToken(new TypeToken<Medias>() {
        });
        requestAsynPost(action);

    }

    @Override
    public void onResume() {
        // Reloading on each resume refreshes the profile after returning from screens opened from
        // here, such as the homepage.
        huoquxinxi();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.config:
            finish();
            break;
            case R.id.lin_dizhi:
                Intent intent = new Intent(that, AmapActivity.class);
                intent.putExtra("Type", "个人");
                that.startActivity(intent);
                break;

            case R.id.homepage:
                Me_homepageActivity.launchMe(that, 2, getIntent().getStringExtra("sid"));
                break;
            default:
                break;
        }
    }

    @Override
    public void nofityUpdate(int RequestCode, BaseBean bean) {
        switch (RequestCode) {
            case 3:
                // Expects bean.Data() to be a list of JuBao report reasons. Config.Jubao shows
                // them, and the OK listener receives the selected index as biaoji.
                final IntentConfig config = new IntentConfig();
                List<JuBao> juBaos = (List<JuBao>) bean.Data();
                config.Jubao(that, juBaos);
                config.setOnClickMyListenerOk(new IntentConfig.OnClickMyListenerOk() {
                    @Override
                    public void OnClick(IntentConfig intentConfig, List<JuBao> jb, int biaoji) {
                        // Submits the content of the chosen reason for the viewed member, with an
                        // empty second argument.
                        CardApiHelp.setonJubao(that,jb.get(biaoji).content,"",getIntent().getStringExtra("sid"));
                    }
                });
                break;
            case 4:
                UiUtils.shortM(bean.msg);
                break;
            case 1:
                if (bean.status == 1) {
                    // Scrolls back to the top so a reload on resume does not leave the view
                    // partway down the old content.
                    scrollview.fullScroll(ScrollView.FOCUS_UP);
                    media = (Medias) bean.Data();
                    GlideHelper.displayHeadImage(that, media.media_info.head_img, head);
                    username.setText(media.media_info.store_name);
                    title.setText("媒体主页");
                    StringUtils.addUriPre(shop_content, media.media_info.shop_content, " ");
                    // Keeps the labels in media_lables before passing them to setbiaoqian.
                    media_lables = media.media_info.media_lable;
                    setbiaoqian(media_lables, tl, R.drawable.geren_biaoqian, lin_biaoqian);

                }
                break;
                case 240:
                    if (bean.status == 1) {
                        ToastUtils.toastShort("收藏成功");
                    } else {
                        UiUtils.shortM(bean);
                    }
                    break;

            default:
                break;
        }
        super.nofityUpdate(RequestCode, bean);
    }

}
