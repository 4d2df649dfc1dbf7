// Stands in for the scale SDK's internals (com.qingniu.scale.model; no registry serves them): the
// settings every scale link sends to the scale, held by ScaleConfigManager.
package com.qingniu.scale.model;

public class BleScaleConfig {
    /**
     * Scale-side unit code: 1 kg, 2 lb, 4 jin, 8 st (see sdk.internal.core.manager.UnitConverter).
     */
    private int scaleUnit = 1;

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }
}
