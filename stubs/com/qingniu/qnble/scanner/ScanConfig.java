// Stands in for the scale SDK's internals (com.qingniu.qnble.scanner; no registry serves them): the
// settings BleScanService scans with.
package com.qingniu.qnble.scanner;

import android.bluetooth.le.ScanSettings;

public class ScanConfig {
    private final int scanMode;

    private ScanConfig(Builder builder) {
        this.scanMode = builder.scanMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * One of android.bluetooth.le.ScanSettings' SCAN_MODE_ constants.
     */
    public int getScanMode() {
        return scanMode;
    }

    public static class Builder {
        private int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

        public ScanConfig build() {
            return new ScanConfig(this);
        }
    }
}
