/** Stand-in for the AMap map SDK (com.amap.api.maps): the map behind a MapView; keeps camera, markers, my-location source and listeners. */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;
    static final int BACKGROUND = 0xFFEDEAE2;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    final MapView view;
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10f;
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private OnMapLoadedListener loadedListener;
    private OnCameraChangeListener cameraListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled, activated, loaded;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private Location myLocation;

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }
            myLocation = location;
            if (myLocationType == LOCATION_TYPE_LOCATE) {
                moveCamera(new CameraUpdate(new LatLng(location.getLatitude(), location.getLongitude()), Float.NaN));
            } else {
                view.invalidate();
            }
        }
    };

    private final Runnable cameraFinish = new Runnable() {
        @Override
        public void run() {
            if (cameraListener != null) {
                CameraPosition p = getCameraPosition();
                cameraListener.onCameraChange(p);
                cameraListener.onCameraChangeFinish(p);
            }
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    double worldSize() {
        return 256 * Math.pow(2, zoom);
    }

    public void setLocationSource(LocationSource source) {
        if (activated) {
            activated = false;
            locationSource.deactivate();
        }
        locationSource = source;
        updateLocating();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocating();
    }

    private void updateLocating() {
        if (myLocationEnabled && locationSource != null && !activated) {
            activated = true;
            locationSource.activate(locationListener);
        } else if (!myLocationEnabled && activated) {
            activated = false;
            locationSource.deactivate();
        }
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public float getMaxZoomLevel() {
        return 19f;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(3f, Math.min(getMaxZoomLevel(), update.zoom));
        }
        view.invalidate();
        cameraStopped();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Projection getProjection() {
        return projection;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, projection, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /**
     * The shot is a blank bitmap of the view's size in the background colour, with no markers,
     * unlike the real SDK, which captures the rendered map.
     */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(BACKGROUND);
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, 1);
            }
        });
    }

    /** The view has its size: the map is loaded. */
    void onSized() {
        if (loaded) {
            return;
        }
        loaded = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadedListener != null) {
                    loadedListener.onMapLoaded();
                }
            }
        });
    }

    /** A drag by (dx, dy) pixels moves the map with the finger. */
    void panBy(float dx, float dy) {
        // One-finger drags are the only gesture this map answers; pinch zoom and flings, which the
        // real map supports, do nothing here.
        target = projection.fromScreenLocation(new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy)));
        view.invalidate();
        if (cameraListener != null) {
            cameraListener.onCameraChange(getCameraPosition());
        }
    }

    void cameraStopped() {
        if (loaded) {
            handler.removeCallbacks(cameraFinish);
            handler.post(cameraFinish);
        }
    }

    /**
     * Only a flat background, the markers and a blue my-location dot are drawn, while the real map
     * renders map tiles, which this stub never loads.
     */
    void draw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (Marker marker : markers) {
            marker.draw(canvas);
        }
        if (myLocationEnabled && myLocation != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFF3D8AF7);
            canvas.drawCircle(p.x, p.y, 12, paint);
        }
    }

    void destroy() {
        if (activated) {
            activated = false;
            locationSource.deactivate();
        }
        handler.removeCallbacksAndMessages(null);
        markers.clear();
    }
}
