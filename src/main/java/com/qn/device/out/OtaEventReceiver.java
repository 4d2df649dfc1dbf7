/*
 * Relays firmware upgrade broadcasts for the device set through setDevice to a QNBleOTAListener,
 * after checking the MAC while ignoring case. A start broadcast sets the upgrading flag, and
 * completion or failure clears it. While the flag is set, a general link error is reported as an
 * upgrade failure; outside an upgrade such errors are ignored here.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.constant.BroadcastConst;
import com.qn.device.listener.QNBleOTAListener;

/**
 * Turns the firmware-upgrade broadcasts of the WSP link into QNBleOTAListener calls for the
 * current device. A link error while an upgrade runs ends it as failed.
 */
class OtaEventReceiver extends BroadcastReceiver {
    private final QNBleOTAListener listener;
    private volatile QNBleDevice device;
    private boolean upgrading;

    OtaEventReceiver(QNBleOTAListener listener) {
        this.listener = listener;
    }

    void setDevice(QNBleDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        QNBleDevice currentDevice = device;
        String action = intent.getAction();
        if (currentDevice == null || action == null) {
            return;
        }
        String mac = intent.getStringExtra(BroadcastConst.EXTRA_MAC);
        if (mac == null || !mac.equalsIgnoreCase(currentDevice.getMac())) {
            return;
        }
        switch (action) {
            case BroadcastConst.ACTION_OTA_START:
                upgrading = true;
                listener.onOTAStart(currentDevice);
                break;
            case BroadcastConst.ACTION_OTA_UPGRADING:
                listener.onOTAUpgrading(currentDevice);
                break;
            case BroadcastConst.ACTION_OTA_PROGRESS:
                // Progress defaults to 0 when the extra is missing.
                listener.onOTAProgress(currentDevice, intent.getIntExtra(BroadcastConst.EXTRA_PROGRESS, 0));
                break;
            case BroadcastConst.ACTION_OTA_COMPLETED:
                upgrading = false;
                listener.onOTACompleted(currentDevice);
                break;
            case BroadcastConst.ACTION_OTA_FAILED:
                upgrading = false;
                listener.onOTAFailed(currentDevice,
                        intent.getIntExtra(BroadcastConst.EXTRA_ERROR_CODE, BroadcastConst.ERROR_WRITE_FAIL));
                break;
            case BroadcastConst.ACTION_ERROR:
                if (upgrading) {
                    // Cleared before the callback, so a second link error for the same upgrade is
                    // not reported as another failure.
                    upgrading = false;
                    listener.onOTAFailed(currentDevice,
                            intent.getIntExtra(BroadcastConst.EXTRA_ERROR_CODE, BroadcastConst.ERROR_CONNECT_FAIL));
                }
                break;
            default:
                break;
        }
    }
}
