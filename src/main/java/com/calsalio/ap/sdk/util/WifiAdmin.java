/*
 * Wraps WifiManager for the saved-network side of the AP flow. getConfiguration refreshes a cached
 * copy of the saved list, which addWifiConfig and the WifiUtils lookups then read. addWifiConfig
 * finds the target SSID in a scan list, drops saved entries of that name and adds a configuration
 * built by createConfig. ConnectWifi then joins a network by the id that adding returned.
 */
package com.calsalio.ap.sdk.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.calsalio.module.util.Logc;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi配置管理: reads the phone's saved networks, adds a network built from a scan result and
 * connects to a saved network by its id.
 */
public class WifiAdmin {

    private WifiManager mWifiManager;

    /**
     * Saved networks as last read by getConfiguration().
     */
    private List<WifiConfiguration> mWifiConfiguration = new ArrayList<>();

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 读取已经配置好的网络
     */
    public void getConfiguration() {
        List<WifiConfiguration> configs = null;
        try {
            configs = mWifiManager.getConfiguredNetworks();
        } catch (SecurityException e) {
            Logc.e("getConfiguredNetworks:" + e.getMessage());
        }
        // Kept non-null so readers can loop without a check; a missing permission leaves it empty.
        mWifiConfiguration = configs == null ? new ArrayList<WifiConfiguration>() : configs;
    }

    /**
     * Returns the cached list itself, as of the last getConfiguration call, without refreshing it.
     */
    List<WifiConfiguration> getConfigurations() {
        return mWifiConfiguration;
    }

    /**
     * 连接指定id的网络
     *
     * @return whether the system accepted the network for connecting
     */
    public boolean ConnectWifi(int wifiId) {
        // -1 is what addNetwork returns on failure, so a failed add passes straight through as
        // false.
        if (wifiId == -1) {
            return false;
        }
        // True asks the system to connect to this network rather than only enabling it.
        boolean enabled = mWifiManager.enableNetwork(wifiId, true);
        if (enabled) {
            // Starts the move to the network at once.
            mWifiManager.reconnect();
        }
        return enabled;
    }

    /**
     * 根据扫描结果添加网络: the security of the new network follows the capabilities of the scan
     * result with this SSID. A saved network with the same SSID is replaced.
     *
     * @return the new network id, or -1 when the SSID is not in the scan list or adding failed
     */
    public int addWifiConfig(List<ScanResult> wifiList, String ssid, String pwd) {
        if (wifiList == null || TextUtils.isEmpty(ssid)) {
            return -1;
        }
        for (int i = 0; i < wifiList.size(); i++) {
            ScanResult scanResult = wifiList.get(i);
            // Scan entries without an SSID are skipped.
            if (scanResult == null || scanResult.SSID == null) {
                continue;
            }
            // Quotes are stripped from the scanned name, so ssid is given without them.
            if (!scanResult.SSID.replace("\"", "").equals(ssid)) {
                continue;
            }
            // Refreshes the saved list so the removal below sees the current entries.
            getConfiguration();
            for (WifiConfiguration config : mWifiConfiguration) {
                // Saved SSIDs carry quotes, so the plain name is wrapped before comparing.
                if (config != null && ("\"" + ssid + "\"").equals(config.SSID)) {
                    // Every saved entry of that name goes, so the security and password come only
                    // from the new configuration.
                    mWifiManager.removeNetwork(config.networkId);
                }
            }
            WifiConfiguration config = createConfig(ssid, pwd, scanResult.capabilities);
            // Returns -1 when the system refuses the configuration.
            int netId = mWifiManager.addNetwork(config);
            Logc.i("addWifiConfig ssid:" + ssid + " netId:" + netId);
            // Only the first scan result with this SSID is used.
            return netId;
        }
        return -1;
    }

    /**
     * Builds a configuration for the SSID. No password means an open network; otherwise WEP or
     * WPA/WPA2 as the capabilities say (WPA when they say neither).
     */
    static WifiConfiguration createConfig(String ssid, String pwd, String capabilities) {
        WifiConfiguration config = new WifiConfiguration();
        // Android stores text SSIDs in quotes.
        config.SSID = "\"" + ssid + "\"";
        // Null capabilities match neither WEP nor WPA, so a password gives a WPA configuration;
        // WifiUtils.addNetwork relies on this.
        String caps = capabilities == null ? "" : capabilities;
        if (TextUtils.isEmpty(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (caps.contains("WEP")) {
            // Quoted, so the key is read as ASCII text rather than hex digits.
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // Both open and shared authentication are allowed for WEP.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            // Quoted, so it is read as a text passphrase.
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }
}
