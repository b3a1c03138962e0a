/*
 * Starts driving route planning in an installed map app. Each method builds that app's URI from
 * start and end coordinates plus names, limits the ACTION_VIEW intent to the app's package, and
 * then starts it. When no activity resolves, it shows a short toast instead. Names and the city
 * pass through encode, so a null becomes an empty parameter.
 */
package com.belrero.guanshenguangle.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrero.lib.widget.dialog.DialogHelper;

/**
 * 调用本机的高德、百度地图App做路线规划（驾车）
 */
public class OpenLocalMapUtil {

    private static final String GAODE_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";

    /**
     * 高德地图路线规划，坐标为高德（国测局）坐标
     */
    public static void openGaoDeMap(Context context, double slat, double slon, String sname,
                                    double dlat, double dlon, String dname) {
        String uri = "amapuri://route/plan/?sourceApplication=" + Uri.encode(context.getPackageName())
                + "&slat=" + slat + "&slon=" + slon + "&sname=" + encode(sname)
                + "&dlat=" + dlat + "&dlon=" + dlon + "&dname=" + encode(dname)
                + "&dev=0&t=0";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(GAODE_PACKAGE);
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // would throw when GAODE_PACKAGE is not installed.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            DialogHelper.showShortTost(context, "未安装高德地图");
        }
    }

    /**
     * 百度地图路线规划，坐标按国测局坐标传入
     */
    public static void openBaiduMap(Context context, double slat, double slon, String sname,
                                    double dlat, double dlon, String dname, String city) {
        // origin and destination each pack coordinates and a name into one value, which is encoded
        // as a whole so the comma and the pipe get escaped. For slat 22.5, slon 114.1 and a null
        // sname, the raw value before encoding is latlng:22.5,114.1|name:.
        String uri = "baidumap://map/direction?origin=" + encode("latlng:" + slat + "," + slon + "|name:" + nullToEmpty(sname))
                + "&destination=" + encode("latlng:" + dlat + "," + dlon + "|name:" + nullToEmpty(dname))
                + "&region=" + encode(city)
                + "&mode=driving&coord_type=gcj02&src=" + Uri.encode(context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(BAIDU_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            DialogHelper.showShortTost(context, "未安装百度地图");
        }
    }

    private static String encode(String s) {
        return Uri.encode(nullToEmpty(s));
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
