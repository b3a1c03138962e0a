/*
 * Turns the seeded stations into a polyline in station order, with cumulative kilometres in miles,
 * and answers one move between two fixes. The newer fix is projected onto the nearest segment. If
 * it is more than ON_ROAD_KM away, the answer is the three closest stations. Otherwise the change
 * in projected kilometres picks the direction, and the answer names the next two stations ahead.
 * Distances use a flat projection around LAT0, not great-circle formulas.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 路况服务的计算：道路是按路序（广州到深圳）连起各收费站的折线，里程沿折线计。
 * dir "1" 为往深圳（里程增加），"2" 为往广州。
 */
class Road {

    static final double ON_ROAD_KM = 1.0;   // 离折线这么近算在高速上
    static final double SPEED_KMH = 100.0;  // 估算到站时间的车速
    private static final double LAT0 = 22.85;
    private static final double KM_PER_DEG_LAT = 110.574;
    private static final double KM_PER_DEG_LON = 111.320 * Math.cos(Math.toRadians(LAT0));

    private final JSONArray stations;
    private final JSONArray sections;
    private final double[] miles;

    Road(JSONArray stations, JSONArray sections) {
        this.stations = stations;
        this.sections = sections;
        miles = new double[stations.size()];
        for (int i = 1; i < stations.size(); i++) {
            miles[i] = miles[i - 1] + distance(point(stations.getJSONObject(i - 1)), point(stations.getJSONObject(i)));
        }
    }

    /** 两点 (lon1,lat1) 到 (lon2,lat2) 的一次移动：在不在路上、往哪走、前方两站，或最近的三个站。 */
    JSONObject forwardStatus(double lon1, double lat1, double lon2, double lat2) {
        double[] now = {lon2, lat2};
        double[] at = project(now);
        JSONObject data = new JSONObject(true);
        if (at[0] > ON_ROAD_KM) {
            data.put("onHightway", "0");
            data.put("close_station", closeStations(now));
            return data;
        }
        double moved = at[1] - project(new double[]{lon1, lat1})[1];
        boolean toShenzhen = moved >= -0.01; // 没有移动时按往深圳方向计
        data.put("onHightway", "1");
        data.put("dir", toShenzhen ? "1" : "2");
        data.put("pubid", sectionAt(at[1]));
        int n = 0;
        for (int k = 0; k < stations.size() && n < 2; k++) {
            int i = toShenzhen ? k : stations.size() - 1 - k;
            double ahead = toShenzhen ? miles[i] - at[1] : at[1] - miles[i];
            if (ahead <= 0.05) {
                continue;
            }
            n++;
            JSONObject s = stations.getJSONObject(i);
            data.put("forwardStation" + n + "Name", s.getString("name"));
            data.put("forwardStation" + n + "Poiid", s.getString("poiid"));
            data.put("forwardStation" + n + "Dis", String.format("%.1f千米", ahead));
            // Minutes at a flat SPEED_KMH, rounded up and never below 1: 12.3 km gives 7.38, so
            // "8分钟".
            data.put("forwardStation" + n + "Time", Math.max(1, (int) Math.ceil(ahead / SPEED_KMH * 60)) + "分钟");
        }
        for (n++; n <= 2; n++) { // 前方已没有站
            for (String k : new String[]{"Name", "Poiid", "Dis", "Time"}) {
                data.put("forwardStation" + n + k, "");
            }
        }
        return data;
    }

    /** 离 p 直线最近的三个收费站，distance 为千米数。 */
    private JSONArray closeStations(final double[] p) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < stations.size(); i++) {
            list.add(stations.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance(p, point(a)), distance(p, point(b)));
            }
        });
        JSONArray close = new JSONArray();
        for (JSONObject s : list.subList(0, Math.min(3, list.size()))) {
            JSONObject c = new JSONObject(true);
            c.put("poiid", s.getString("poiid"));
            c.put("name", s.getString("name"));
            c.put("longitude", s.getString("longitude"));
            c.put("latitude", s.getString("latitude"));
            c.put("distance", Math.round(distance(p, point(s)) * 1000) / 1000.0);
            close.add(c);
        }
        return close;
    }

    /** 里程 m 所在路段的 pubid（路段以起止收费站的 poiid 定）。 */
    private String sectionAt(double m) {
        for (int i = 0; i < sections.size(); i++) {
            JSONObject sec = sections.getJSONObject(i);
            double a = miles[indexOf(sec.getString("startpoiid"))];
            double b = miles[indexOf(sec.getString("endpoiid"))];
            if (m >= Math.min(a, b) && m <= Math.max(a, b)) {
                return sec.getString("pubid");
            }
        }
        return "";
    }

    int indexOf(String poiid) {
        for (int i = 0; i < stations.size(); i++) {
            if (stations.getJSONObject(i).getString("poiid").equals(poiid)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no station " + poiid);
    }

    /** p 到折线的 {距离, 投影点的里程}。 */
    private double[] project(double[] p) {
        double best = Double.MAX_VALUE, mile = 0;
        for (int i = 0; i + 1 < stations.size(); i++) {
            double[] a = xy(point(stations.getJSONObject(i)));
            double[] b = xy(point(stations.getJSONObject(i + 1)));
            double[] q = xy(p);
            double dx = b[0] - a[0], dy = b[1] - a[1];
            double t = ((q[0] - a[0]) * dx + (q[1] - a[1]) * dy) / (dx * dx + dy * dy);
            t = Math.max(0, Math.min(1, t));
            double d = Math.hypot(q[0] - a[0] - t * dx, q[1] - a[1] - t * dy);
            if (d < best) {
                best = d;
                mile = miles[i] + t * (miles[i + 1] - miles[i]);
            }
        }
        return new double[]{best, mile};
    }

    private static double[] point(JSONObject s) {
        return new double[]{Double.parseDouble(s.getString("longitude")), Double.parseDouble(s.getString("latitude"))};
    }

    /** 经纬度到以千米计的平面坐标（等距投影，一百多千米内误差很小）。 */
    private static double[] xy(double[] lonLat) {
        return new double[]{lonLat[0] * KM_PER_DEG_LON, lonLat[1] * KM_PER_DEG_LAT};
    }

    static double distance(double[] p, double[] q) {
        double[] a = xy(p), b = xy(q);
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }
}
