/*
 * Shows the signed-in shop's own profile page. Each time the fragment resumes or is shown again,
 * huoquxinxi posts to ApiInterface.GOUWO_SJ with request code 1, and nofityUpdate fills the name,
 * texts, balance, images, address, hours, service tags and label tags from the returned Business.
 * The last Business loaded is what a tap on the address row reads. Stored non-zero coordinates
 * open the map at once; otherwise an AMap POI search on the shown address text runs, and
 * onPoiSearched opens the map from its hit. Other taps open the edit, settings, homepage, balance
 * and collection screens, some of them with a Type extra.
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

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.base.StringUtils;
import com.obritor.bean.Business;
import com.obritor.bean.Medias;
import com.obritor.dogfood.R;
import com.obritor.map.AmapLookActivity;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.login.Ziliao_ShangjiaActivity;
import com.obritor.ui.setting.SettingActivity;
import com.obritor.ui.widget.FlowLayout;
import com.obritor.ui.widget.TagAdapter;
import com.obritor.ui.widget.TagFlowLayout;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * 作用:商家主页
 */
@ViewInject(R.layout.ui_mebusiness)
public class MeBusinessFragment extends BaseFragment implements View.OnClickListener, PoiSearch.OnPoiSearchListener {
    @ViewInject(R.id.titlebarTxt)
    TextView title;
    @ViewInject(R.id.me_homepage_name)
    TextView username;
    /**
     * Of the views that name onClick, shop_content, tv_gouliang, remarks and time have no case in
     * onClick's switch, so tapping them does nothing there.
     */
    @ViewInject(value = R.id.shop_content, click = "onClick")
    TextView shop_content;
    @ViewInject(R.id.lin_biaoqian)
    LinearLayout lin_biaoqian;
    @ViewInject(R.id.tl)
    TagFlowLayout tl;
    @ViewInject(R.id.tv_dizhi)
    TextView tv_dizhi;
    @ViewInject(R.id.list)
    ListView list;
    @ViewInject(R.id.fuwuxinxi)
    TagFlowLayout fuwuxinxi;
    @ViewInject(R.id.scrollview)
    ScrollView scrollview;
    @ViewInject(value = R.id.tv_gouliang, click = "onClick")
    TextView tv_gouliang;
    @ViewInject(value = R.id.remarks, click = "onClick")
    TextView remarks;

    @ViewInject(value = R.id.icon2Area, click = "onClick")
    RelativeLayout icon2Area;
    @ViewInject(value = R.id.homepage, click = "onClick")
    LinearLayout homepage;
    @ViewInject(value = R.id.me_gouliang, click = "onClick")
    LinearLayout me_gouliang;
    @ViewInject(value = R.id.me_collect, click = "onClick")
    LinearLayout me_collect;
    @ViewInject(value = R.id.me_collect_user, click = "onClick")
    LinearLayout me_collect_user;
    @ViewInject(value = R.id.config, click = "onClick")
    RelativeLayout config;
    @ViewInject(value = R.id.me_homepage_img, click = "clickHead")
    ImageView head;
    @ViewInject(value = R.id.headaa, click = "headaa")
    ImageView headaa;
    @ViewInject(value = R.id.lin_dizhi, click = "onClick")
    LinearLayout lin_dizhi;
    @ViewInject(value = R.id.time, click = "onClick")
    TextView time;

    File file;
    /**
     * Replaced by each successful load in nofityUpdate; the lin_dizhi tap reads its shop_info
     * coordinates to decide between opening the map and running a POI search.
     */
    Business business = new Business();

    @Override
    public void initView() {

        // Login type "1", "2" or "3" picks one of three title strings; any other value leaves the
        // layout's title text unchanged.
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
     * Opens Me_homepageActivity without the Type extra that the homepage tap adds.
     */
    public void clickHead(View view) {
        Intent intent = new Intent(getActivity(), Me_homepageActivity.class);
        startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hide and show transactions call onHiddenChanged rather than onResume, so the data is
        // reloaded here too whenever the fragment becomes visible again.
        if (!hidden) {
            huoquxinxi();
        }
        super.onHiddenChanged(hidden);
    }

    public void huoquxinxi() {
        // The loading dialog appears only while the fragment is attached; the request is sent
        // either way.
        if (isAdded())
            UiUtils.showLoadDialog(that, "加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GOUWO_SJ);
        // Request code 1 is the case that nofityUpdate handles, so these two must stay in step.
        action.setRequestCode(1);
        // The token tells the response parser to build a Business, which nofityUpdate then casts
        // bean.Data() to.
        action.setTypeToken(new TypeToken<Business>() {
        });
        requestAsynPost(action);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so edits made in screens opened from here show up on return.
        huoquxinxi();

        super.onResume();
    }

    /**
     * Used as the POI page number and never changed in this class, so every search asks for page
     * 0.
     */
    int currentPage = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon2Area:
                //修改资料
                Intent intent = new Intent(getActivity(), Ziliao_ShangjiaActivity.class);
                intent.putExtra("Type", "修改");
                startActivity(intent);
                break;
            case R.id.config:
                //设置
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.lin_dizhi:
                // Zero in either coordinate counts as missing. For example, a shop saved with
                // latitude 0 falls back to searching by the address text in tv_dizhi instead of
                // opening the map.
                if (business == null || business.shop_info.latitude == 0 || business.shop_info.longitude == 0) {
                    UiUtils.showLoadDialog(that, "正在获取经纬度..");
                    // The query is a field so that onPoiSearched can match results against the
                    // most recent search and ignore older ones.
                    query = new PoiSearch.Query(tv_dizhi.getText().toString().trim(), "", "");
                    query.setPageSize(1);// 设置每页最多返回多少条poiitem
                    query.setPageNum(currentPage);// 设置查第一页
                    query.setCityLimit(true);
                    poiSearch = new PoiSearch(getActivity(), query);
                    // Results arrive in onPoiSearched, which also closes the dialog opened above.
                    poiSearch.setOnPoiSearchListener(this);
                    poiSearch.searchPOIAsyn();
                } else startMapActivity(business.shop_info.latitude, business.shop_info.longitude);
                break;
            case R.id.homepage:
                //商家主页
                Intent homepageIntent = new Intent(getActivity(), Me_homepageActivity.class);
                homepageIntent.putExtra("Type", "商家");
                startActivity(homepageIntent);
                break;
            case R.id.me_gouliang:
                //拥有的勾粮
                Intent gouLiangIntent = new Intent(getActivity(), Me_GouLiangActivity.class);
                gouLiangIntent.putExtra("Type", "商家");
                startActivity(gouLiangIntent);
                break;
            case R.id.me_collect:
                //收藏与被收藏
                Intent collectIntent = new Intent(getActivity(), Me_CollectActivity.class);
                collectIntent.putExtra("Type", "商家");
                startActivity(collectIntent);
                break;
            case R.id.me_collect_user:
                startActivity(new Intent(getActivity(), Me_CollectUserActivity.class));
                break;
        }
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // Status 1 is the success case; any other status shows the server's msg as a short
                // message and leaves the views as they were.
                if (bean.status == 1) {
                    // Scrolls back to the top before refilling, so a reload does not leave the
                    // page scrolled down.
                    scrollview.fullScroll(View.FOCUS_UP);
                    business = (Business) bean.Data();
                    username.setText(business.shop_info.store_name);
                    StringUtils.addUriPre(shop_content, business.shop_info.shop_content, " ");
                    // Shows the balance followed by a unit suffix; for example, balance 12 becomes
                    // "12袋".
                    tv_gouliang.setText(business.base_info.balance + "袋");
                    GlideHelper.display(that, business.base_info.head_img, headaa);
                    tv_dizhi.setText(business.shop_info.detailed_address);
                    StringUtils.addUriPre(remarks, business.shop_info.remarks, " ");
                    time.setText(business.shop_info.hours);
                    // Caches the privacy_type under the key "privacy_type" for use elsewhere after
                    // each successful load.
                    Config.putDataCache("privacy_type", business.base_info.privacy_type);
                    GlideHelper.displayHeadImage(that, business.base_info.head_img, head);
                    //设置服务信息
                    if (business.shop_service != null)
                        ApiHelp.setfuwu(getActivity(), business.shop_service, fuwuxinxi);
                    List<Medias.Media_lable> labels = business.shop_info.media_lable;

                    setbiaoqian(labels, tl, R.drawable.geren_biaoqian, lin_biaoqian);
                } else UiUtils.shortM(bean.msg);
                break;
        }
        // The base class is called for every request code, after the handling above.
        super.nofityUpdate(requestCode, bean);
    }

    /**
     * Builds one inflated item view per label inside tl, each with the given drawable as
     * background and the label's title as text.
     */
    public void setbiaoqian(final List<Medias.Media_lable> label_id, TagFlowLayout t, final int image, LinearLayout container) {
        // When EmptyDeal.isEmpy reports the list empty, no new adapter is set, so tags from an
        // earlier load stay on screen.
        if (!EmptyDeal.isEmpy(label_id)) {
            tl.setHasLimitLine(false);
            tl.setAdapter(new TagAdapter<Medias.Media_lable>(label_id) {
                @SuppressLint("NewApi")
                @Override
                public View getView(FlowLayout parent, int position, Medias.Media_lable t) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gouliang_num, parent, false);
                    TextView tlite = (TextView) view.findViewById(R.id.tlite);
                    tlite.setBackground(MeBusinessFragment.this.getResources().getDrawable(image));
                    tlite.setText(label_id.get(position).title);
                    return view;
                }
            });
        }
    }

    /**
     * Required by OnPoiSearchListener; single-item lookups are never started here, so the body is
     * empty.
     */
    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {

    }

    private PoiResult poiResult; // poi返回的结果
    PoiSearch poiSearch;
    PoiSearch.Query query;

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The dialog is closed first, so it goes away whatever the result code or content.
        UiUtils.cancelLoadDialog();
        // Only the success code is handled. Any other code just closes the dialog.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {
                // A result for an earlier query, replaced by a later tap, fails this check and is
                // dropped without any message.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();
                    poiResult.getSearchSuggestionCitys();
                    double longitude = 0;
                    double latitude = 0;
                    // With a page size of 1 this runs at most once. If there are no results, no
                    // map opens.
                    for (PoiItem poiItem : poiItems) {
                        longitude = poiItem.getLatLonPoint().getLongitude();
                        latitude = poiItem.getLatLonPoint().getLatitude();
                    }
                    // A successful search with no hits reports failure instead of opening a map at
                    // 0, 0.
                    if (poiItems.isEmpty())
                        UiUtils.shortM("获取地址信息失败");
                    else
                        startMapActivity(latitude, longitude);
                }
            } else {
                // Reached when the code is success but the result or its query is null.
                UiUtils.shortM("获取地址信息失败");
            }
        }
    }

    /**
     * Passes the coordinates as double extras named "lat" and "lng", which AmapLookActivity is
     * expected to read.
     */
    private void startMapActivity(double lat, double lng) {
        Intent shopMapAct = new Intent(that, AmapLookActivity.class);
        shopMapAct.putExtra("lat", lat);
        shopMapAct.putExtra("lng", lng);
        startActivity(shopMapAct);
    }
}
