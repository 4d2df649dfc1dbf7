// Stands in for the scale SDK's internals (com.qingniu.qnble.scanner; no registry serves them): the
// settings a scan runs with. The stand-in's scan runs with none (see BleScanService).
package com.qingniu.qnble.scanner;

public class ScanConfig {
    private ScanConfig() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public ScanConfig build() {
            return new ScanConfig();
        }
    }
}
