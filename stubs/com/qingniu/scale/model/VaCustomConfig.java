// Stands in for the scale SDK's internals (com.qingniu.scale.model; no registry serves them): the
// per-user options a VA (user-management) scale is given.
package com.qingniu.scale.model;

import java.io.Serializable;

public class VaCustomConfig implements Serializable {
    private boolean closeMeasureFat;
    /** True keeps the options on the scale beyond the current connection. */
    private boolean effectDurable;

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public void setEffectDurable(boolean effectDurable) {
        this.effectDurable = effectDurable;
    }
}
