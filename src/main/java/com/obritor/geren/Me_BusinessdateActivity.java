/*
 * Shows a merchant's home page for the member id passed in the "sid" extra, reloaded on every
 * onResume through a POST whose reply (request code 1) fills the header, text fields, service tags
 * and media-label tags. The Business from the last successful reply is kept in a field, and later
 * actions read it: chat, phone call and map. Tapping the address opens the map at the stored
 * coordinates. If either coordinate is 0, it first runs an asynchronous AMap keyword search on the
 * address text, and onPoiSearched opens the map with the hit. Placing a call needs CALL_PHONE,
 * which is requested with code 0 and finished in onRequestPermissionsResult. The third icon either
 * collects the shop (code 240) or loads report reasons and submits the one the user picks.
 */
package com.obritor.geren;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.obritor.bean.JuBao;
import com.obritor.bean.Medias;
import com.obritor.conversation.utils.ChatUtils;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.map.AmapLookActivity;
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
import java.util.List;

@ViewInject(R.layout.ui_mebusiness_data)
public class Me_BusinessdateActivity extends BaseActivity implements View.OnClickListener,PoiSearch.OnPoiSearchListener {
    @ViewInject(R.id.titlebarTxt)
    TextView title;
    /**
     * The click attribute names the handler method by string, so clickHead must keep this exact
     * name and a public View parameter.
     */
    @ViewInject(click = "clickHead", value = R.id.me_homepage_img)
    ImageView head;

    @ViewInject(R.id.list)
    ListView list;

    @ViewInject(R.id.fuwuxinxi)
    TagFlowLayout fuwuxinxi;

    @ViewInject(R.id.me_homepage_name)
    TextView username;


    /**
     * Views whose click attribute is "onClick" are all routed into the switch in onClick, which
     * only acts on ids that have a case there.
     */
    @ViewInject(click = "onClick", value = R.id.shop_content)
    TextView shop_content;

    @ViewInject(click = "onClick", value = R.id.time)
    TextView time;
    @ViewInject(click = "onClick", value = R.id.config)
    RelativeLayout config;

    @ViewInject(click = "headaa", value = R.id.headaa)
    ImageView headaa;


    @ViewInject(click = "onClick", value = R.id.icon2Area)
    LinearLayout icon2Area;

    @ViewInject(click = "onClick", value = R.id.homepage)
    LinearLayout homepage;
    @ViewInject(R.id.tv_dizhi)
    TextView tv_dizhi;

    @ViewInject(click = "onClick", value = R.id.lin_dizhi)
    LinearLayout lin_dizhi;

    @ViewInject(click = "onClick", value = R.id.remarks)
    TextView remarks;

    @ViewInject(R.id.scrollview)
    ScrollView scrollview;

    private Dialog createDialog;
    File file;
    private List<Medias.Media_lable> media_lables;
    @ViewInject(R.id.tl)
    TagFlowLayout tl;

    /**
     * Starts as an empty Business and is replaced by the parsed reply in nofityUpdate case 1;
     * chat, call and map all read the most recent value.
     */
    Business business = new Business();

    @Override
    public void initView() {
        // The logged-in user's id equal to "sid" means they are viewing their own shop, so the
        // bottom action bar is hidden. lin_bottom is injected even though it is declared further
        // down.
        if (Config.getLoginInfo().getId().equals(getIntent().getStringExtra("sid"))) {
            lin_bottom.setVisibility(View.GONE);
        } else {
            lin_bottom.setVisibility(View.VISIBLE);
        }
        // The icon follows the same merchant flag that icon3 branches on, so the picture matches
        // the action a tap performs.
        if (Config.getLoginInfo().isMerchant()) {
            ((ImageView) findViewById(R.id.icon3)).setImageResource(R.drawable.icon_collect_hong);
        } else {
            ((ImageView) findViewById(R.id.icon3)).setImageResource(R.drawable.ic_jub);
        }
    }


    public void clickHead(View view) {
        Me_homepageActivity.launchMe(that, 2, getIntent().getStringExtra("sid"));
    }

    @Click(R.id.faxiaoxi)
    public void faxiaoxi() {
        // Uses the member id and store name from the last loaded business, so it relies on case 1
        // having filled shop_info.
        ChatUtils.startChat(that, business.shop_info.member_id, business.shop_info.store_name);
    }
    @Click(R.id.shop_tel)
    public void shop_tel() {
        requestPermission();
    }

    private void callPhone() {
        ApiHelp.StartCallIntent(that, business.shop_info.shop_tel);
    }
    /**
     * Below API 23, permissions are granted at install, so the call goes through directly. From 23
     * on, a missing grant triggers a request with code 0 and returns, and the call is placed later
     * from onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhoneePermission = ContextCompat.checkSelfPermission(that, Manifest.permission.CALL_PHONE);
            if (checkCallPhoneePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                return;
            } else {
                callPhone();
            }
        } else {
            callPhone();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Android can deliver an empty grantResults when the request is interrupted, and
                // that is treated like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    ToastUtils.toastShort("无权限使用该功能");
                }
                break;
            default:
                // Codes other than 0 are left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    @Click(R.id.icon2)
    public void icon2() {
        SharedUtil.showSharenosrs(that,"www.baidu.com","","");
    }

    @Click(R.id.icon3)
    public void icon3() {
        // Merchants collect the shop, with the reply handled under code 240. Others see a loading
        // dialog while the report reasons are fetched, and those arrive as the list handled in
        // case 3.
        if (Config.getLoginInfo().isMerchant()) {
            ApiHelp.collectUser(this, getIntent().getStringExtra("sid"), 240);
        } else {
            UiUtils.showLoadDialog(that, "加载中..");
            CardApiHelp.getonJubao(that);
        }
    }

    /**
     * Posts member_id = "sid" to GOUWO_SJ under request code 1, with the TypeToken making the
     * reply parse as a Business for nofityUpdate.
     */
    public void huoquxinxi() {
        UiUtils.showLoadDialog(that, "加载中..");
        NAction action = new NAction();
        action.setUrl(ApiInterface.GOUWO_SJ);
        action.put("member_id", getIntent().getStringExtra("sid"));
        action.setRequestCode(1);
        action.setTypeToken(new TypeToken<Business>() {
        });
        requestAsynPost(action);
    }

    @Override
    public void onResume() {
        // Refetching before super.onResume means the page is refreshed every time it returns to
        // the foreground, for example after a chat or a map view.
        huoquxinxi();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dizhi:
                // A coordinate of exactly 0 counts as missing, so a shop lying on the equator or
                // the prime meridian is also geocoded from its address text.
                if (business != null && business.shop_info.latitude != 0 && business.shop_info.longitude != 0) {
                    startMapActivity(business.shop_info.latitude, business.shop_info.longitude);
                }else {
                    UiUtils.showLoadDialog(that,"正在获取经纬度...");
                    // The query is kept in a field so onPoiSearched can match the reply to it.
                    // Page size 1 and page currentPage (0) request only the top hit.
                    query = new PoiSearch.Query(tv_dizhi.getText().toString().trim(), "", "");
                    query.setPageSize(1);// 设置每页最多返回多少条poiitem
                    query.setPageNum(currentPage);// 设置查第一页
                    query.setCityLimit(true);
                    poiSearch = new PoiSearch(this, query);
                    poiSearch.setOnPoiSearchListener(this);
                    poiSearch.searchPOIAsyn();// 异步poi查询
                }
                break;
            case R.id.config:
                finish();
                break;
            case R.id.homepage:
                Me_homepageActivity.launchMe(that, 2, getIntent().getStringExtra("sid"));
                break;
            case R.id.lin_dizhi:
                // Duplicates the tv_dizhi branch, so a change to the map lookup has to be made in
                // both cases.
                if (business != null && business.shop_info.latitude != 0 && business.shop_info.longitude != 0) {
                    startMapActivity(business.shop_info.latitude, business.shop_info.longitude);
                }else {
                    UiUtils.showLoadDialog(that,"正在获取经纬度...");
                    query = new PoiSearch.Query(tv_dizhi.getText().toString().trim(), "", "");
                    query.setPageSize(1);// 设置每页最多返回多少条poiitem
                    query.setPageNum(currentPage);// 设置查第一页
                    query.setCityLimit(true);
                    poiSearch = new PoiSearch(this, query);
                    poiSearch.setOnPoiSearchListener(this);
                    poiSearch.searchPOIAsyn();// 异步poi查询
                }
                break;
        }
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // Only status 1 updates the page. Scrolling to the top first means a reload on
                // resume starts the user back at the header.
                if (bean.status == 1) {
                    scrollview.fullScroll(ScrollView.FOCUS_UP);
                    business = (Business) bean.Data();
                    username.setText(business.shop_info.store_name);
                    title.setText("商家主页");
                    GlideHelper.displayHeadImage(that,business.base_info.head_img, head);
                    StringUtils.addUriPre(shop_content, business.shop_info.shop_content," ");
                    tv_dizhi.setText(business.shop_info.detailed_address);
                    StringUtils.addUriPre(remarks, business.shop_info.remarks," ");
                    time.setText(business.shop_info.hours);

                    // With no shop_service the service tags are skipped and the previous tags stay
                    // in place.
                    if (business.shop_service != null) {
                        ApiHelp.setfuwu(that, business.shop_service, fuwuxinxi);
                    }
                    media_lables = business.shop_info.media_lable;
                    // The media labels are drawn as tags in tl using the geren_biaoqian
                    // background.
                    setbiaoqian(media_lables, tl, R.drawable.geren_biaoqian, lin_biaoqian);

                }
                break;
            case 3:
                // The report reasons are shown in a dialog. biaoji is the index of the chosen
                // entry, and its content is submitted against the "sid" member.
                IntentConfig config=new IntentConfig();
                List<JuBao> juBaos= (List<JuBao>) bean.Data();
                config.Jubao(that,juBaos);
                config.setOnClickMyListenerOk(new IntentConfig.OnClickMyListenerOk() {
                    @Override
                    public void OnClick(IntentConfig intentConfig,List<JuBao> jb,int biaoji) {
                        CardApiHelp.setonJubao(that,jb.get(biaoji).content,"",getIntent().getStringExtra("sid"));
                    }
                });
                break;
            case 4:
                // Shows the server's message whatever the status.
                UiUtils.shortM(bean.msg);
                break;
            case 240:
                // Status 1 shows a local success toast. Any other status passes the whole bean to
                // UiUtils.shortM.
                if (bean.status == 1) {
                    ToastUtils.toastShort("收藏成功");
                } else {
                    UiUtils.shortM(bean);
                }
                break;
            default:
                break;
        }
        // The base class sees every reply after the cases above, including unmatched codes.
        super.nofityUpdate(requestCode, bean);
    }
    @ViewInject(R.id.lin_bottom)
    LinearLayout lin_bottom;
    @ViewInject(R.id.lin_biaoqian)
    LinearLayout lin_biaoqian;
    /**
     * An empty label list sets no adapter, so tl keeps the tags from an earlier load. Otherwise
     * each tag inflates item_gouliang_num and gets the image drawable as its background and the
     * label's title as its text.
     */
    public void setbiaoqian(List<Medias.Media_lable> label_id, TagFlowLayout t,final int image, LinearLayout container) {
        if (!EmptyDeal.isEmpy(label_id)) {
            tl.setHasLimitLine(false);
            tl.setAdapter(new TagAdapter<Medias.Media_lable>(label_id) {
                @SuppressLint("NewApi")
                @Override
                public View getView(FlowLayout parent, int position, Medias.Media_lable t) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gouliang_num, parent, false);
                    TextView tlite = (TextView) view.findViewById(R.id.tlite);
                    tlite.setBackground(getResources().getDrawable(image));
                    tlite.setText(label_id.get(position).title);
                    return view;
                }

            });


        }
    }

    PoiSearch poiSearch;
    PoiSearch.Query query;
    /**
     * Set once to 0 and never changed in this class, so every address search asks for the first
     * page.
     */
    int currentPage = 0;
    private PoiResult poiResult; // poi返回的结果

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The loading dialog opened in onClick is closed for every result code, before any checks.
        UiUtils.cancelLoadDialog();
        // For any code other than AMap's success code the loading dialog is closed and nothing
        // else happens.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Each tap builds a new Query, so a late reply from an earlier search fails this
                // equality check and is dropped.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有一些搜索建议
                    double longitude = 0;
                    double latitude = 0;
                    // The page size is 1, so this loop sees at most one item. An empty result
                    // opens no map.
                    for (PoiItem item : poiItems) {
                        longitude = item.getLatLonPoint().getLongitude();
                        latitude = item.getLatLonPoint().getLatitude();
                    }
                    if (poiItems.isEmpty())
                        UiUtils.shortM("获取地址信息失败");
                    else
                        startMapActivity(latitude, longitude);
                }
            } else {
                UiUtils.shortM("获取地址信息失败");
            }
        }

    }

    /**
     * Hands the coordinates to AmapLookActivity as double extras "lat" and "lng".
     */
    private void startMapActivity(final double latitude, final double longitude) {
        Intent intent = new Intent(that, AmapLookActivity.class);
        intent.putExtra("lat", latitude);
        intent.putExtra("lng", longitude);
        startActivity(intent);
    }

    /**
     * Only searchPOIAsyn is used here, so single-item lookups never arrive and this callback does
     * nothing.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

}
