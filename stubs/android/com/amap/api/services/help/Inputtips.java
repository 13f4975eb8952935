/** Stand-in for the AMap search SDK (com.amap.api.services.help): suggestions for a typed keyword from the stand-in's place table, answered on the main thread. */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    /** Places in the city come first; an empty keyword is refused. */
    public void requestInputtips(String keyword, final String city) throws AMapException {
        if (keyword == null || keyword.trim().isEmpty()) {
            throw new AMapException("keyword is empty");
        }
        final List<Tip> tips = new ArrayList<>();
        List<PlaceTable.Place> others = new ArrayList<>();
        for (PlaceTable.Place p : PlaceTable.search(keyword, null)) {
            if (city == null || city.isEmpty() || p.inCity(city)) {
                tips.add(new Tip(p.id, p.point, p.name, p.area()));
            } else {
                others.add(p);
            }
        }
        for (PlaceTable.Place p : others) {
            tips.add(new Tip(p.id, p.point, p.name, p.area()));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always reports CODE_AMAP_SUCCESS with tips from the fixed table; the AMap SDK
                // fetches tips from its servers and can report errors.
                listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
