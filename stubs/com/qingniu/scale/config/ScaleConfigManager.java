// Stands in for the scale SDK's internals (com.qingniu.scale.config; no registry serves them): the
// process-wide scale settings every scale link sends.
package com.qingniu.scale.config;

import com.qingniu.scale.model.BleScaleConfig;

public class ScaleConfigManager {
    private static final ScaleConfigManager INSTANCE = new ScaleConfigManager();

    private volatile BleScaleConfig scaleConfig = new BleScaleConfig();

    private ScaleConfigManager() {
    }

    public static ScaleConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The installed settings; never null.
     */
    public BleScaleConfig getScaleConfig() {
        return scaleConfig;
    }

    public void setScaleConfig(BleScaleConfig scaleConfig) {
        this.scaleConfig = scaleConfig != null ? scaleConfig : new BleScaleConfig();
    }
}
