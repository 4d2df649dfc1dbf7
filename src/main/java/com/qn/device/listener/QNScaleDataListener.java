/*
 * Callbacks for a connected body scale, fed by DataEventReceiver. They deliver live weights,
 * finished measurements as QNScaleData, offline records as QNScaleStoreData, battery level,
 * integer state and event codes, and the serial number once it is read.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;

import java.util.List;

/**
 * Measurements and scale events of the connected scale.
 */
public interface QNScaleDataListener {
    /**
     * A weight shown while the user is still settling on the scale, in kg.
     */
    void onGetUnsteadyWeight(QNBleDevice device, double weight);

    /**
     * A finished measurement, with the body composition worked out for the connected user.
     */
    void onGetScaleData(QNBleDevice device, QNScaleData data);

    /**
     * Measurements the scale kept while no phone was connected. They carry no user yet.
     */
    void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList);

    /**
     * Battery level in percent, or -1 when the scale could not report it.
     */
    void onGetElectric(QNBleDevice device, int electric);

    /**
     * The state is an int taken from the link's connection broadcasts; DataEventReceiver also uses
     * this callback to report a failed height measurement.
     */
    void onScaleStateChange(QNBleDevice device, int state);

    void onScaleEventChange(QNBleDevice device, int scaleEvent);

    void readSnComplete(QNBleDevice device, String sn);
}
