/** Stand-in for the AMap location SDK (com.amap.api.location): hands out the fix set through setTestFix, on the main thread. */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    /** Error code of the answer when no fix is set. */
    public static final int ERROR_NO_FIX = 1;

    private static double fixLat, fixLng;
    private static String fixAddress, fixCity;
    private static boolean hasFix;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
    }

    /** Sets the device position that clients report from their next startLocation(). */
    public static void setTestFix(double lat, double lng, String address, String city) {
        fixLat = lat;
        fixLng = lng;
        fixAddress = address;
        fixCity = city;
        hasFix = true;
    }

    /** Back to no fix: clients answer with ERROR_NO_FIX. */
    public static void clearTestFix() {
        hasFix = false;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Each call delivers exactly one fix, whatever onceLocation says; the real client keeps
     * locating at its interval unless onceLocation is set.
     */
    public void startLocation() {
        deliverLater();
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void deliverLater() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocation loc = new AMapLocation("gps");
                if (hasFix) {
                    loc.setLatitude(fixLat);
                    loc.setLongitude(fixLng);
                    loc.setTime(System.currentTimeMillis());
                    if (option.needAddress) {
                        loc.address = fixAddress == null ? "" : fixAddress;
                        loc.city = fixCity == null ? "" : fixCity;
                    }
                } else {
                    loc.errorCode = ERROR_NO_FIX;
                    loc.errorInfo = "no location fix available";
                }
                for (AMapLocationListener l : new ArrayList<>(listeners)) {
                    l.onLocationChanged(loc);
                }
            }
        });
    }
}
