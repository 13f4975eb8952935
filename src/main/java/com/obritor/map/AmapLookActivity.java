/*
 * Shows one fixed map point: onCreate reads the "lat" and "lng" extras, centres the camera on them
 * and drops a marker, and each lifecycle callback forwards to the MapView, which needs its own
 * onCreate, onResume, onPause, onSaveInstanceState and onDestroy calls to draw and release the
 * map.
 */
package com.obritor.map;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;

/**
 * Shows the point given by the double extras "lat" and "lng" on the map.
 */
@ViewInject(R.layout.ui_amap_look)
public class AmapLookActivity extends BaseActivity {
    @ViewInject(R.id.map)
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView is first used here, so it must already be filled in by super.onCreate; passing
        // savedInstanceState lets the map restore its own state.
        mapView.onCreate(savedInstanceState);
        // A missing extra reads as 0, which places the point at latitude 0, longitude 0.
        LatLng point = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        AMap aMap = mapView.getMap();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 17));
        aMap.addMarker(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
    }

    @Override
    protected void initView() {
        setTitle("位置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
