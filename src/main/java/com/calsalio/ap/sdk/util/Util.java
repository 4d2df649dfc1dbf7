/*
 * Reads the Wi-Fi gateway and the phone's own address from the DHCP lease as dotted text, and
 * tells whether the OS version throttles scans.
 */
package com.calsalio.ap.sdk.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * 网络工具
 */
public class Util {

    /**
     * Gateway of the Wi-Fi network the phone is on, from the DHCP lease. On a device hot spot the
     * gateway is the device itself.
     *
     * @return {gateway, own address} as dotted strings, or null when there is no Wi-Fi lease
     */
    public static String[] getGateWayIp(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi switched off counts as no lease.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return null;
        }
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // A gateway of 0 means no lease, for instance while the phone is still joining.
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return null;
        }
        // Index 0 is the gateway, index 1 the phone.
        return new String[]{intToIp(dhcpInfo.gateway), intToIp(dhcpInfo.ipAddress)};
    }

    /**
     * Android 9 (API 28, P) and later throttle Wi-Fi scans, so callers wait longer between scans
     * there.
     */
    public static boolean isOverApi28() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * DhcpInfo holds addresses in network order inside a little-endian int.
     */
    private static String intToIp(int ip) {
        // The low byte is the first octet: 0x0101A8C0 prints as 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
