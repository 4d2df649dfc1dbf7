/*
 * Converts between cloud and module data for YolandaBleManager. The to3AProtocol and
 * toThirdProtocol overrides only log and then defer to BaseConvert. baseToThirdProtocol handles
 * the on/off command by reconnecting or disconnecting through the manager's YolandaSDK.
 */
package com.meltezo.yolanda.convert;

import android.util.Log;

import com.meltezo.ble.base.convert.BaseConvert;
import com.meltezo.yolanda.YolandaBleManager;
import com.meltezo.yolanda.bean.YolandaBean;
import com.meltezo.yolanda.sdk.YolandaSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:蓝牙体脂称：clink云端到模块数据转换
 *
 */
public class YolandaConvert extends BaseConvert<YolandaBean, YolandaBleManager> {
    private static final String TAG = "YolandaConvert";

    /**
     * Starts with a new, empty YolandaBean as its module.
     */
    public YolandaConvert(YolandaBleManager manager) {
        super(new YolandaBean(), manager);
    }

    public YolandaConvert(YolandaBean module, YolandaBleManager manager) {
        super(module, manager);
    }

    @Override
    public String to3AProtocol() {
        Log.d(TAG, "Uploading to tortanex:" + module.toString());
        return super.to3AProtocol();
    }

    @Override
    public String to3AProtocol(String s) {
        Log.d(TAG, "Uploading to tortanex:" + s);
        return super.to3AProtocol(s);
    }

    @Override
    public boolean toThirdProtocol(JSONObject obj) {
        Log.d(TAG, "toThirdProtocol(" + obj + ")");
        return super.toThirdProtocol(obj);
    }

    @Override
    public boolean baseToThirdProtocol(JSONObject object) {
        try {
            YolandaSDK sdk = manager.getYolandaSdk();
            //开关机
            if (object.has("Base_Null_OnOff_Null")) {
                // A value of 1 calls reconn and any other integer, such as 0, calls disConnect; a
                // non-numeric value throws a JSONException, which is logged below.
                int onOff = object.getInt("Base_Null_OnOff_Null");
                if (sdk != null){
                    if(onOff==1){
                        sdk.reconn();
                    }else{
                        sdk.disConnect();
                    }
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // Returns true in every case, including an absent key, a null SDK or a JSON error.
        return true;
    }
}
