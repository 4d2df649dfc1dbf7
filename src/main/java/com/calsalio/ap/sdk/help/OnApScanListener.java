package com.calsalio.ap.sdk.help;

import android.net.wifi.ScanResult;

/**
 * 设备热点扫描回调
 */
public interface OnApScanListener {

    /**
     * A scan result whose SSID starts with the helper's filter, reported on every scan that sees it.
     */
    void onApFound(ScanResult scanResult);
}
