// Stands in for the scale SDK's internals (com.qingniu.scale.config; no registry serves them): the
// hook through which an app corrects measured impedances before the body composition is worked out.
package com.qingniu.scale.config;

import com.qingniu.scale.model.ScaleMeasuredBean;

public interface ResistanceAdjust {
    /**
     * Returns the measurement with its impedances corrected.
     */
    ScaleMeasuredBean adjustResistance(ScaleMeasuredBean measuredBean);

    /**
     * Returns the measurement with the eight-electrode fitting applied; isSigBluetooth is true for
     * a single-Bluetooth scale and false for a dual-mode one.
     */
    ScaleMeasuredBean eightElectrodesAdjustResistance(ScaleMeasuredBean normalMode, boolean isSigBluetooth);
}
