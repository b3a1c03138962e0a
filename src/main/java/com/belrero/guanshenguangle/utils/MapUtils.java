/*
 * Launches an installed map app. One method starts a navigation URI built from a search query, and
 * the other views a geo URI built from coordinates. Each first checks for the app's data
 * directory; if it is absent, it passes a not-installed message to DialogHelper.showShortTost. The
 * return value is true only when the activity was started.
 */
package com.belrero.guanshenguangle.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrero.lib.widget.dialog.DialogHelper;

import java.io.File;

public class MapUtils {



    public static final boolean openBaiduMap(Context context,String query) {
        boolean isOpen = false;
        // 判断百度地图APP是否安装
        if (isInstallByread("com.baidu.BaiduMap")) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/navi?query="+query));
            context.startActivity(intent);
            isOpen = true;
        } else {
            DialogHelper.showShortTost(context,"未安装百度地图");
            isOpen = false;
        }
        return isOpen;
    }


    public static final boolean openGaoDeap(Context context,String lng,String lat) {
        boolean isOpen = false;
        // 判断高德地图APP是否安装
        if (isInstallByread("com.autonavi.minimap")) {
            // Latitude comes first, then longitude. For example, lng "113.2" and lat "23.1" give
            // "geo:23.1,113.2".
            Uri uri = Uri.parse("geo:"+lat+","+lng);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            isOpen = true;
        } else {
            DialogHelper.showShortTost(context,"未安装高德地图");

            isOpen = false;
        }
        return isOpen;
    }


    /* 检查手机上是否安装了指定的软件
    * @param packageName：应用包名
    * @return
    */
    private static final boolean isInstallByread(String packageName) {
        // Treats the app as installed when the directory /data/data/<packageName> exists.
        return new File("/data/data/" + packageName).exists();
    }
}
