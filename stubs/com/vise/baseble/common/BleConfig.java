// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): the
// timeouts and retry counts shared by every scan and connection (ViseBle.config()).
package com.vise.baseble.common;

public class BleConfig {
    private static final BleConfig instance = new BleConfig();

    private int scanTimeout = 20000;
    /**
     * Fixed in this stub, like the values below it, with no setter; the library's BleConfig has
     * setters such as setConnectTimeout, setOperateTimeout, setConnectRetryCount and
     * setMaxConnectCount.
     */
    private final int connectTimeout = 10000;
    private final int operateTimeout = 5000;
    private final int connectRetryCount = 3;
    private final int connectRetryInterval = 1000;
    private final int operateRetryCount = 3;
    private final int operateRetryInterval = 1000;
    private final int maxConnectCount = 5;

    private BleConfig() {
    }

    public static BleConfig getInstance() {
        return instance;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    /** Milliseconds a scan runs; 0 or less scans until stopped. */
    public BleConfig setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    /** Milliseconds one connect attempt may take. */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /** Milliseconds a write may wait for the device's acknowledgement. */
    public int getOperateTimeout() {
        return operateTimeout;
    }

    public int getConnectRetryCount() {
        return connectRetryCount;
    }

    public int getConnectRetryInterval() {
        return connectRetryInterval;
    }

    public int getOperateRetryCount() {
        return operateRetryCount;
    }

    public int getOperateRetryInterval() {
        return operateRetryInterval;
    }

    /** Connected devices kept at once; one more disconnects the oldest. */
    public int getMaxConnectCount() {
        return maxConnectCount;
    }
}
