/*
 * Turns system location fixes into LocationMDL objects and passes each one to a single registered
 * Locationlistener. openLocation first clears any earlier registration, then registers one shared
 * system listener with every enabled provider among GPS and network. Each fix is reverse-geocoded
 * on the thread that delivers it before locationComplete is called. locationFail is used only from
 * openLocation, when no provider could be started or permission is missing. Fixes keep arriving
 * until closeLocation removes the shared system listener.
 */
package com.belrero.locmap;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.belrero.locmap.model.LocOptionMDL;
import com.belrero.locmap.model.LocationMDL;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位帮助类（单例），基于系统 LocationManager 的 GPS 与网络定位，
 * 每次定位结果经 Geocoder 取城市和地址后回调给监听者。
 */
public class LocationHelper {

    private static final String TAG = "LocationHelper";
    /**
     * One instance per process, built on the first getInstance call; the context passed on later
     * calls is ignored.
     */
    private static LocationHelper instance;

    private final Context mContext;
    private final LocationManager locationManager;
    /**
     * Only one listener is held, and setLocationListener replaces it; null is allowed, and results
     * and failures are then dropped.
     */
    private Locationlistener locationListener;

    /**
     * The same object is registered for both providers, so fixes from GPS and network arrive
     * interleaved, and one removeUpdates call in closeLocation stops both.
     */
    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The listener field is read at each fix, so a listener set after openLocation still
            // receives later fixes.
            if (locationListener != null) {
                locationListener.locationComplete(toLocationMDL(location));
            }
        }

        // Status and on/off changes are ignored, so a provider turned off after openLocation does
        // not cause a locationFail call.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationHelper(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no reference to
        // the caller's Activity.
        mContext = context.getApplicationContext();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized so that two threads making the first call at the same time still create a
     * single instance.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void setLocationListener(Locationlistener listener) {
        this.locationListener = listener;
    }

    /**
     * 以默认间隔开启定位
     */
    public void openLocation() {
        // A fresh LocOptionMDL carries its 5000 ms default interval.
        openLocation(new LocOptionMDL());
    }

    /**
     * 按参数开启定位，已开启的定位先关闭
     */
    public void openLocation(LocOptionMDL option) {
        // Removing the earlier registration first means repeated calls do not stack registrations
        // or change the interval of one already running.
        closeLocation();
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        int started = 0;
        try {
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Passing a minimum distance of 0 leaves the interval as the only limit, and
                    // the main looper makes callbacks run on the main thread whichever thread
                    // calls this.
                    locationManager.requestLocationUpdates(provider, option.getScanSpan(), 0,
                            systemListener, Looper.getMainLooper());
                    started++;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission", e);
            // GPS may already be registered when the network request throws, so that registration
            // is removed before failure is reported.
            closeLocation();
            fail("没有定位权限，请在设置中允许本应用使用定位");
            return;
        }
        // started is 0 only when neither provider is enabled; with GPS off and network on it is 1,
        // and no failure is reported.
        if (started == 0) {
            fail("定位服务未开启，请打开GPS或网络定位");
        }
    }

    /**
     * 停止定位
     */
    public void closeLocation() {
        // openLocation calls this before every registration, including the first.
        locationManager.removeUpdates(systemListener);
    }

    /**
     * With no listener set, the message is dropped.
     */
    private void fail(String msg) {
        if (locationListener != null) {
            locationListener.locationFail(msg);
        }
    }

    /**
     * Coordinates are always copied; city and address stay empty strings unless geocoding succeeds
     * and returns an address.
     */
    private LocationMDL toLocationMDL(Location location) {
        LocationMDL mdl = new LocationMDL();
        mdl.setLatitude(location.getLatitude());
        mdl.setLongitude(location.getLongitude());
        // When the platform has no Geocoder, only latitude and longitude are filled.
        if (Geocoder.isPresent()) {
            try {
                Geocoder geocoder = new Geocoder(mContext, Locale.CHINA);
                // Only the first, best match is requested; this call blocks on the thread handling
                // the fix.
                List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address address = list.get(0);
                    String city = address.getLocality();
                    // When there is no locality, the sub-admin area is used instead; if both are
                    // null the city is set to an empty string.
                    if (city == null) {
                        city = address.getSubAdminArea();
                    }
                    mdl.setCity(city == null ? "" : city);
                    String addr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                    mdl.setAddrStr(addr == null ? "" : addr);
                }
            } catch (IOException | IllegalArgumentException e) {
                // An I/O failure or out-of-range coordinates are logged, and the fix is still
                // delivered with just its coordinates.
                Log.w(TAG, "geocoder failed", e);
            }
        }
        return mdl;
    }

    /**
     * locationComplete arrives on the main thread; locationFail arrives on the thread that called
     * openLocation.
     */
    public interface Locationlistener {
        void locationComplete(LocationMDL location);

        void locationFail(String msg);
    }
}
