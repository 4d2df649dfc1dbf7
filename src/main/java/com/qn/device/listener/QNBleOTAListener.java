/*
 * Firmware upgrade callbacks for one device: start, upgrading, percentage progress, then
 * completion or failure with an error code. OtaEventReceiver drives them from the link's
 * broadcasts.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * Progress of a firmware upgrade sent to a WSP scale.
 */
public interface QNBleOTAListener {
    void onOTAStart(QNBleDevice device);

    void onOTAUpgrading(QNBleDevice device);

    void onOTACompleted(QNBleDevice device);

    void onOTAFailed(QNBleDevice device, int errorCode);

    /**
     * @param progress percentage from 0 to 100
     */
    void onOTAProgress(QNBleDevice device, int progress);
}
