/*
 * Data class holding the options a page passes to a Wi-Fi control SDK.
 */
package com.calsalio.device.sdk.bean;

/**
 * Parameters of a Wi-Fi control SDK. interval is the server poll period in ms (0 or less keeps
 * the default 5000). The support flags start true and are replaced by the product's device config
 * once it loads.
 */
public class DeviceParamBean {

    /**
     * Example: 0 or -1 keeps 5000 ms; 2000 polls every two seconds.
     */
    public long interval;
    public boolean supportConfig = true;
    public boolean supportRun = true;
    public boolean supportError = true;
    /**
     * Whether LAN (UDP) traffic may be used alongside the server.
     */
    public boolean supportUdp = true;
}
