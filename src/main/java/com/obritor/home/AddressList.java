/*
 * Lets the user pick a location to attach, starting from a single high-accuracy location fix. A
 * successful fix stores the address, city and coordinates and runs search(): with an empty keyword
 * it reverse-geocodes nearby points of interest, otherwise it asks for input tips for the typed
 * keyword. Both paths feed setData(), which puts fixed rows in front of the results and rebuilds
 * the list adapter. A tap returns the chosen row's index and title to the caller via setResult and
 * closes the screen.
 */
package com.obritor.home;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@ViewInject(R.layout.ui_location_poi_list)
public class AddressList extends BaseActivity implements PoiSearch.OnPoiSearchListener, AMapLocationListener {

    String city = "武汉";

    @ViewInject(R.id.refreshLayout)
    PullToRefreshListView listView;

    PoiSearch.Query query;
    Inputtips tips;

    @ViewInject(R.id.search)
    EditText search;
    List<PoiItem> poiInfos;
    String keyword = "";

    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    AMapLocation aMapLocation;

    String address, old_address;
    double lat, lng;
    /**
     * Adapter row that shows the check image; it stays 0 until a successful fix copies the
     * caller's "loca_position" extra into it.
     */
    int loca_position;

    @Override
    public void initView() {
        setTitle("添加位置");
        old_address = getIntent().getStringExtra("address");

        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只定一次
        mLocationOption.setOnceLocation(true);
        //返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // The dialog is dismissed by a failed fix or by the reverse-geocode callback.
        UiUtils.showLoadDialog(that, "正在获取位置信息");

        mlocationClient.startLocation();
        Logger.E(address);


        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        UiUtils.addEmptyView(that, listView.getRefreshableView(), "暂无内容");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the clicked position down by one so that 0 is the first row built in
                // setData().
                position=position-1;
                Intent intent=new Intent();
                // Every row from index 2 onward is reported as 1. For example, adapter row 5
                // returns loca_position 1 with row 5's title, while row 0 (the hide row) returns 0
                // and a null address.
                intent.putExtra("loca_position", position >=2 ? 1 :position);
                intent.putExtra("address", position==0 ? null :poiInfos.get(position).getTitle());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit reruns search(), and clearing the box switches back to the
                // nearby-points search.
                keyword = search.getText().toString();
                search();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // An error code of 0 marks a successful fix. Otherwise only the load dialog is dismissed
        // and the list stays empty.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            aMapLocation = amapLocation;
            address = aMapLocation.getAddress();
            city = aMapLocation.getCity();
            lat = aMapLocation.getLatitude();
            lng = aMapLocation.getLongitude();
            loca_position=getIntent().getIntExtra("loca_position",0);
            search();
        } else {
            UiUtils.cancelLoadDialog();
        }
    }


    @Override
    protected void onDestroy() {
        // Stops the location client so no callback arrives after the screen is gone.
        mlocationClient.stopLocation();
        super.onDestroy();
    }


    void search() {
        // The keyword decides the source: empty means points near the last fix, anything else
        // means keyword tips.
        if (EmptyDeal.isEmpy(keyword)) {
            GeocodeSearch geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    // Only the success code fills the list. The load dialog is dismissed whatever
                    // the result.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        if (result.getRegeocodeAddress().getPois() != null) {
                            result.getRegeocodeAddress().getNeighborhood();
                            result.getRegeocodeAddress().getRoads();
                            setData(result.getRegeocodeAddress().getPois());
                        }
                    }
                    UiUtils.cancelLoadDialog();
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                }
            });
            // Looks up points within a radius of 1000 around the stored lat/lng, using the AMap
            // coordinate type.
            RegeocodeQuery regeoQuery = new RegeocodeQuery(new LatLonPoint(lat, lng), 1000, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(regeoQuery);


        } else {
            tips = new Inputtips(that, new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> tipList, int rCode) {
                    List<PoiItem> pois = new ArrayList<>();
                    // Each tip becomes a PoiItem carrying its id, point, name and district, so
                    // that setData handles both search paths alike.
                    for (Tip tip : tipList) {
                        pois.add(new PoiItem(tip.getPoiID(), tip.getPoint(), tip.getName(), tip.getDistrict()));
                    }
                    setData(pois);

                }
            });

            try {
                // The city argument is an empty string, so the tips are not limited to the stored
                // city.
                tips.requestInputtips(keyword, "");
            } catch (AMapException e) {
                e.printStackTrace();
                UiUtils.shortM("获取地址信息失败");
            }
        }
    }

    /**
     * Mutates the list it is given and keeps it as poiInfos, because the click handler reads
     * titles from the same list.
     */
    void setData(List<PoiItem> pois) {

        PoiItem hideItem =new PoiItem("123",new LatLonPoint(3,0),"不显示位置",null);
        PoiItem currentItem =new PoiItem("124",new LatLonPoint(0,3),address,"当前所在区域");

        poiInfos = pois;
        // With no results, the keyword itself is offered as a row so that the typed text can still
        // be picked.
        if(EmptyDeal.isEmpy(pois))
          poiInfos.add(new PoiItem("121",new LatLonPoint(0,3),keyword,null));

        // Each insert goes at index 0, so the final order is: hide row, old address (only when the
        // caller passed one), current address, then the results.
        poiInfos.add(0,currentItem);
        if(old_address!=null)
             poiInfos.add(0,new PoiItem("122",new LatLonPoint(3,0),old_address,null));
        poiInfos.add(0,hideItem);
        // A new adapter is built on every call. The second text line is hidden when a row has no
        // snippet.
        listView.setAdapter(new ViewHolderAdapter<PoiItem>(that, poiInfos, R.layout.item_2textview) {
            @Override
            public void fillView(ViewHodler holder, PoiItem poiinfo, int position) {
                holder.setText(R.id.text1, poiinfo.getTitle());
                holder.setText(R.id.text2, poiinfo.getSnippet());
                holder.setVisibility(R.id.text2,poiinfo.getSnippet()!=null);
                holder.setVisibility(R.id.img,position==loca_position);
            }
        });
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Only the success code updates the list.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            setData(poiResult.getPois());
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }


}
