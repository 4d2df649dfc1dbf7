/*
 * Reads the current WiFi connection through WifiManager and trims its SSID; getSSid builds on
 * getWiFiInfo, and the connectivity check defers to the bind Util class.
 */
package com.calsalio.bind.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * <p>描述：WiFi信息工具类</p>
 */
public class WifiUtil {

    /**
     * The connected WiFi, or null when the WiFi service is missing.
     */
    public static WifiInfo getWiFiInfo(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return null;
        }
        return wm.getConnectionInfo();
    }

    /**
     * The SSID of the connected WiFi without its surrounding quotes or angle brackets, so
     * "\"Home\"" gives "Home" and the system's "<unknown ssid>" (no location permission or no
     * WiFi) gives "unknown ssid". Empty when there is no WiFi connection info.
     */
    public static String getSSid(Context context) {
        WifiInfo info = getWiFiInfo(context);
        if (info == null) {
            return "";
        }
        String ssid = info.getSSID();
        // Both null and "" return "".
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        // The length check keeps an SSID that is a single quote away from substring(1, 0), which
        // would throw. Both ends must match, so a name like "a\"" keeps its characters.
        if (ssid.length() > 1 && ((ssid.startsWith("\"") && ssid.endsWith("\""))
                || (ssid.startsWith("<") && ssid.endsWith(">")))) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * True when the active network is a connected WiFi.
     */
    public static boolean isWifiConnected(Context context) {
        return Util.isWifiConnected(context);
    }

    /**
     * True for a 2.4 GHz channel (2412 to 2484 MHz). 0, an unknown frequency, and 5 GHz channels
     * give false.
     */
    public static boolean is24GHzWifi(int frequency) {
        // Both bounds are exclusive, so 2412 and 2484 pass while 5180 and -1 do not.
        return frequency > 2400 && frequency < 2500;
    }
}
