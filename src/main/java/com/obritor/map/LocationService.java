/*
 * Started, never bound, to get one high-accuracy fix with its address: onStartCommand sets up the
 * client once and starts it, onLocationChanged saves the result into Config and calls stopSelf,
 * and onDestroy then unregisters and releases the client.
 */
package com.obritor.map;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.obritor.base.Config;
import com.obritor.bean.MemberLocation;

/**
 * Takes one location fix and stores it the way SplashActivity does, then stops.
 */
public class LocationService extends Service implements AMapLocationListener {
    private AMapLocationClient mlocationClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            mlocationClient.setLocationListener(this);
            mlocationClient.setLocationOption(option);
        }
        mlocationClient.startLocation();
        // The system does not restart the service if it is killed while waiting for a fix.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 marks a successful fix; on any other result nothing is saved.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            double lat = amapLocation.getLatitude();
            double lng = amapLocation.getLongitude();
            String city = amapLocation.getCity();
            Config.saveLocation(new MemberLocation(lat, lng, amapLocation.getAddress(), city));
            Config.putDataCache("lat", lat + "");
            Config.putDataCache("lng", lng + "");
            Config.putDataCache("nowcity", city);
            // The "city" entry is written only when it is absent or empty, so an existing value is
            // kept while "nowcity" always tracks the latest fix.
            if (Config.getData("city") == null || Config.getData("city").equals(""))
                Config.putData("city", city + "", true);
        }
        // Reached after failures too, ending the service and so releasing the client in onDestroy.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mlocationClient != null) {
            mlocationClient.unRegisterLocationListener(this);
            mlocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
