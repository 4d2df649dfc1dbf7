/*
 * Callbacks for one kitchen scale: weight readings with a settled flag, integer state changes and
 * integer error codes, each naming the device. KitchenEventReceiver feeds them from the link's
 * broadcasts.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleKitchenDevice;

/**
 * Readings and connection events of a kitchen scale.
 */
public interface QNBleKitchenDataListener {
    /**
     * @param weight weight in grams
     * @param steady true once the reading has settled
     */
    void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight, boolean steady);

    void onBleKitchenStateChange(QNBleKitchenDevice device, int state);

    void onBleKitchenError(QNBleKitchenDevice device, int errorCode);
}
