// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): how often and how long a connect and its service discovery are tried.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    private final int connectRetry;
    private final int serviceDiscoverRetry;
    private final int connectTimeout;
    private final int serviceDiscoverTimeout;

    private BleConnectOptions(Builder builder) {
        this.connectRetry = builder.connectRetry;
        this.serviceDiscoverRetry = builder.serviceDiscoverRetry;
        this.connectTimeout = builder.connectTimeout;
        this.serviceDiscoverTimeout = builder.serviceDiscoverTimeout;
    }

    /** Extra attempts after a failed connect. */
    public int getConnectRetry() {
        return connectRetry;
    }

    /** Extra attempts after a failed service discovery. */
    public int getServiceDiscoverRetry() {
        return serviceDiscoverRetry;
    }

    /** Milliseconds one connect attempt may take. */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /** Milliseconds one service discovery may take. */
    public int getServiceDiscoverTimeout() {
        return serviceDiscoverTimeout;
    }

    public static class Builder {
        private static final int DEFAULT_CONNECT_RETRY = 0;
        private static final int DEFAULT_SERVICE_DISCOVER_RETRY = 0;
        private static final int DEFAULT_CONNECT_TIMEOUT = 30000;
        private static final int DEFAULT_SERVICE_DISCOVER_TIMEOUT = 30000;

        private int connectRetry = DEFAULT_CONNECT_RETRY;
        private int serviceDiscoverRetry = DEFAULT_SERVICE_DISCOVER_RETRY;
        private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        private int serviceDiscoverTimeout = DEFAULT_SERVICE_DISCOVER_TIMEOUT;

        public Builder setConnectRetry(int retry) {
            connectRetry = retry;
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            serviceDiscoverRetry = retry;
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            serviceDiscoverTimeout = timeout;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
