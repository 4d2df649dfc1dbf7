/*
 * Connects the phone to a given Wi-Fi network on a background thread. Each processConn call starts
 * a worker that first switches Wi-Fi on and polls until it reports enabled, then joins the network
 * by one of two paths. The saved-configuration path replaces any stored entry for the SSID. The
 * system-API path files a NetworkRequest and binds the whole process to the matched network. The
 * one registered callback is the only shared state; release, and each new request, drop it
 * together with the process binding.
 */
package com.calsalio.ap.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;

import com.calsalio.module.util.Logc;

import java.util.List;

/**
 * 自动连接指定WiFi: each call starts a worker thread that switches Wi-Fi on, waits for it, and
 * joins the network.
 */
public class WifiAutoConnectManager {

    /**
     * WIFICIPHER_WPA adds a passphrase only when a password is given; an empty password falls back
     * to an open network in both connect paths.
     */
    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WPA
    }

    /**
     * How long the worker waits for Wi-Fi to come on, in milliseconds.
     */
    private static final int WIFI_ENABLE_TIMEOUT = 10 * 1000;

    private Context context;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Set only by the system-API path; non-null means a request is outstanding and the process may
     * be bound to its network.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    public WifiAutoConnectManager(Context context) {
        // The application context is kept so the manager does not hold on to a caller's Activity.
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 连接指定热点, through a saved network configuration.
     */
    public void processConn(String ssid, String password, WifiCipherType type) {
        processConn(ssid, password, type, false);
    }

    /**
     * 连接指定热点
     *
     * @param systemApi true asks the system for the network with a WifiNetworkSpecifier (Android 10
     *                  and later) and binds the app to it once available, so sockets to the
     *                  device go over it, until release; below Android 10 the
     *                  saved-configuration path is used
     */
    public void processConn(final String ssid, final String password, final WifiCipherType type, final boolean systemApi) {
        // A null or empty SSID returns at once, without starting a thread or touching Wi-Fi.
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        // The thread name carries the SSID, so parallel attempts can be told apart in thread
        // dumps; nothing stops two attempts from running at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!enableWifi()) {
                    Logc.e("processConn wifi not enabled, ssid:" + ssid);
                    return;
                }
                // Both conditions must hold for the specifier path, because WifiNetworkSpecifier
                // exists only from Android 10.
                if (systemApi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestNetwork(ssid, password, type);
                } else {
                    connectByConfig(ssid, password, type);
                }
            }
        }, "WifiAutoConnect-" + ssid).start();
    }

    /**
     * Drops the network request and the process binding that the system-API path made.
     */
    public synchronized void release() {
        // Does nothing when no request is outstanding, so it can be called repeatedly.
        if (networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                Logc.e("unregisterNetworkCallback:" + e.getMessage());
            }
            networkCallback = null;
            // Passing null undoes bindProcessToNetwork, so sockets go back to the default network.
            connectivityManager.bindProcessToNetwork(null);
        }
    }

    private boolean enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Polls every 100 ms for up to WIFI_ENABLE_TIMEOUT (10 s, about 100 checks); the result is
        // the state after the loop, so a late switch-on still counts.
        long end = System.currentTimeMillis() + WIFI_ENABLE_TIMEOUT;
        while (!wifiManager.isWifiEnabled() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and reports failure, so the caller skips the connect
                // step.
                return false;
            }
        }
        return wifiManager.isWifiEnabled();
    }

    private void connectByConfig(String ssid, String password, WifiCipherType type) {
        // WifiConfiguration keeps a plain-text SSID in double quotes, e.g. MyNet becomes "MyNet",
        // and this form is also used to match saved entries.
        String quoted = "\"" + ssid + "\"";
        List<WifiConfiguration> configs = null;
        try {
            configs = wifiManager.getConfiguredNetworks();
        } catch (SecurityException e) {
            Logc.e("getConfiguredNetworks:" + e.getMessage());
        }
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config != null && quoted.equals(config.SSID)) {
                    // Earlier entries for the same SSID are removed, so the network is saved only
                    // once and with the new password.
                    wifiManager.removeNetwork(config.networkId);
                }
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted;
        if (type == WifiCipherType.WIFICIPHER_WPA && !TextUtils.isEmpty(password)) {
            // A quoted preSharedKey is read as an ASCII passphrase rather than a hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure; enableNetwork with true also disables the other saved
        // networks, steering the phone to this one.
        boolean enabled = netId != -1 && wifiManager.enableNetwork(netId, true);
        if (enabled) {
            wifiManager.reconnect();
        }
        Logc.i("processConn ssid:" + ssid + " netId:" + netId + " enabled:" + enabled);
    }

    private void requestNetwork(String ssid, String password, WifiCipherType type) {
        // Repeats the version check so that the Android 10 APIs below are only reached on Android
        // 10 or later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (type == WifiCipherType.WIFICIPHER_WPA && !TextUtils.isEmpty(password)) {
            builder.setWpa2Passphrase(password);
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(builder.build())
                .build();
        synchronized (this) {
            // Re-entrant lock: the earlier request and binding are dropped first, so at most one
            // callback stays registered.
            release();
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Logc.i("processConn system api available:" + ssid);
                    // Binds all of the app's sockets to this network until onLost or release.
                    connectivityManager.bindProcessToNetwork(network);
                }

                @Override
                public void onLost(Network network) {
                    connectivityManager.bindProcessToNetwork(null);
                }

                @Override
                public void onUnavailable() {
                    Logc.e("processConn system api unavailable:" + ssid);
                }
            };
            // A request the user declines or that finds no network ends in onUnavailable, which
            // only logs.
            connectivityManager.requestNetwork(request, networkCallback);
        }
    }
}
