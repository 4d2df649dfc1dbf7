/*
 * Ties a Bioland module and device manager to the shared converter base; toThirdProtocol always
 * answers false whatever JSON it gets.
 */
package com.meltezo.bioland.impl;

import android.util.Log;

import com.meltezo.bioland.manager.BiolandBleDeviceManager;
import com.meltezo.bioland.module.BiolandBLEModule;
import com.meltezo.ble.base.convert.BaseConvert;

import org.json.JSONObject;

public class BiolandBleConvert extends BaseConvert<BiolandBLEModule, BiolandBleDeviceManager> {
    public BiolandBleConvert(BiolandBLEModule module, BiolandBleDeviceManager manager) {
        super(module, manager);
    }

    @Override
    public boolean toThirdProtocol(JSONObject jsonObject) {
        // Incoming data is only logged, never handled
        Log.e("zdw", jsonObject.toString());
        return false;
    }

    @Override
    public void cleanModule(){
        // Delegates wholly to the base, so this override changes no cleanup behaviour.
        super.cleanModule();
    }
}
