/*
 * Two helpers for the bind screens: one converts dp to pixels and one tells whether location is
 * on. isLocationEnabled lets a check registered in CustomSettings take precedence; otherwise it
 * asks LocationManager, using the single switch on Android 9 and later and the provider flags
 * below that.
 */
package com.dev.bind.ui.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * <p>描述：绑定界面通用工具类</p>
 */
public class Util {

    /**
     * dp to px for the context's screen density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results: at density 2.75, 10 dp gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Whether the phone's location switch is on (the Wi-Fi name can only be read with it on).
     * A check set through CustomSettings.setCheckLocationCallback answers instead of the system
     * one.
     */
    public static boolean isLocationEnabled(Context context) {
        CustomSettings.CheckLocationCallback callback = CustomSettings.getCheckLocationCallback();
        if (callback != null) {
            return callback.isLocationEnabled(context);
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Having no location service counts as location off.
        if (locationManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        // GPS or network location counts as on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
