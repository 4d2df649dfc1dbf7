/*
 * Mutable holder for SDK-wide options. The defaults are the kg unit, the location check on, no
 * broadcast enhancement and a duration of 0. Only unit and duration have setters here, while
 * notCheckGPS and enhanceBleBroadcast are only read through their getters.
 */
package com.qn.device.out;

import com.qn.device.constant.QNUnit;

/**
 * SDK-wide settings, installed in the shared ConfigManager. QNBleApi.getConfig returns the
 * installed instance.
 */
public class QNConfig {
    /**
     * Weight unit, one of the QNUnit constants.
     */
    private int unit = QNUnit.WEIGHT_UNIT_KG;
    /**
     * Skips the location permission check before scanning.
     */
    private boolean notCheckGPS;
    /**
     * Makes the phone advertise the unit to broadcast scales while scanning or connecting.
     */
    private boolean enhanceBleBroadcast;
    /**
     * Scan duration in ms; 0 scans until stopped.
     */
    private int duration;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        // Any int is accepted; keeping to the QNUnit constants 0 to 3 is up to the caller.
        this.unit = unit;
    }

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "QNConfig{" +
                "unit=" + unit +
                ", notCheckGPS=" + notCheckGPS +
                ", enhanceBleBroadcast=" + enhanceBleBroadcast +
                ", duration=" + duration +
                '}';
    }
}
