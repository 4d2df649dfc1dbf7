/*
 * Creates this product's BLE manager through BleManagerFactory and keeps a process-wide list of
 * product IDs that upload data on the stop command.
 */
package com.meltezo.blolight.accessnet.impl;

import com.meltezo.blolight.manager.BloLightBleDeviceManager;
import com.meltezo.common.ble.factory.BaseClinkBleProductFactory;
import com.meltezo.common.ble.factory.BleManagerFactory;

import java.util.ArrayList;

public class BloLightProductConfigImpl extends BaseClinkBleProductFactory {

    /**
     * Static, so all instances share it; add does not skip duplicates, which contains tolerates.
     */
    private static final ArrayList<Integer> uploadDataOnStopCommand = new ArrayList<>();


    @Override
    public void initBleManager() {
        bleManager = BleManagerFactory.createInstance(this, BloLightBleDeviceManager.class);
    }

    @Override
    public boolean isNoMacBind() {
        // Only product IDs 7063 and 7214 return false; every other ID returns true.
        return !(productId == 7063 || productId == 7214);
    }

    public static void addUploadDataOnStopCommandProduct(int productId) {
        uploadDataOnStopCommand.add(productId);
    }

    public static boolean isUploadDataOnStopCommand(int productId) {
        return uploadDataOnStopCommand.contains(productId);
    }
}
