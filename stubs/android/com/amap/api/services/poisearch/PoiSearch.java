/** Stand-in for the AMap search SDK (com.amap.api.services.poisearch): keyword place search over the stand-in's place table, answered on the main thread. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        /**
         * category is ignored here, while the AMap SDK uses it to narrow the results by place
         * type.
         */
        public Query(String query, String category, String city) {
            this.query = query;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Always reports CODE_AMAP_SUCCESS; the AMap SDK searches on its servers and
                    // can answer with an error code.
                    listener.onPoiSearched(search(), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private PoiResult search() {
        String city = query.cityLimit ? query.city : null;
        List<PlaceTable.Place> found = PlaceTable.search(query.query, city);
        List<String> suggestions = new ArrayList<>();
        if (found.isEmpty() && city != null) {
            for (PlaceTable.Place p : PlaceTable.search(query.query, null)) {
                if (!suggestions.contains(p.city)) {
                    suggestions.add(p.city);
                }
            }
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(0, query.pageNum) * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            page.add(found.get(i).toPoiItem());
        }
        return new PoiResult(query, page, suggestions);
    }
}
