// Stands in for the scale SDK's internals (com.qingniu.qnble.scanner; no registry serves them): the
// process-wide scan settings.
package com.qingniu.qnble.scanner;

public class ScanConfigManager {
    private static final ScanConfigManager INSTANCE = new ScanConfigManager();

    private volatile ScanConfig config;

    private ScanConfigManager() {
    }

    public static ScanConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(ScanConfig config) {
        this.config = config;
    }
}
