/*
 * Takes decoded readings from a Bioland device, writes them into the converter's module and starts
 * an upload. Each callback keeps the same order: it marks the module connected with status 1 and
 * stores the reading strings as given. It then stamps the module with the current time in
 * milliseconds as a decimal string, sets the manager's upload flag and calls to3AProtocol. The
 * module cast must match the device type, or a ClassCastException is thrown.
 */
package com.meltezo.bioland.impl;

import com.meltezo.bioland.manager.BiolandBleDeviceManager;
import com.meltezo.bioland.module.BiolandBloodGlucoseModule;
import com.meltezo.bioland.module.BiolandBloodPressureModule;
import com.meltezo.bioland.module.BiolandThermometerModule;
import com.meltezo.ble.base.callback.IBleDataCallback;
import com.meltezo.ble.base.convert.BaseConvert;

public class BiolandBleDataCallbackImpl implements IBleDataCallback {
    private static final String TAG = BiolandBleDataCallbackImpl.class.getClass().getSimpleName();

    private BiolandBleConvert convert;
    private BiolandBleSendCmdImpl sendCmd;

    /**
     * Needs a BiolandBleConvert whose manager is a BiolandBleDeviceManager, or the casts throw
     * ClassCastException; sendCmd is read once from the manager's field here.
     */
    public BiolandBleDataCallbackImpl(BaseConvert convert) {
        this.convert = (BiolandBleConvert) convert;
        this.sendCmd =((BiolandBleDeviceManager) this.convert.getManager()).sendCmd;
    }

    /**
     * Stores a new thermometer reading and uploads it.
     *
     * @param temp measured temperature
     */
    public void onDeviceTemperatureValue(String temp) {
        ((BiolandThermometerModule) convert.getModule()).setBase_Null_Status_Connect(1);
        ((BiolandThermometerModule) convert.getModule()).setBase_Null_Value_Temp(temp);
        // A clock reading of 123456 ms is stored as the string "123456".
        long timeStamp = System.currentTimeMillis();
        ((BiolandThermometerModule) convert.getModule()).setBase_Null_Clock_Date(String.valueOf(timeStamp));
        // Set before to3AProtocol runs, so the flag is already true during that call.
        convert.getManager().setUploadFlag(true);
        convert.to3AProtocol();
    }

    public void onDeviceGluValues(String gluValues) {
        ((BiolandBloodGlucoseModule) convert.getModule()).setBase_Null_Status_Connect(1);
        ((BiolandBloodGlucoseModule) convert.getModule()).setBase_Null_ValueChar_Glu(gluValues);
        long timeStamp = System.currentTimeMillis();
        ((BiolandBloodGlucoseModule) convert.getModule()).setBase_Null_Clock_Null(String.valueOf(timeStamp));
        convert.getManager().setUploadFlag(true);
        convert.to3AProtocol();
    }

    /**
     * All three values are stored unparsed in the one module before a single upload, so a null or
     * empty string passes straight through.
     */
    public void onDeviceBloodpressureValue(String sP, String dP, String heartRate) {
        ((BiolandBloodPressureModule) convert.getModule()).setBase_Null_Status_Connect(1);
        ((BiolandBloodPressureModule) convert.getModule()).setBase_Null_ValueChar_SP(sP);
        ((BiolandBloodPressureModule) convert.getModule()).setBase_Null_ValueChar_DP(dP);
        ((BiolandBloodPressureModule) convert.getModule()).setBase_Null_ValueChar_HeartRate(heartRate);
        long timeStamp = System.currentTimeMillis();
        ((BiolandBloodPressureModule) convert.getModule()).setBase_Null_Clock_Null(String.valueOf(timeStamp));
        convert.getManager().setUploadFlag(true);
        convert.to3AProtocol();
    }


}
