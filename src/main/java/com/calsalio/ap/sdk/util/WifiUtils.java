/*
 * Gives the AP flow one object for Wi-Fi work: scanning with an optional listener, reading the
 * current SSID, finding and removing saved networks, adding and joining networks, and checking
 * that the cloud host answers. Saved-network lookups go through a WifiAdmin whose cached list
 * IsConfiguration reads as it stands, so getConfiguration must run first; getWifiConfiguration1
 * refreshes it itself. Scan results reach the listener through a receiver that startScan(true)
 * registers and unregister removes, so the two calls belong together.
 */
package com.calsalio.ap.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.module.util.Logc;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * WIFI处理工具类: scans, reads the current network and saved networks, and connects.
 */
public class WifiUtils {

    public interface OnWiFiListListener {
        void onWiFiList(List<ScanResult> list);
    }

    private Context context;
    private WifiManager wifiManager;
    private WifiAdmin wifiAdmin;
    private OnWiFiListListener onWiFiListListener;
    /**
     * Tracks the receiver so it is registered at most once and unregistered only while registered.
     */
    private boolean registered = false;

    /**
     * Hands every finished scan to the list listener while registered.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // Read once into a local, so a concurrent setOnWiFiListListener(null) cannot clear
                // it between the check and the call.
                OnWiFiListListener listener = onWiFiListListener;
                if (listener != null) {
                    // Hands over the full stored list rather than reading the intent, so a
                    // throttled or failed scan still delivers the last results.
                    listener.onWiFiList(getScanResults());
                }
            }
        }
    };

    public WifiUtils(Context context) {
        // Application context, so the receiver and the managers do not hold an activity.
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.wifiAdmin = new WifiAdmin(this.context);
    }

    public void setOnWiFiListListener(OnWiFiListListener onWiFiListListener) {
        this.onWiFiListListener = onWiFiListListener;
    }

    /**
     * SSID of the network the phone is on, without the quotes Android adds.
     *
     * @return null when not on a Wi-Fi network or the SSID is hidden from the app
     */
    public static String getSSid(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return null;
        }
        WifiInfo info = wm.getConnectionInfo();
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        // Android returns UNKNOWN_SSID when it withholds the name, for instance without location
        // permission; that and the 0x form count as no SSID.
        if (TextUtils.isEmpty(ssid) || WifiManager.UNKNOWN_SSID.equals(ssid) || "0x".equals(ssid)) {
            return null;
        }
        // Only a quoted value is unwrapped: "Home" gives Home, and an unquoted value is returned
        // as it is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public boolean isWiFiEnable() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * 打开WiFi
     */
    public void openWiFi() {
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 开始扫描
     *
     * @param notify true registers for scan results, so the list listener gets each finished scan
     *               until unregister(); false only asks for a scan, read later by getScanResults()
     */
    public void startScan(boolean notify) {
        // Repeated startScan(true) calls keep one registration; startScan(false) leaves an
        // existing one in place.
        if (notify && !registered) {
            context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            registered = true;
        }
        if (wifiManager != null) {
            // The system may ignore the request when scans are throttled, and the stored results
            // then stay as they were.
            wifiManager.startScan();
        }
    }

    /**
     * 停止接收扫描结果
     */
    public void unregister() {
        if (registered) {
            try {
                // IllegalArgumentException means the receiver was not registered with this
                // context.
                context.unregisterReceiver(scanReceiver);
            } catch (IllegalArgumentException e) {
                Logc.e("unregister:" + e.getMessage());
            }
            // Cleared even after that exception, so a later startScan(true) registers again.
            registered = false;
        }
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = null;
        try {
            results = wifiManager.getScanResults();
        } catch (SecurityException e) {
            Logc.e("getScanResults:" + e.getMessage());
        }
        // Never null: a missing permission gives an empty list.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * 读取已经配置好的网络
     */
    public void getConfiguration() {
        wifiAdmin.getConfiguration();
    }

    /**
     * @param ssid SSID in quotes, as Android stores it
     * @return id of the saved network with that SSID (as last read by getConfiguration()), or -1
     */
    public int IsConfiguration(String ssid) {
        // Uses the cached list without refreshing it.
        WifiConfiguration config = find(ssid);
        return config == null ? -1 : config.networkId;
    }

    /**
     * @param ssid SSID in quotes, as Android stores it
     * @return the saved network with that SSID, or null
     */
    public WifiConfiguration getWifiConfiguration1(String ssid) {
        wifiAdmin.getConfiguration();
        return find(ssid);
    }

    private WifiConfiguration find(String ssid) {
        for (WifiConfiguration config : wifiAdmin.getConfigurations()) {
            // Exact match, so ssid must include the quotes: "Home" with quotes matches, Home alone
            // does not.
            if (config != null && config.SSID != null && config.SSID.equals(ssid)) {
                return config;
            }
        }
        return null;
    }

    /**
     * 删除已配置的网络
     */
    public void removeNetWork(WifiConfiguration config) {
        if (config != null) {
            // Null is ignored; otherwise the entry is removed by its networkId.
            wifiManager.removeNetwork(config.networkId);
        }
    }

    /**
     * 添加网络并连接: open when there is no password, else WPA/WPA2.
     *
     * @return the new network id, or -1 when the system refused it
     */
    public int addNetwork(String ssid, String password) {
        // Null capabilities mean a password gives WPA and no password gives an open network.
        WifiConfiguration config = WifiAdmin.createConfig(ssid, password, null);
        int netId = wifiManager.addNetwork(config);
        if (netId != -1) {
            // True asks the system to join this network now.
            wifiManager.enableNetwork(netId, true);
        }
        Logc.i("addNetwork ssid:" + ssid + " netId:" + netId);
        return netId;
    }

    public boolean ConnectWifi(int wifiId) {
        // -1 returns false without touching the system.
        return wifiAdmin.ConnectWifi(wifiId);
    }

    /**
     * @see WifiAdmin#addWifiConfig(List, String, String)
     */
    public int AddWifiConfig(List<ScanResult> wifiList, String ssid, String pwd) {
        return wifiAdmin.addWifiConfig(wifiList, ssid, pwd);
    }

    /**
     * Shares the same WifiAdmin and its cached list.
     */
    public WifiAdmin getWifiAdmin() {
        return wifiAdmin;
    }

    /**
     * 检测外网: an HTTP request to the cloud host (AppGlobalHost's setting) that gets any answer.
     */
    public static boolean connBaiduTest() {
        HttpURLConnection conn = null;
        try {
            // Goes out over the process's current network, which is the hot spot while
            // WifiAutoConnectManager has the process bound to one.
            conn = (HttpURLConnection) new URL(AppGlobalHost.getHost()).openConnection();
            // At most about 3 s to connect and 3 s to read. On the main thread Android throws
            // NetworkOnMainThreadException, which the catch turns into false, so call it from a
            // worker.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setUseCaches(false);
            // Any status counts, even 404 or 500, since reaching the server is what is tested.
            return conn.getResponseCode() > 0;
        } catch (Exception e) {
            Logc.e("connBaiduTest:" + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                // Released on every path, failures included.
                conn.disconnect();
            }
        }
    }
}
