/*
 * Lets the user pick a place on an AMap map and returns it to the calling screen as intent extras.
 * The first successful location fix centres the map. Each time the camera stops, a pin fixed at
 * the screen centre bounces, and when the bounce ends the point under it is reverse-geocoded. That
 * result fills the address label, starts a keyword POI search that fills the list under the map,
 * and takes a map screenshot whose saved path is sent back. List taps and typed searches also
 * change the selection, and the send button returns data only while isfinish is true.
 */
package com.obritor.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.obritor.base.Config;
import com.obritor.base.ImagePathProvider;
import com.obritor.base.StringUtils;
import com.obritor.bean.AddressBean;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.CommonViewHolder;
import com.obritor.ui.widget.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the map's location source and the listener for location, geocode and POI
 * callbacks, so every async result lands back on the fields below.
 */
@ViewInject(R.layout.ui_map)
public class AmapActivity extends BaseActivity implements LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    private AMap aMap;

    public static MarkerOptions markerOption = new MarkerOptions();

    private GeocodeSearch geocoderSearch;

    /**
     * Absolute path of the last saved map screenshot, sent as the "ditujietu" extra; a list row
     * without coordinates leaves it unchanged.
     */
    private String ditujietu;
    private PoiResult poiResult;
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索

    MapView mMapView = null;
    LocationSource.OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;
    boolean isFirstFix = true;
    boolean is_searching;
    boolean isfinish;
    private Marker marker;
    /**
     * Camera target from the most recent camera stop; it is read only when a pin bounce ends, so
     * it always holds the newest stop at that moment.
     */
    LatLonPoint latLonPoint;
    /**
     * lat and lng hold the reverse-geocoded point as text, and become empty strings when a list
     * row without coordinates is chosen.
     */
    public String lat;
    public String lng;

    String addressName;
    /**
     * Sent as "dagaidizhi": district plus street after a reverse geocode, or the tapped row's area
     * text.
     */
    private String address_dagai;
    /**
     * Sent as "xiangxidizhi": the formatted address after a reverse geocode, or the tapped row's
     * detail_address.
     */
    private String address_xiangxi;
    private Dialog showLoadDialog;
    private MyListView me_lv;
    private BaseAdapter baseAdapter;
    /**
     * Reset to 0 for every search, so only the first page of results is ever requested.
     */
    private int currentPage = 0;
    /**
     * Fixed position of the grow marker; only addGrowMarker reads it.
     */
    private LatLng latlng = new LatLng(39.761, 116.434);// 中心点的经纬度，这里是北京
    /**
     * Set to true when the top address label is tapped or Enter is pressed in the keyword field,
     * and set to false when a list row is tapped.
     */
    public boolean ischoosetop = true; // 默认选中定位当前位置
    private TextView tv_start_address;
    private EditText etkeyWord;
    private Button searchButton;
    /**
     * The accepted first fix, or a placeholder created by a row tap; row taps overwrite its
     * coordinates and reuse it.
     */
    AMapLocation amapLocation_temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns RESULT_CANCELED unless a later path replaces it with RESULT_OK, so back
        // navigation reports no choice.
        setResult(RESULT_CANCELED, getIntent());
        mMapView = (MapView) findViewById(R.id.map);
        ViewGroup.LayoutParams lp = mMapView.getLayoutParams();
        // Map height becomes half the screen width, for example 540 px on a screen 1080 px wide.
        lp.height = getResources().getDisplayMetrics().widthPixels >> 1;
        mMapView.setLayoutParams(lp);
        // The MapView lifecycle is forwarded here and in onResume, onPause, onSaveInstanceState
        // and onDestroy.
        mMapView.onCreate(savedInstanceState);// 必须要写
        TextView rightText = initTitle();
        tv_start_address = (TextView) findViewById(R.id.tv_start_address);
        btnSend(rightText);
        tvStartAddress();
        etkeyWord = (EditText) findViewById(R.id.keyWord);
        me_lv = (MyListView) findViewById(R.id.me_lv);
        View ll_zanwei = findViewById(R.id.ll_zanwei);
        editChange(ll_zanwei);
        editKeyDown();
        searchButton = (Button) findViewById(R.id.searchButton);
        btnGoback();
        btnSearch();
        // aMap is assigned inside this call, so aboutMapListenersInit, which registers listeners
        // on aMap, must run after it.
        aboutMapConfigInit();
        configListView();
        aboutMapListenersInit();

    }

    /**
     * Builds the adapter before attaching it. A row tap checks only that row, unselects the top
     * label, and then either moves the map to the row's coordinates or, if either coordinate is
     * zero, takes the row's text as the address.
     */
    private void configListView() {
        initAdapter();
        me_lv.setAdapter(baseAdapter);
        me_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                         @Override
                                         public void onItemClick(AdapterView<?> parent, View view,
                                                                 int position, long id) {
                                             ischoosetop = false;
                                             for (int i = 0; i < addressBeans.size(); i++) {
                                                 // Exactly one row ends up checked; for example,
                                                 // tapping position 2 of 5 sets rows 0, 1, 3 and 4 to
                                                 // false.
                                                 addressBeans.get(i).ischecked = i == position;
                                             }
                                             tv_start_address.setTextColor((getColors(R.color.text1)));
                                             tv_start_address.setCompoundDrawables(null, null, null, null);
                                             baseAdapter.notifyDataSetChanged();

                                             AddressBean addressBean = addressBeans.get(position);
                                             if (addressBean.latitude != 0
                                                     && addressBean.longitude != 0) {
                                                 // clear() removes every marker, so the centre pin and
                                                 // the grow marker are added again afterwards.
                                                 aMap.clear();
                                                 growMarker = null;
                                                 addMarkersToMap();
                                                 // The last accepted fix object, or a new one when no
                                                 // fix came, is reused with its coordinates
                                                 // overwritten. Passing it to the location listener
                                                 // moves the map there, and the camera-finish callback
                                                 // then bounces the pin and reverse-geocodes the new
                                                 // centre.
                                                 if (amapLocation_temp == null) {
                                                     amapLocation_temp = new AMapLocation("");
                                                 }
                                                 amapLocation_temp.setLatitude(addressBeans.get(position).latitude);
                                                 amapLocation_temp.setLongitude(addressBeans.get(position).longitude);
                                                 mListener.onLocationChanged(amapLocation_temp);
                                             } else {
                                                 // Without coordinates there is nothing to geocode or
                                                 // capture, so isfinish is set at once and sending
                                                 // can proceed without a new screenshot.
                                                 tv_start_address.setText(addressBean.area);
                                                 address_dagai = addressBean.area;
                                                 address_xiangxi = addressBean.detail_address;
                                                 lat = "";
                                                 lng = "";
                                                 isfinish = true;
                                             }

                                         }
                                     }

        );
        // The footer is always inflated and given a click handler, but it is added to the list
        // only when the "hide" extra is false.
        View footer_add_address = getLayoutInflater().inflate(R.layout.add_item, null);
        if (!getIntent().getBooleanExtra("hide", false)) {
            me_lv.addFooterView(footer_add_address);
        }
        footer_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddNewAddress();
            }
        });
    }

    /**
     * Markers are added on map load because the screen-centre pin needs the loaded camera and
     * projection to work out its pixel position.
     */
    private void aboutMapListenersInit() {
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                addMarkersToMap();
                // The camera zooms two levels below the maximum; for example, a maximum of 20
                // gives 18.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 2));
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Set on every camera move. It is cleared only when a reverse-geocode result
                // arrives. Sending waits for the new centre's screenshot.
                is_searching = true;
                isfinish = false;
                // 在camera动画实时回调

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The bounce starts before latLonPoint is updated, but the geocode runs only when
                // the bounce ends, so it reads the newly stored target.
                startJumpAnimation();
                latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
            }

        });
    }

    /**
     * Registering this activity as the location source makes AMap call activate when my-location
     * is enabled, and deactivate when it is disabled.
     */
    private void aboutMapConfigInit() {
        aMap = mMapView.getMap();
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(false);// 不显示指南针
        uiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位一次，且将视角移动到一次性地图中心点。

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

    }

    /**
     * Searches the trimmed keyword, or shows a toast when it is empty; unlike the Enter key, this
     * does not reset the selection or hide the keyboard.
     */
    private void btnSearch() {
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etkeyWord.getText().toString()
                        .trim())) {
                    UiUtils.shortM("请输入详细位置");
                } else {
                    doSearchQuery(etkeyWord.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Hides the soft keyboard before finishing, so the result set in onCreate, RESULT_CANCELED, is
     * returned unless something replaced it.
     */
    private void btnGoback() {
        findViewById(R.id.back_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etkeyWord.getWindowToken(), 0);
                that.finish();
            }
        });
    }

    /**
     * On Enter key-down, the top label becomes selected and every row is unchecked, and a search
     * runs if the field is not empty. The method returns true only when a search started; an empty
     * Enter, key-up events and other keys return false and go to the EditText's default handling.
     */
    private void editKeyDown() {
        etkeyWord.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ischoose = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String et = etkeyWord.getText().toString().trim();
                    tv_start_address.setTextColor((getColors(R.color.color_green_dark)));
                    Drawable drawable = getResources().getDrawable(R.drawable.checkbox_pressed);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_start_address.setCompoundDrawables(null, null, drawable, null);
                    if (addressBeans.size() > 0) {
                        for (AddressBean addressBean : addressBeans) {
                            addressBean.ischecked = false;
                        }
                        baseAdapter.notifyDataSetChanged();
                    }
                    if (!TextUtils.isEmpty(et)) {
                        final String keyword = etkeyWord.getText().toString().trim();
                        doSearchQuery(keyword);

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etkeyWord.getWindowToken(), 0);
                        ischoose = true;
                    } else {
                        UiUtils.shortM("请输入关键字");
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etkeyWord.getWindowToken(), 0);
                    }
                }
                return ischoose;
            }
        });
    }

    /**
     * The ll_zanwei view is visible only while the keyword field is empty.
     */
    private void editChange(final View ll_zanwei) {
        etkeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    ll_zanwei.setVisibility(View.VISIBLE);
                } else {
                    ll_zanwei.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The "fabu" extra chooses the button caption; the right-side view is returned so btnSend can
     * attach the send handler to it.
     */
    private TextView initTitle() {
        boolean isFabu = getIntent().getBooleanExtra("fabu", false);
        setTitle("位置");
        TextView rightText = (TextView) findViewById(R.id.rightText);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(isFabu ? "确定" : "发送");
        rightText.setTextColor(getColors(R.color.color_green_dark));
        return rightText;
    }

    /**
     * Tapping the label only marks it as selected, with green text and a check drawable, and
     * unchecks the rows; it does not move the map or change isfinish.
     */
    private void tvStartAddress() {
        tv_start_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ischoosetop = true;
                tv_start_address.setTextColor(getColors(R.color.color_green_dark));
                Drawable drawable = getResources().getDrawable(R.drawable.checkbox_pressed);
                // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_start_address.setCompoundDrawables(null, null, drawable, null);
                if (addressBeans.size() > 0) {
                    for (AddressBean addressBean : addressBeans) {
                        addressBean.ischecked = false;
                    }
                    baseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sending is refused while the label still shows the locating text, which covers the time
     * before any address has been resolved.
     */
    private void btnSend(TextView rightText) {
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_start_address.getText().toString()
                        .trim().equals("正在定位中")) {
                    UiUtils.shortM("正在定位中，请稍候..");
                    return;
                }
                Intent intent = getIntent();
                // isfinish gates the result. It becomes true when a list row without coordinates
                // is picked, or once a map screenshot has been saved, and false when the map
                // moves. A screenshot that comes back null or fails to save leaves it false.
                if (isfinish) {
                    // All values go onto the launching intent, so extras the caller passed in,
                    // such as "address", are overwritten in the result.
                    intent.putExtra("address", tv_start_address.getText().toString().trim());
                    intent.putExtra("dagaidizhi", address_dagai);
                    intent.putExtra("xiangxidizhi", address_xiangxi);
                    intent.putExtra("ditujietu", ditujietu);
                    intent.putExtra("lat",lat);
                    intent.putExtra("lng",lng);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    UiUtils.shortM("正在定位中，请稍候..");
                }
            }
        });
    }


    /**
     * Adds 0.5 before truncating, so the result is rounded; for example, 125 dp at density 1.5
     * gives 187.5 + 0.5 = 188 px.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕中心marker 跳动
     */
    public void startJumpAnimation() {

        // A new bounce is not started while one is running, so a camera stop during a bounce is
        // geocoded only through the running bounce's end callback.
        if (screenMarker != null && !theFlagOfAnimationRunning) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = screenMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // The target point is 125 dp above the pin on screen, converted back to map
            // coordinates for TranslateAnimation.
            point.y -= dip2px(this, 125);
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        // The curve rises and falls back: input 0 gives 0, input 0.5 gives 0.5
                        // (halfway to the target), input 0.75 gives about 0.067 and input 1 gives
                        // 0, so the pin ends where it started.
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            screenMarker.setAnimation(animation);
            //开始动画
            screenMarker.startAnimation();

            // The end callback requests the reverse geocode of latLonPoint and clears the running
            // flag so the next camera stop can bounce again.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {
                    theFlagOfAnimationRunning = true;
                }

                @Override
                public void onAnimationEnd() {
                    getAddress(latLonPoint);
                    theFlagOfAnimationRunning = false;
                }
            });

        } else {
            Log.e("ama", "screenMarker is null");
        }
    }

    /**
     * Pinned to pixel coordinates, so it stays at the screen centre while the map pans;
     * getPosition then returns the map point under it.
     */
    Marker screenMarker = null;
    /**
     * A null value means the grow marker must be added again, as happens after aMap.clear() in a
     * row tap.
     */
    Marker growMarker = null;

    /**
     * Called on map load and again after each clear() triggered by a row tap.
     */
    private void addMarkersToMap() {

        addMarkerInScreenCenter();
        addGrowMarker();
    }

    /**
     * 在屏幕中心添加一个Marker
     */
    private void addMarkerInScreenCenter() {
        // The pixel position comes from the camera target when the pin is created, and the 0.5
        // anchor centres the icon on that point.
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        screenMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)));
        //设置Marker在屏幕上,不跟随地图移动
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    /**
     * Set by the bounce's start callback and cleared by its end callback.
     */
    private boolean theFlagOfAnimationRunning = false;

    public void addGrowMarker() {
        // The grow marker is created at the latlng field once, and again after clear() removed
        // it. Other calls only replay its scale-in animation.
        if (growMarker == null) {

            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                    .position(latlng);
            growMarker = aMap.addMarker(markerOptions);
        }
        startGrowAnimation();

    }


    /**
     * Scales the marker from nothing to full size, evenly, over 1000 ms.
     */
    private void startGrowAnimation() {
        if (growMarker != null) {
            Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f);
            animation.setInterpolator(new LinearInterpolator());
            //整个移动所需要的时间
            animation.setDuration(1000);
            //设置动画
            growMarker.setAnimation(animation);
            //开始动画
            growMarker.startAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The client may already be null if deactivate ran, so it is destroyed only when it still
        // exists.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * The stored listener is what moves the location dot and camera; both the first fix and row
     * taps go through it.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        startLocation();
    }

    /**
     * 启动定位
     */
    private void startLocation() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
        }
        mlocationClient.startLocation();
    }

    /**
     * Stops and destroys the client and clears the reference, so the next activate builds a new
     * client.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * City of the first accepted fix; it stays an empty string until then.
     */
    String city = "";

    /**
     * Row taps call mListener directly, so their coordinates do not pass through the first-fix
     * filter here.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            // Only the first fix with error code 0 is forwarded and kept in amapLocation_temp.
            // Once isFirstFix is false, later fixes no longer move the map away from where the user
            // panned.
            if (amapLocation != null && amapLocation.getErrorCode() == 0 && isFirstFix) {
                LatLng location = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                amapLocation_temp = amapLocation;

                city = amapLocation.getCity();
                isFirstFix = false;
                mListener.onLocationChanged(amapLocation);
            }
        }
    }

    /**
     * Asks for the address within 200 metres of the point, in AMap coordinates; the answer arrives
     * in onRegeocodeSearched.
     */
    public void getAddress(LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 逆地理编码查询回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A non-success code is ignored without any message, and the label and isfinish stay as
        // they were.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                // The label shows the formatted address with the "附近" suffix, and addressName is
                // also passed to the add-address screen.
                addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
                address_dagai = result.getRegeocodeAddress().getDistrict() + result.getRegeocodeAddress().getStreetNumber().getStreet();
                address_xiangxi = result.getRegeocodeAddress().getFormatAddress();
                tv_start_address.setText(addressName);
                is_searching = false;
                // The coordinates come from the query echoed in the result, so they match the
                // point that was geocoded; for example, latitude 39.9 becomes "39.9".
                lat = result.getRegeocodeQuery().getPoint().getLatitude() + "";
                lng = result.getRegeocodeQuery().getPoint().getLongitude() + "";
                // The formatted address is used as the keyword, so the list fills with POIs that
                // match it.
                doSearchQuery(result.getRegeocodeAddress().getFormatAddress());
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                        Log.i("map", "");
                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int status) {
                        // isfinish is reset before the save attempt and becomes true only after a
                        // screenshot is saved.
                        isfinish = false;
                        if (null == bitmap) {
                            return;
                        }
                        // The file name is fixed, so each screenshot overwrites the previous one
                        // at the same path.
                        File tempFile = new File(ImagePathProvider.provideImagePath(that), "amap_shot.png");
                        boolean success = UiUtils.saveBitmapToFile(bitmap, tempFile.getAbsolutePath());
                        if (success) {
                            ditujietu = tempFile.getAbsolutePath();
                            isfinish = true;
                        }
                    }
                });
            } else {
                UiUtils.shortM("定位失败了");
            }
        }
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(String key) {
        showLoadDialog = UiUtils.showLoadDialog(that);
        currentPage = 0;
        query = new PoiSearch.Query(key, "", StringUtils.ifNull(getIntent().getStringExtra("address")));// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        // Requests the first page, with at most 10 items.
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        query.setCityLimit(true);

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    /**
     * The dialog is dismissed for every callback. An empty or missing result clears the list and
     * shows a not-found toast, while an error code shows a failure toast and leaves the list
     * unchanged.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        showLoadDialog.dismiss();
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A result for an older query than the current one is not shown, and leaves the
                // list to the newer search.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始

                    if (poiItems != null && poiItems.size() > 0) {
                        buildAddressList(poiItems);
                        return;
                    }

                } else {
                    return;
                }
            }
            clearAddressBean();
            ToastUtils.toastLong("没找到指定位置~");
        } else {
            ToastUtils.toastShort("定位失败,请稍后重试");
        }

    }


    /**
     * Request 255 comes from toAddNewAddress. Any non-null data is forwarded whatever the
     * resultCode, with lat and lng taken from Config rather than from the map, and with no
     * screenshot extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 255 && null != data) {
            AddressBean address = new AddressBean();
            address.area = data.getStringExtra("TAG_NAME");
            address.detail_address = data.getStringExtra("TAG_ADDRESS");
            Intent intent = getIntent();
            intent.putExtra("address", address.area);
            intent.putExtra("dagaidizhi", address.area);
            intent.putExtra("xiangxidizhi", address.detail_address);
            intent.putExtra("lat", Config.getLat());
            intent.putExtra("lng", Config.getLng());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Backing list for the adapter; each successful search replaces all of its rows.
     */
    List<AddressBean> addressBeans = new ArrayList<>();

    /**
     * Clearing first, rather than appending, keeps the list to the latest search only.
     */
    private void buildAddressList(List<PoiItem> poiItems) {
        clearAddressBean();
        makeAddressBean(poiItems);
    }

    private void clearAddressBean() {
        if (addressBeans != null) {
            addressBeans.clear();
        }
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * getItem and getItemId return placeholders, so the row-click handler reads addressBeans by
     * position instead.
     */
    private void initAdapter() {
        baseAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CommonViewHolder cvh = CommonViewHolder.getCVH(convertView, that, R.layout.item_address);
                TextView tv_detail_address = (TextView) cvh.getView(R.id.tv_detail_address);
                TextView tv_area = (TextView) cvh.getView(R.id.tv_area);
                tv_detail_address.setText(addressBeans.get(position).area);
                tv_detail_address.setTextColor(getColors(addressBeans.get(position).ischecked ? R.color.color_green_dark : R.color.text1));
                tv_area.setTextColor(getColors(!addressBeans.get(position).ischecked ? R.color.text4 : R.color.color_green_dark));
                tv_area.setText(addressBeans.get(position).detail_address);
                ImageView iv = (ImageView) cvh.getView(R.id.iv);
                // Resource id 0 leaves unchecked rows without an image.
                iv.setImageResource(addressBeans.get(position).ischecked ? R.drawable.checkbox_pressed : 0);
                return cvh.convertView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {

                return addressBeans.size();
            }
        };
    }

    /**
     * Each POI becomes one row: the title as area, province, city and getAdName concatenated as
     * detail_address, and the POI's coordinates. Rows built here therefore move the map when
     * tapped, unless a coordinate is zero.
     */
    private void makeAddressBean(List<PoiItem> poiItems) {
        for (PoiItem poiItem : poiItems) {
            AddressBean addressBean = new AddressBean();
            addressBean.detail_address = poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName();
            addressBean.area = poiItem.getTitle();
            addressBean.longitude = poiItem.getLatLonPoint().getLongitude();
            addressBean.latitude = poiItem.getLatLonPoint().getLatitude();
            addressBeans.add(addressBean);
        }

        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the raw keyword text and the last geocoded address, which is null if no reverse
     * geocode has succeeded yet; the reply arrives in onActivityResult with code 255.
     */
    private void toAddNewAddress() {
        Intent intent = new Intent(this, AddAddressAct.class);
        intent.putExtra("TAG_NAME", etkeyWord.getText().toString());
        intent.putExtra("TAG_ADDRESS", addressName);
        startActivityForResult(intent, 255);
    }
}
