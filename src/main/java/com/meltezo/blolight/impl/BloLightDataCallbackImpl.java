/*
 * Receives parsed readings from the BLE device, writes them into the module type the manager chose
 * for its product id, and pushes them on through the convert's to3AProtocol. Before each push, a
 * callback sets the manager's upload flag: true for finished or terminal results, false for
 * streaming values. The measure step kept in BloLightConvert decides two things: whether a
 * temperature is stored, and whether oximeter readings are uploaded at once or cached in
 * lastRunData until a stop command.
 */
package com.meltezo.blolight.impl;

import com.meltezo.ble.base.callback.IBleDataCallback;
import com.meltezo.ble.base.convert.BaseConvert;
import com.meltezo.blolight.accessnet.impl.BloLightProductConfigImpl;
import com.meltezo.blolight.manager.BloLightBleDeviceManager;
import com.meltezo.blolight.module.m70c.M70CModule;
import com.meltezo.blolight.module.wbp.WBP202Module;
import com.meltezo.blolight.module.wt1.WT1Module;
import com.meltezo.common.api.CommonApi;
import com.calsalio.log.Logc;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BloLightDataCallbackImpl implements IBleDataCallback {

    private static final String TAG =BloLightDataCallbackImpl.class.getSimpleName();

    private BloLightConvert convert;
    private BloLightSendCmdImpl sendCmd;

    public BloLightDataCallbackImpl(BaseConvert convert) {
        // The casts throw ClassCastException unless the convert is a BloLightConvert whose manager
        // is a BloLightBleDeviceManager.
        this.convert = (BloLightConvert) convert;
        this.sendCmd = ((BloLightBleDeviceManager) ((BloLightConvert) convert).getManager()).sendCmd;
    }

    @Override
    public void onTemp(Double temp) {
        ((WT1Module) convert.getModule()).getBase_Null_String_Temp();
        int measure_flag = convert.getMeasure();
        // After a stop command (step 1) the reading is not stored: the step goes back to -1 and
        // the current module state is pushed with the upload flag set. Otherwise the temperature
        // is stored with two decimals, so 36.456 becomes "36.46", and stamped with the current
        // time.
        if (measure_flag == 1) {
            convert.setMeasure(-1);
            convert.getManager().setUploadFlag(true);
        } else {
            convert.getManager().setUploadFlag(false);
            ((WT1Module) convert.getModule()).setBase_Null_String_Temp(String.format(Locale.US, "%.2f", temp));
            convert.getModule().setBase_Null_Clock_Null(System.currentTimeMillis());
        }
        convert.to3AProtocol();
    }


    @Override
    public void onRealBP(int values) {
        int value = ((WBP202Module) convert.getModule()).getBase_Null_ValueChar_Null();
        // Only a changed pressure value is stored and pushed, with status 1, so repeated identical
        // samples produce no push.
        if(values != value) {
            ((WBP202Module) convert.getModule()).setBase_Null_ValueChar_Null(values);
            ((WBP202Module) convert.getModule()).setBase_ExtEnvironment_Status_Null(1);
            convert.getManager().setUploadFlag(false);
            try {
                JSONObject measureObj = new JSONObject();
                measureObj.put("Base_Null_ValueChar_Null",values);
                measureObj.put("Base_ExtEnvironment_Status_Null",1);
                convert.to3AProtocol(measureObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMeasurementfin(int sp, int dp, int heartRate, final Boolean isgroup) {
        ((WBP202Module) convert.getModule()).setBase_Null_ValueChar_SP(sp);
        ((WBP202Module) convert.getModule()).setBase_Null_ValueChar_DP(dp);
        ((WBP202Module) convert.getModule()).setBase_Null_ValueChar_HeartRate(heartRate);
        ((WBP202Module) convert.getModule()).setBase_ExtEnvironment_Status_Null(2);
        convert.getManager().setUploadFlag(true);
        convert.getModule().setBase_Null_Clock_Null(System.currentTimeMillis());
        try {
            JSONObject measureObj = new JSONObject();
            measureObj.put("Base_Null_ValueChar_SP",sp);
            measureObj.put("Base_Null_ValueChar_DP",dp);
            measureObj.put("Base_Null_ValueChar_HeartRate",heartRate);
            measureObj.put("Base_ExtEnvironment_Status_Null",2);
            measureObj.put("Base_Null_Clock_Null",System.currentTimeMillis());
            convert.to3AProtocol(measureObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onError(String err) {
        // An error code of "0" is ignored. Any other code sets status 0 and pushes it with the
        // upload flag set.
        if(!"0".equalsIgnoreCase(err)) {
            ((WBP202Module) convert.getModule()).setBase_ExtEnvironment_Status_Null(0);
            convert.getManager().setUploadFlag(true);
            try {
                JSONObject measureObj = new JSONObject();
                measureObj.put("Base_ExtEnvironment_Status_Null", 0);
                convert.to3AProtocol(measureObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUserManual() {
        ((WBP202Module) convert.getModule()).setBase_ExtEnvironment_Status_Null(3);
        convert.getManager().setUploadFlag(true);
        try {
            JSONObject measureObj = new JSONObject();
            measureObj.put("Base_ExtEnvironment_Status_Null", 3);
            convert.to3AProtocol(measureObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSPO2H(int value, int rate) {
        M70CModule wt1= ((M70CModule) convert.getModule());
        convert.getManager().setUploadFlag(false);
        // The previous values are read before they are overwritten, so the change test below can
        // compare against them.
        int measureStep=convert.getMeasure();
        int spo2h_ = wt1.getBase_Null_Percent_SPO2H();
        int hr_ = wt1.getBase_Null_ValueChar_HeartRate();
        Logc.d(TAG,"measureStep = "+measureStep);
        Logc.d(TAG,"spo2h = "+value+", oldSpo2h = "+spo2h_+", hr = "+rate+", oldhr = "+hr_);
        wt1.setBase_Null_Percent_SPO2H(value);
        wt1.setBase_Null_ValueChar_HeartRate(rate);
        try {
            JSONObject measureObj = new JSONObject();
            measureObj.put("Base_Null_Percent_SPO2H",value);
            measureObj.put("Base_Null_ValueChar_HeartRate",rate);
            measureObj.put("Base_Null_Clock_Data",System.currentTimeMillis());
            convert.to3AProtocol(measureObj.toString());
            // Uploads only while measuring (step 0) and only when oxygen or heart rate changed.
            // Products configured to upload on stop keep just the latest JSON per product in
            // lastRunData, which BloLightConvert sends on stop. Other products send at once, but
            // only when a device id is known.
            if(measureStep==0 && (spo2h_!=value || hr_!=rate)){
                String deviceId = null;
                if(convert.getManager().getDeviceBean() != null) {
                    deviceId = convert.getManager().getDeviceBean().getDeviceId();
                }
                if(BloLightProductConfigImpl.isUploadDataOnStopCommand(convert.getManager().getProductId())) {
                    convert.lastRunData.put(convert.getManager().getProductId(), measureObj.toString());
                }else if(deviceId != null){
                    CommonApi.getInstance().updateRealData(convert.getManager().getDeviceBean().getDeviceId(), measureObj.toString(), null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPLETH(String values) {
        convert.getManager().setUploadFlag(false);
        try{
            StringBuilder plethValues = new StringBuilder();
            JSONObject measureObj = new JSONObject();
            // Drops the first and last characters, so "[12,15,18]" becomes "12,15,18". A string
            // shorter than two characters throws StringIndexOutOfBoundsException, which the
            // JSONException handler does not catch.
            measureObj.put("Base_Null_String_PLETH", values.substring(1,values.length()-1));
            convert.to3AProtocol(measureObj.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
