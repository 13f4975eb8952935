/*
 * Shows the signed-in media account's own profile page. Each time the fragment resumes or is shown
 * again, huoquxinxi posts to ApiInterface.GOUWO_MT with request code 1, and nofityUpdate fills the
 * head images, name, content text, balance, address and label tags from the returned Medias.
 * Unlike the shop page, there is no coordinate check or POI search: the address row opens
 * AmapActivity with a Type extra. Other taps open the edit, settings, homepage, balance and
 * collection screens.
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
import com.obritor.bean.Medias;
import com.obritor.dogfood.R;
import com.obritor.map.AmapActivity;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.login.Ziliao_MeitiActivity;
import com.obritor.ui.setting.SettingActivity;
import com.obritor.ui.widget.FlowLayout;
import com.obritor.ui.widget.TagAdapter;
import com.obritor.ui.widget.TagFlowLayout;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 作用:媒体主页
 */
@ViewInject(R.layout.ui_memedia)
public class MeMediaFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.titlebarTxt)
    TextView title;
    @ViewInject(R.id.me_homepage_name)
    TextView username;
    /**
     * Unlike the shop page, shop_content and tv_gouliang here are bound without a click method.
     */
    @ViewInject(R.id.shop_content)
    TextView shop_content;
    @ViewInject(R.id.lin_biaoqian)
    LinearLayout lin_biaoqian;
    @ViewInject(R.id.tl)
    TagFlowLayout tl;
    @ViewInject(R.id.tv_dizhi)
    TextView tv_dizhi;
    @ViewInject(R.id.list)
    ListView list;
    @ViewInject(R.id.scrollview)
    ScrollView scrollview;
    @ViewInject(R.id.tv_gouliang)
    TextView tv_gouliang;

    @ViewInject(value = R.id.icon2Area, click = "onClick")
    RelativeLayout icon2Area;
    @ViewInject(value = R.id.homepage, click = "onClick")
    LinearLayout homepage;
    @ViewInject(value = R.id.me_gouliang, click = "onClick")
    LinearLayout me_gouliang;
    @ViewInject(value = R.id.me_collect, click = "onClick")
    LinearLayout me_collect;
    @ViewInject(value = R.id.config, click = "onClick")
    RelativeLayout config;
    @ViewInject(value = R.id.me_homepage_img, click = "clickHead")
    ImageView head;
    @ViewInject(value = R.id.headaa, click = "headaa")
    ImageView headaa;
    @ViewInject(value = R.id.lin_dizhi, click = "onClick")
    LinearLayout lin_dizhi;
    File file;
    /**
     * Replaced by each successful load in nofityUpdate.
     */
    Medias media = new Medias();
    /**
     * Holds the labels from the latest successful load; it starts empty, so setbiaoqian draws
     * nothing before the first response.
     */
    List<Medias.Media_lable> media_lables = new ArrayList<>();

    @Override
    public void initView() {

        // Login type "1", "2" or "3" picks one of three title strings; any other value leaves the
        // layout's title unchanged.
        String type = Config.getLoginInfo().getType();
        switch (type) {
            case "1":
                title.setText("个人主页");
                break;
            case "2":
                title.setText("商家主页");
                break;
            case "3":
                title.setText("媒体主页");
                break;
            default:
                break;
        }
    }

    /**
     * Opens Me_homepageActivity without the Type extra that the homepage tap passes.
     */
    public void clickHead(View view) {
        Intent intent = new Intent(getActivity(), Me_homepageActivity.class);
        startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hide and show transactions call onHiddenChanged rather than onResume, so the profile is
        // reloaded here whenever the fragment becomes visible again.
        if (!hidden) {
            huoquxinxi();
        }
        super.onHiddenChanged(hidden);
    }


    /**
     * Fills tl with one inflated item per label, each given the drawable as background and the
     * label title as text.
     */
    public void setbiaoqian(final List<Medias.Media_lable> label_id, TagFlowLayout t, final int image, LinearLayout container) {
        // When EmptyDeal.isEmpy reports the list empty, no adapter is set, so tags from an earlier
        // load remain.
        if (!EmptyDeal.isEmpy(label_id)) {
            tl.setHasLimitLine(false);
            tl.setAdapter(new TagAdapter<Medias.Media_lable>(label_id) {
                @SuppressLint("NewApi")
                @Override
                public View getView(FlowLayout parent, int position, Medias.Media_lable t) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gouliang_num, parent, false);
                    TextView tlite = (TextView) view.findViewById(R.id.tlite);
                    tlite.setBackground(MeMediaFragment.this.getResources().getDrawable(image));
                    tlite.setText(label_id.get(position).title);
                    return view;
                }
            });
        }
    }

    public void huoquxinxi() {
        // The loading dialog appears only while the fragment is attached; the request is sent
        // regardless.
        if (isAdded())
            UiUtils.showLoadDialog(that, "加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GOUWO_MT);
        // Request code 1 matches the only case in nofityUpdate; the two must change together.
        action.setRequestCode(1);
        // The token makes the response parse into Medias, which nofityUpdate casts bean.Data() to.
        action.setTypeToken(new TypeToken<Medias>() {
        });
        requestAsynPost(action);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so changes made in the edit screen show up on return.
        huoquxinxi();

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon2Area:
                //修改资料
                Intent intent = new Intent(getActivity(), Ziliao_MeitiActivity.class);
                intent.putExtra("Type", "修改");
                startActivity(intent);
                break;
            case R.id.config:
                //设置
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.lin_dizhi:
                // The address row always opens AmapActivity with the Type extra, whatever address
                // is loaded.
                Intent amapIntent = new Intent(getActivity(), AmapActivity.class);
                amapIntent.putExtra("Type", "个人");
                startActivity(amapIntent);
                break;
            case R.id.homepage:
                //媒体主页
                Intent homepageIntent = new Intent(getActivity(), Me_homepageActivity.class);
                homepageIntent.putExtra("Type", "媒体");
                startActivity(homepageIntent);
                break;
            case R.id.me_gouliang:
                //拥有的勾粮
                Intent gouLiangIntent = new Intent(getActivity(), Me_GouLiangActivity.class);
                gouLiangIntent.putExtra("Type", "媒体");
                startActivity(gouLiangIntent);
                break;
            case R.id.me_collect:
                //收藏与被收藏
                Intent collectIntent = new Intent(getActivity(), Me_CollectActivity.class);
                collectIntent.putExtra("Type", "媒体");
                startActivity(collectIntent);
                break;
        }
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // Status 1 is success; any other status shows the server's msg and leaves the
                // views untouched.
                if (bean.status == 1) {
                    // Scrolls to the top before refilling, so a reload does not leave the page
                    // scrolled down.
                    scrollview.fullScroll(View.FOCUS_UP);
                    media = (Medias) bean.Data();
                    // The same head_img URL feeds both image views, head through the head-image
                    // helper and headaa through the plain one.
                    GlideHelper.displayHeadImage(that, media.media_info.head_img, head);
                    username.setText(media.media_info.store_name);
                    StringUtils.addUriPre(shop_content, media.media_info.shop_content, " ");
                    // Shows the balance followed by a unit suffix; for example, balance 5 becomes
                    // "5袋".
                    tv_gouliang.setText(media.base_info.balance + "袋");
                    GlideHelper.display(that, media.media_info.head_img, headaa);
                    tv_dizhi.setText(media.media_info.detailed_address);
                    // Caches the privacy_type under "privacy_type" after each successful load, as
                    // the shop page does.
                    Config.putDataCache("privacy_type", media.base_info.privacy_type);
                    media_lables = media.media_info.media_lable;
                    setbiaoqian(media_lables, tl, R.drawable.geren_biaoqian, lin_biaoqian);
                } else UiUtils.shortM(bean.msg);
                break;
        }
        // The base class is called for every request code, after the handling above.
        super.nofityUpdate(requestCode, bean);
    }
}
