/** Stand-in for the AMap search SDK (com.amap.api.services): the small list of places that PoiSearch, GeocodeSearch and Inputtips search. */
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The real AMap search SDK sends its queries to AMap's online service, but this stub answers them
 * only from the fifteen fixed places in ROWS, so a search can only ever return one of these.
 */
public final class PlaceTable {
    public static final class Place {
        public final String id, name, province, city, district, street, number;
        public final LatLonPoint point;

        Place(int index, String[] row) {
            // Ids here are just "P" plus the row's 1-based position (P1 to P15), not ids issued by
            // AMap.
            id = "P" + index;
            name = row[0];
            point = new LatLonPoint(Double.parseDouble(row[1]), Double.parseDouble(row[2]));
            province = row[3];
            city = row[4];
            district = row[5];
            street = row[6];
            number = row[7];
        }

        /** Province, city (unless the same), district. */
        public String area() {
            return province + (city.equals(province) ? "" : city) + district;
        }

        public String address() {
            return area() + street + number;
        }

        public PoiItem toPoiItem() {
            PoiItem item = new PoiItem(id, point, name, street + number);
            item.provinceName = province;
            item.cityName = city;
            item.adName = district;
            return item;
        }

        int score(String key) {
            if (name.contains(key) || key.contains(name)) {
                return 3;
            }
            if (address().contains(key) || key.contains(district + street)) {
                return 2;
            }
            return key.contains(district) && key.contains(city.replace("市", "")) ? 1 : 0;
        }

        /** Whether the place lies in the named city, province or area (e.g. "武汉", "湖北省武汉市洪山区"). */
        public boolean inCity(String c) {
            return c.contains(city.replace("市", "")) || city.contains(c) || province.contains(c);
        }
    }

    // name, lat, lng, province, city, district, street, number
    private static final String[][] ROWS = {
            {"天安门广场", "39.903179", "116.397755", "北京市", "北京市", "东城区", "东长安街", ""},
            {"故宫博物院", "39.917839", "116.397029", "北京市", "北京市", "东城区", "景山前街", "4号"},
            {"王府井百货大楼", "39.914560", "116.411264", "北京市", "北京市", "东城区", "王府井大街", "255号"},
            {"北京站", "39.902717", "116.427063", "北京市", "北京市", "东城区", "毛家湾胡同", "甲13号"},
            {"国家大剧院", "39.904330", "116.389410", "北京市", "北京市", "西城区", "西长安街", "2号"},
            {"三里屯太古里", "39.933780", "116.454220", "北京市", "北京市", "朝阳区", "三里屯路", "19号"},
            {"北京大学", "39.992810", "116.310580", "北京市", "北京市", "海淀区", "颐和园路", "5号"},
            {"黄鹤楼", "30.544850", "114.302900", "湖北省", "武汉市", "武昌区", "蛇山西山坡", "特1号"},
            {"武汉大学", "30.539980", "114.364570", "湖北省", "武汉市", "武昌区", "八一路", "299号"},
            {"江汉路步行街", "30.578030", "114.287830", "湖北省", "武汉市", "江汉区", "江汉路", ""},
            {"汉口火车站", "30.617920", "114.255680", "湖北省", "武汉市", "江汉区", "发展大道", ""},
            {"光谷广场", "30.506430", "114.398270", "湖北省", "武汉市", "洪山区", "珞喻路", ""},
            {"东方明珠", "31.239690", "121.499750", "上海市", "上海市", "浦东新区", "世纪大道", "1号"},
            {"外滩", "31.240350", "121.490370", "上海市", "上海市", "黄浦区", "中山东一路", ""},
            {"人民广场", "31.231740", "121.475540", "上海市", "上海市", "黄浦区", "人民大道", ""},
    };

    private static final List<Place> PLACES = new ArrayList<>();

    static {
        for (int i = 0; i < ROWS.length; i++) {
            PLACES.add(new Place(i + 1, ROWS[i]));
        }
    }

    private PlaceTable() {
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double dla = la2 - la1, dlo = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Places within radius metres of the point, nearest first. */
    public static List<Place> near(final LatLonPoint p, double radius) {
        List<Place> out = new ArrayList<>();
        for (Place place : PLACES) {
            if (distance(p, place.point) <= radius) {
                out.add(place);
            }
        }
        Collections.sort(out, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(p, a.point), distance(p, b.point));
            }
        });
        return out;
    }

    /** Places matching the keyword, best match first; only those in city when city is not empty. */
    public static List<Place> search(final String key, String city) {
        List<Place> out = new ArrayList<>();
        if (key == null || key.trim().isEmpty()) {
            return out;
        }
        final String k = key.trim();
        for (Place place : PLACES) {
            if (place.score(k) > 0 && (city == null || city.trim().isEmpty() || place.inCity(city.trim()))) {
                out.add(place);
            }
        }
        Collections.sort(out, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return b.score(k) - a.score(k);
            }
        });
        return out;
    }
}
