/*
 * Shows the logged-in user's profile. Both onResume and onHiddenChanged (when the fragment is
 * shown again) call huoquxinxi, which sends an async GET tagged with request code 1. nofityUpdate
 * receives the parsed Geren and fills the header text, gender icon, verification label, picture
 * banner, detail list, tag flow and interest flows, hiding each section whose data is empty.
 * initView runs first: it sets the title from the login type and makes the banner square. Taps on
 * the bound views open other activities through onClick and clickHead.
 */
package com.obritor.geren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Geren;
import com.obritor.bean.UserInformation;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ImagePagerAdapter;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingFragment;
import com.obritor.support.uibase.ShowImg;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.widget.AutoScrollViewPager;
import com.obritor.support.widget.CirclePageIndicator;
import com.obritor.ui.setting.SettingActivity;
import com.obritor.ui.widget.FlowLayout;
import com.obritor.ui.widget.MyListView;
import com.obritor.ui.widget.TagAdapter;
import com.obritor.ui.widget.TagFlowLayout;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The class annotation binds the layout, and each field annotation binds a view by id. Where a
 * field's annotation has a click attribute, it names the method in this class that handles taps on
 * that view, such as onClick or clickHead.
 */
@ViewInject(R.layout.ui_meuser)
public class MeUserFragment extends PagingFragment<UserInformation> implements View.OnClickListener {

    @ViewInject(R.id.age)
    TextView age;
    @ViewInject(R.id.nickname)
    TextView nickname;
    @ViewInject(R.id.constellation)
    TextView constellation;
    @ViewInject(R.id.description)
    TextView description;
    @ViewInject(R.id.balance)
    TextView balance;
    @ViewInject(value = R.id.list)
    MyListView list;
    @ViewInject(R.id.scrollview)
    ScrollView scrollview;
    @ViewInject(R.id.titlebarTxt)
    TextView title;

    @ViewInject(R.id.view_pager)
    AutoScrollViewPager view_pager;

    @ViewInject(R.id.indicator)
    CirclePageIndicator indicator;

    @ViewInject(R.id.tl)
    TagFlowLayout tl;
    @ViewInject(R.id.tl3)
    TagFlowLayout tl3;
    @ViewInject(R.id.tl4)
    TagFlowLayout tl4;
    @ViewInject(R.id.tl5)
    TagFlowLayout tl5;
    @ViewInject(R.id.tl6)
    TagFlowLayout tl6;
    @ViewInject(R.id.tl7)
    TagFlowLayout tl7;
    @ViewInject(R.id.tl8)
    TagFlowLayout tl8;
    @ViewInject(click = "onClick", value = R.id.homepage)
    LinearLayout homepage;
    @ViewInject(click = "onClick", value = R.id.config)
    RelativeLayout config;
    @ViewInject(click = "clickHead", value = R.id.headaa)
    ImageView headaa;
    @ViewInject(click = "onClick", value = R.id.icon2Area)
    RelativeLayout icon2Area;
    @ViewInject(R.id.lin_banner)
    LinearLayout lin_banner;
    @ViewInject(R.id.lin_biaoqian)
    LinearLayout lin_biaoqian;
    @ViewInject(R.id.lin_xingqu)
    LinearLayout lin_xingqu;
    @ViewInject(R.id.lin_xinxi)
    LinearLayout lin_xinxi;
    @ViewInject(R.id.lin_inter7)
    LinearLayout lin_inter7;
    @ViewInject(R.id.lin_inter4)
    LinearLayout lin_inter4;
    @ViewInject(R.id.lin_inter5)
    LinearLayout lin_inter5;
    @ViewInject(R.id.lin_inter3)
    LinearLayout lin_inter3;
    @ViewInject(R.id.lin_inter6)
    LinearLayout lin_inter6;
    @ViewInject(R.id.lin_inter8)
    LinearLayout lin_inter8;
    /**
     * Holds the list backing the adapter built in setbiaoqian, so getView reads titles from it by
     * position.
     */
    List<Geren.Biaoqian> biaoqians;
    /**
     * Holds label_id from the latest successful response before it is handed to setbiaoqian.
     */
    List<Geren.Biaoqian> listbiaos;
    @ViewInject(click = "onClick", value = R.id.me_gouliang)
    LinearLayout megouliang;
    @ViewInject(click = "onClick", value = R.id.me_collect)
    LinearLayout me_collect;
    @ViewInject(click = "onClick", value = R.id.shiming)
    TextView shiming;
    /**
     * This view is given focus in initView.
     */
    @ViewInject(R.id.txtBaseMsg)
    View txtBaseMsg;
    @ViewInject(click = "onClick", value = R.id.geren_near)
    LinearLayout geren_near;

    /**
     * Reused across responses; setxinxi clears it before refilling, so rows from an earlier load
     * never pile up.
     */
    List<UserInformation> informations = new ArrayList<UserInformation>();
    /**
     * Starts as an empty instance and is replaced by the parsed body of each successful code-1
     * response.
     */
    Geren geren = new Geren();
    /**
     * Filled from UiUtils.initWHD in initView; only the first element is read, and it is used as
     * both the width and the height of the banner.
     */
    int[] WH;

    @Override
    public void initView() {

        // Makes txtBaseMsg focusable, including in touch mode, and requests focus, so focus starts
        // on this view when the layout appears.
        txtBaseMsg.setFocusable(true);
        txtBaseMsg.setFocusableInTouchMode(true);
        txtBaseMsg.requestFocus();

        WH = UiUtils.initWHD(getActivity());
        UiUtils.setViewWH(lin_banner, WH[0], WH[0]);


        // Picks one of three title strings for types "1", "2" and "3"; any other type leaves the
        // layout's own title text in place.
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
     * The section is hidden only when all five of from_id, industry_id, workplace, field_id and
     * often_place are empty; constellation is not part of that check. Otherwise rows are added in
     * a fixed order, one per non-empty field. For example, with constellation, industry_id and
     * often_place set, the list gets three rows in that order.
     */
    public void setxinxi(Geren geren) {

        if (EmptyDeal.isEmpy(geren.from_id) && EmptyDeal.isEmpy(geren.industry_id) &&
                EmptyDeal.isEmpy(geren.workplace) && EmptyDeal.isEmpy(geren.field_id) &&
                EmptyDeal.isEmpy(geren.often_place)) {
            lin_xinxi.setVisibility(View.GONE);
        } else {
            lin_xinxi.setVisibility(View.VISIBLE);
            // setxinxi runs on every successful load, so the old rows must go before the new ones
            // are added.
            informations.clear();
            if (!EmptyDeal.isEmpy(geren.constellation)) {
                UserInformation info = new UserInformation("星座      ", geren.constellation);
                informations.add(info);
            }

            if (!EmptyDeal.isEmpy(geren.industry_id)) {
                UserInformation info = new UserInformation("行业      ", geren.industry_id);
                informations.add(info);
            }

            if (!EmptyDeal.isEmpy(geren.field_id)) {
                UserInformation info = new UserInformation("工作领域", geren.field_id);
                informations.add(info);
            }

            if (!EmptyDeal.isEmpy(geren.workplace)) {
                UserInformation info = new UserInformation("公司      ", geren.workplace);
                informations.add(info);
            }

            if (!EmptyDeal.isEmpy(geren.from_id)) {
                UserInformation info = new UserInformation("来自      ", geren.from_id);
                informations.add(info);
            }

            if (!EmptyDeal.isEmpy(geren.often_place)) {
                UserInformation info = new UserInformation("经常出没", geren.often_place);
                informations.add(info);
            }

            // A fresh adapter from getAdapter is set each time, which makes the list show the
            // rebuilt rows.
            list.setAdapter(getAdapter(informations));

        }

    }

    /**
     * Bound to the head image. It opens the same activity as the homepage tap, but without the
     * "Type" extra that onClick adds.
     */
    public void clickHead(View view) {

        Intent intent = new Intent(getActivity(), Me_homepageActivity.class);
        startActivity(intent);

    }

    File file;

    /**
     * Fragments that are hidden and shown do not get onResume, so this callback refetches the
     * profile each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            huoquxinxi();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * The loading dialog is shown only while the fragment is attached to its host. The request is
     * sent either way. Request code 1 sends the reply to case 1 of nofityUpdate, and the TypeToken
     * makes the response body parse into a Geren.
     */
    public void huoquxinxi() {
        if (isAdded()) {
            UiUtils.showLoadDialog(that, "加载中..");
        }

        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GOUWO);
        action.setRequestCode(1);
        action.setTypeToken(new TypeToken<Geren>() {
        });
        requestAsynGet(action);

    }

    /**
     * Refetches on every resume, so the profile reflects edits made in the activities opened from
     * this screen.
     */
    @Override
    public void onResume() {
        huoquxinxi();
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the tapped view's id; several targets receive a "Type" string extra, and
        // ids with no case are ignored.
        switch (v.getId()) {

            case R.id.me_gouliang:
                Intent gouLiangIntent = new Intent(getActivity(), Me_GouLiangActivity.class);
                gouLiangIntent.putExtra("Type", "个人");
                startActivity(gouLiangIntent);
                break;
            case R.id.me_collect:
                Intent collectIntent = new Intent(getActivity(), Me_CollectActivity.class);
                collectIntent.putExtra("Type", "个人");
                startActivity(collectIntent);
                break;
            case R.id.icon2Area:
                Intent editIntent = new Intent(getActivity(), Me_UptUserActivity.class);
                editIntent.putExtra("Type", "修改");
                startActivity(editIntent);
                break;
            case R.id.homepage:
                Intent homepageIntent = new Intent(getActivity(), Me_homepageActivity.class);
                homepageIntent.putExtra("Type", "个人");
                startActivity(homepageIntent);
                break;
            case R.id.config:// 设置
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.shiming:

                Intent intentShiMing = new Intent(that, Me_ShimingActivity.class);

                startActivity(intentShiMing);

                break;
            case R.id.geren_near:

                Intent nearIntent = new Intent(getActivity(), Me_NearActivity.class);
                startActivity(nearIntent);

                break;
            default:
                break;
        }

    }

    /**
     * An empty or null list falls back to a fixed background. Otherwise the background is cleared
     * and a looping adapter is attached whose taps open the full-screen viewer. nofityUpdate calls
     * this only with a non-empty list, so the fallback branch acts as a guard.
     */
    private void initBanner(final List banner) {
        if (EmptyDeal.isEmpy(banner)) {
            lin_banner.setBackgroundResource(R.drawable.bg_gouwotop);
        } else {
            lin_banner.setBackground(null);
            view_pager.setInterval(3000);
            view_pager.setAdapter(
                    new ImagePagerAdapter(that, banner) {
                        @Override
                        public View getView(int position, View view, ViewGroup container) {
                            View adView = super.getView(position, view, container);
                            final TextView title = (TextView) adView.findViewById(R.id.title);
                            super.getView(position, view, container);
                            return adView;
                        }


                    }.setInfiniteLoop(true).setOnBannerClickListener(new ImagePagerAdapter.OnBannerClickListener() {
                        @Override
                        public void onBannerClick(int position, Object t) {
                            ShowImg showImg = new ShowImg(that);
                            showImg.setOnShouCangListener(new ShowImg.OnShouCangListener() {
                                @Override
                                public void onshoucang() {

                                }
                            });
                            showImg.setArgment(banner, position);
                            showImg.show();
                        }
                    }));
            // The indicator is given the real picture count rather than the looping adapter's page
            // count, so its dots match the pictures.
            indicator.setViewPager(banner.size(), view_pager);
            // One picture hides the indicator and never starts auto-scroll. Two or more pictures
            // show the indicator and start scrolling.
            if (banner.size() == 1) {
                indicator.setVisibility(View.GONE);
            } else if (banner.size() > 1) {
                indicator.setVisibility(View.VISIBLE);

                view_pager.startAutoScroll();
            }
        }
    }


    /**
     * An empty or null list leaves whatever adapter was set before. Otherwise the list is stored
     * in biaoqians and set on tl. Each tag inflates item_gouliang_num, uses the given drawable
     * resource as its background, and shows the label's title.
     */
    public void setbiaoqian(List<Geren.Biaoqian> label_id, final TagFlowLayout t, final int image) {

        if (!EmptyDeal.isEmpy(label_id)) {
            biaoqians = label_id;
            tl.setHasLimitLine(false);
            tl.setAdapter(new TagAdapter<Geren.Biaoqian>(biaoqians) {
                @Override
                @SuppressLint("NewApi")
                public View getView(FlowLayout parent, int position, Geren.Biaoqian t) {
                    LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
                    View view = mInflater.inflate(R.layout.item_gouliang_num, parent, false);
                    TextView tlite = (TextView) view.findViewById(R.id.tlite);
                    tlite.setBackground(getResources().getDrawable(image));
                    tlite.setText(biaoqians.get(position).title);
                    return view;
                }
            });
        }
    }

    /**
     * The profile is loaded by huoquxinxi instead of by page, so this paging hook does nothing.
     */
    @Override
    public void loadData(int curPage) {

    }

    /**
     * Binds each UserInformation row from setxinxi into item_userinfo: getMsg goes to te_msg and
     * getTitle goes to te_title.
     */
    @Override
    public BaseAdapter getAdapter(List<UserInformation> mData) {
        return new ViewHolderAdapter<UserInformation>(that, mData,
                R.layout.item_userinfo) {
            @Override
            public void fillView(ViewHodler holder, UserInformation mItem, int position) {
                holder.setText(R.id.te_msg, mItem.getMsg());
                holder.setText(R.id.te_title, mItem.getTitle());
            }
        };
    }

    /**
     * Handles responses by request code. Case 1 is the reply to huoquxinxi, and a status of 1
     * takes the branch that fills the screen. Any other status only shows the server message.
     */
    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                if (bean.status == 1) {

                    geren = (Geren) bean.Data();

                    // Gender "1" gets one icon, and every other value gets the other. setBounds is
                    // required because setCompoundDrawables draws each drawable using the bounds
                    // it already has.
                    if (geren.gender.equals("1")) {
                        // 男
                        Drawable genderIcon = getResources().getDrawable(R.drawable.sex_man);
                        genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
                        nickname.setCompoundDrawables(null, null, genderIcon, null);
                    } else {

                        Drawable genderIcon = getResources().getDrawable(R.drawable.sex_women);
                        genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
                        nickname.setCompoundDrawables(null, null, genderIcon, null);
                    }

                    // Description and constellation each hide their view when empty and show it
                    // otherwise, so a later load can bring back a view that an earlier load hid.
                    if (EmptyDeal.isEmpy(geren.description)) {
                        description.setVisibility(View.GONE);
                    } else {
                        description.setVisibility(View.VISIBLE);
                        description.setText(geren.description);
                    }

                    if (EmptyDeal.isEmpy(geren.constellation)) {
                        constellation.setVisibility(View.GONE);
                    } else {
                        constellation.setVisibility(View.VISIBLE);
                        constellation.setText(geren.constellation);

                    }

                    // Maps is_real "2", "0" and "1" to three label and color pairs. Any other
                    // value keeps the text and color that were already shown.
                    if (geren.is_real.equals("2")) {
                        shiming.setText("已实名认证");
                        shiming.setTextColor(getResources().getColor(R.color.color_green_dark));
                    } else if (TextUtils.equals("0", geren.is_real)) {
                        shiming.setText("未实名认证");
                        shiming.setTextColor(getResources().getColor(R.color.text4));
                    } else if (TextUtils.equals("1", geren.is_real)) {
                        shiming.setText("认证审核中");
                        shiming.setTextColor(getResources().getColor(R.color.text4));
                    }
                    // Stores privacy_type in Config's data cache under the key "privacy_type".
                    Config.putDataCache("privacy_type", geren.privacy_type);

                    age.setText(geren.age + "岁");
                    nickname.setText(geren.nickname);

                    balance.setText(geren.balance + "袋");

                    // Loads the head image into headaa through the shared Universal Image Loader
                    // instance, using the exact-size display options.
                    ImageLoader.getInstance().displayImage(geren.head_img, headaa, ImageLoadOptions.getExactlyOption_F());


                    // An empty picture list hides the pager entirely. Only a non-empty list
                    // reaches initBanner.
                    List<Geren.Image> bann = geren.user_pic;
                    if (EmptyDeal.isEmpy(bann)) {
                        view_pager.setVisibility(View.GONE);
                    } else {
                        view_pager.setVisibility(View.VISIBLE);
                        initBanner(bann);
                    }

                    // 用户详情信息
                    setxinxi(geren);

                    // 标签
                    listbiaos = geren.label_id;
                    // Labels are shown and bound only when present; otherwise the whole label
                    // block is hidden.
                    if (!EmptyDeal.isEmpy(listbiaos)) {
                        lin_biaoqian.setVisibility(View.VISIBLE);
                        setbiaoqian(listbiaos, tl, R.drawable.geren_biaoqian);
                    } else {
                        lin_biaoqian.setVisibility(View.GONE);
                    }

                    // 兴趣
                    if (!EmptyDeal.isEmpy(geren.interest_id)) {
                        lin_xingqu.setVisibility(View.VISIBLE);
                        // All six calls pass the same interest list, and each pairs a category
                        // code string with its own flow layout, drawable and container. Code "2"
                        // goes with tl4 and lin_inter4, "1" with tl3, "6" with tl5, "3" with tl7,
                        // "4" with tl6, and "5" with tl8.
                        ApiHelp.setrun(that, geren.interest_id, tl4, "2", R.drawable.geren_yinyue, lin_inter4);
                        ApiHelp.setrun(that, geren.interest_id, tl3, "1", R.drawable.geren_yundong, lin_inter3);
                        ApiHelp.setrun(that, geren.interest_id, tl5, "6", R.drawable.geren_lvyou, lin_inter5);
                        ApiHelp.setrun(that, geren.interest_id, tl7, "3", R.drawable.geren_shiwu, lin_inter7);
                        ApiHelp.setrun(that, geren.interest_id, tl6, "4", R.drawable.geren_dianying, lin_inter6);
                        ApiHelp.setrun(that, geren.interest_id, tl8, "5", R.drawable.geren_shuji, lin_inter8);

                    } else {
                        lin_xingqu.setVisibility(View.GONE);
                    }

                } else {
                    // A non-success status leaves the previously shown profile in place and shows
                    // only the message.
                    UiUtils.shortM(bean.msg);
                }
                break;
            // Request code 2 is not issued by huoquxinxi. For this code the message is shown and
            // reshPage is called.
            case 2:
                UiUtils.shortM(bean.msg);
                reshPage();
                break;
            default:
                break;
        }
        // The base class sees every response after this fragment has handled it, whatever the
        // request code.
        super.nofityUpdate(requestCode, bean);
    }

}
