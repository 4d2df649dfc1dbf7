/*
 * Turns each notification into a progress step or a percentage value. The bytes go through
 * DecryptUtil.decrypt, and the resulting number picks either a step code or a scaled value. Each
 * setter stores the number, sets the manager's upload flag and sends a one-key JSON object through
 * manager.convert.to3AProtocol. Steps clear the upload flag and values set it.
 */
package com.meltezo.ble.local.module;

import com.meltezo.ble.base.ClinkBleLocalModule;
import com.meltezo.ble.base.manager.ClinkBleLocalManager;
import com.calsalio.log.Logc;
import com.mlz.decode.DecryptUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BrookstoneModule extends ClinkBleLocalModule {

    private int Base_Null_Percent_Null;
    private int Base_Null_Step_Null;
    private long Base_Null_Reserved_Null;

    public int getBase_Null_Percent_Null() {
        return Base_Null_Percent_Null;
    }

    public void setBase_Null_Percent_Null(int base_Null_Percent_Null) {
        Base_Null_Percent_Null = base_Null_Percent_Null;
    }

    public int getBase_Null_Step_Null() {
        return Base_Null_Step_Null;
    }

    public void setBase_Null_Step_Null(int base_Null_Step_Null) {
        Base_Null_Step_Null = base_Null_Step_Null;
    }

    public long getBase_Null_Reserved_Null() {
        return Base_Null_Reserved_Null;
    }

    public void setBase_Null_Reserved_Null(long base_Null_Reserved_Null) {
        Base_Null_Reserved_Null = base_Null_Reserved_Null;
    }

    public BrookstoneModule(ClinkBleLocalManager manager) {
        super(manager);
    }

    @Override
    public void onNotifyData(byte[] data) {
        int decrypt = DecryptUtil.decrypt(data);
        Logc.d(TAG, "notify :" + decrypt);
        // Codes 2, 3 and 4 map to steps 2, 4 and 5; 20000 to 60000 is scaled by 0.01 and
        // truncated, so 45678 becomes 456; anything else, such as 0, 1 or 5 to 19999, becomes step
        // 6.
        if (decrypt == 2) {
            setStep(2);
        } else if (decrypt == 3) {
            setStep(4);
        } else if (decrypt == 4) {
            setStep(5);
        } else if (decrypt >= 20000 && decrypt <= 60000) {
            setValue((int) (decrypt * 0.01));
        } else {
            setStep(6);
        }
    }

    //进度
    public void setStep(int value) {
        // The step is stored and the upload flag cleared before the JSON is sent.
        setBase_Null_Step_Null(value);
        manager.setUploadFlag(false);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Base_Null_Step_Null", value);
            // convert is the converter built by initConvert; it receives text such as
            // {"Base_Null_Step_Null":6}.
            manager.convert.to3AProtocol(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setValue(int value) {
        setBase_Null_Percent_Null(value);
        // Unlike setStep, a value sets the upload flag.
        manager.setUploadFlag(true);
        //上报数据
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Base_Null_Percent_Null", value);
            // For 456 the converter receives {"Base_Null_Percent_Null":456}.
            manager.convert.to3AProtocol(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
