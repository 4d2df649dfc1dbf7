package com.calsalio.device.logic.detail.upgrade.callback;

import android.content.Context;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;

/**
 * Upgrade routine of one module type, registered in DeviceUpgradeManager under the module id.
 *
 * @param <P> presenter whose model makes the upgrade requests
 */
public interface IModuleUpgradeFactory<P> {

    /**
     * Called once before startDeviceUpgrade with the screen's callback and presenter.
     */
    void initUiUpgrade(Context context, IDeviceUpgrade deviceUpgrade, P present);

    /**
     * Starts upgrading the device to the version in firmwareUpdateBean; results go to the
     * IDeviceUpgrade given to initUiUpgrade.
     */
    void startDeviceUpgrade(DeviceBean deviceBean, FirmwareUpdateBean firmwareUpdateBean);

    /**
     * Stops polling and frees the OTA managers.
     */
    void release();
}
