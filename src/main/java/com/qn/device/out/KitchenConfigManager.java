/*
 * Keeps the current QNBleKitchenConfig in a single, eagerly created instance shared by the whole
 * process. The field is volatile, so a config set on one thread is visible on others.
 */
package com.qn.device.out;

/**
 * Holds the kitchen-scale settings installed through QNBleApi.
 */
class KitchenConfigManager {
    private static final KitchenConfigManager INSTANCE = new KitchenConfigManager();

    private volatile QNBleKitchenConfig config;

    private KitchenConfigManager() {
    }

    static KitchenConfigManager getInstance() {
        return INSTANCE;
    }

    void setConfig(QNBleKitchenConfig config) {
        this.config = config;
    }
}
