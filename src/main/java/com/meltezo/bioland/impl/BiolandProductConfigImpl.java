/*
 * Product factory for Bioland devices; initBleManager fills the inherited bleManager field with a
 * BiolandBleDeviceManager that BleManagerFactory builds from this factory.
 */
package com.meltezo.bioland.impl;

import com.meltezo.bioland.manager.BiolandBleDeviceManager;
import com.meltezo.common.ble.factory.BaseClinkBleProductFactory;
import com.meltezo.common.ble.factory.BleManagerFactory;

public class BiolandProductConfigImpl extends BaseClinkBleProductFactory {

    @Override
    public void initBleManager() {
        bleManager = BleManagerFactory.createInstance(this, BiolandBleDeviceManager.class);
    }
}
