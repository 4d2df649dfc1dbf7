/*
 * Turns platform control JSON into start and stop measurement commands for the BLE device and
 * tracks the measurement step, which BloLightDataCallbackImpl reads and resets. It also holds the
 * last cached reading for each product, which is uploaded when a stop command arrives.
 */
package com.meltezo.blolight.impl;

import android.text.TextUtils;

import com.meltezo.ble.base.convert.BaseConvert;
import com.meltezo.blolight.accessnet.impl.BloLightProductConfigImpl;
import com.meltezo.blolight.common.BloLightModule;
import com.meltezo.blolight.manager.BloLightBleDeviceManager;
import com.meltezo.common.api.CommonApi;
import com.calsalio.log.Logc;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BloLightConvert extends BaseConvert<BloLightModule, BloLightBleDeviceManager> {

    /**
     * Keyed by product id. onSPO2H fills it for products that upload on stop, and a start command
     * clears it.
     */
    public HashMap<Integer, String> lastRunData = new HashMap<>();
    /**
     * -1 when idle, 0 after a start command and 1 after a stop command. cleanModule sets it back
     * to -1, and so does onTemp after a stop.
     */
    private int measure = -1;

    public BloLightConvert(BloLightModule module, BloLightBleDeviceManager manager) {
        super(module, manager);
    }

    @Override
    public boolean toThirdProtocol(JSONObject jsonObject) {
        try {
            // A missing or non-integer key throws JSONException, and the method then returns
            // false. Values other than 0 and 1 change nothing but still return true.
            int measure_flag = jsonObject.getInt("Base_Null_Step_Null");
            if(measure_flag==1){
                measure = 1;
                manager.sendCmd.stopMeasure();
                if(BloLightProductConfigImpl.isUploadDataOnStopCommand(manager.getProductId())){
                    String realData = lastRunData.get(manager.getProductId());
                    if(!TextUtils.isEmpty(realData)){
                        Logc.d("Uploading to platform: " + realData);
                        CommonApi.getInstance().updateRealData(manager.getDeviceBean().getDeviceId(), realData, null);
                    }
                }

            }else if(measure_flag==0) {
                // Drops the reading cached by the previous run, so the next stop uploads only data
                // from this run.
                lastRunData.remove(manager.getProductId());
                measure = 0;
                manager.sendCmd.startMeasure();
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getMeasure(){
        return measure;
    }

    public void setMeasure(int flag){
        measure = flag;
    }

    @Override
    public void cleanModule() {
        super.cleanModule();
        measure = -1;
    }
}
