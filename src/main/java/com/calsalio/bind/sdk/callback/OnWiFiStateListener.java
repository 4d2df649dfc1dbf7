package com.calsalio.bind.sdk.callback;

import com.calsalio.module.bean.WiFiBean;

/**
 * <p>描述：WiFi变化回调</p>
 */
public interface OnWiFiStateListener {
    /**
     * Called with the connected WiFi (SSID and the password saved for it) each time the
     * connection changes.
     */
    void onWiFiChange(WiFiBean wiFiBean);
}
