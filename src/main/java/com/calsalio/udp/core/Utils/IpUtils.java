/*
 * Finds this device's own IPv4 address and the broadcast addresses a LAN search can send to. The
 * local address comes from the Android Wi-Fi service first, with the Java network-interface list
 * as the fallback. Both methods use the same filter, skipping interfaces that are down or
 * loopback. Both catch lookup failures, print the stack trace and return a fixed default instead
 * of throwing.
 */
package com.calsalio.udp.core.Utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Addresses of this phone on the LAN.
 */
public class IpUtils {

    /**
     * IPv4 address of the Wi-Fi connection, else of the first network interface that is up and not
     * loopback; "0.0.0.0" when there is none.
     */
    public static String getLocalIP(Context context) {
        if (context != null) {
            try {
                // Any runtime failure here, such as a SecurityException from the Wi-Fi service, is
                // caught below, and the method goes on to the interface scan.
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
                int ip = info == null ? 0 : info.getIpAddress();
                // Zero is treated as no Wi-Fi address. Otherwise the bytes are printed low first,
                // so 0x0101A8C0 becomes 192.168.1.1.
                if (ip != 0) {
                    // WifiInfo keeps the address in little-endian order.
                    return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The first IPv4 address in enumeration order wins, and it need not be on the
                    // Wi-Fi interface; IPv6 addresses are skipped.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    /**
     * Broadcast addresses of the interfaces that are up and not loopback; 255.255.255.255 when
     * none has one.
     */
    public static List<InetAddress> getBroadcastAddresses() {
        List<InetAddress> addresses = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                    // getBroadcast is null for IPv6 addresses and for links without broadcast.
                    // contains drops duplicates when two interfaces share a subnet, for example
                    // when both yield 192.168.1.255.
                    if (address.getBroadcast() != null && !addresses.contains(address.getBroadcast())) {
                        addresses.add(address.getBroadcast());
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        // This is also reached when the scan failed before finding any address, so callers get the
        // limited broadcast address rather than an empty list unless parsing it fails.
        if (addresses.isEmpty()) {
            try {
                addresses.add(InetAddress.getByName("255.255.255.255"));
            } catch (java.net.UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return addresses;
    }
}
