/*
 * Device model bound to a manager that reports state upward through the manager's convert object.
 * setState stores the connection status, clears the manager's upload flag and pushes a one-key
 * JSON status report. getConfigProtocol serializes getConfigObject, which subclasses can override
 * along with getRunObject. Subclasses must implement onNotifyData to parse incoming bytes and may
 * override both sendCmd overloads, which do nothing here.
 */
package com.meltezo.ble.base;

import com.meltezo.ble.base.manager.ClinkBleLocalManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 星联数据模型基类
 *
 */

public abstract class ClinkBleLocalModule extends BaseModule {

    /**
     * Taken from the runtime class, so each subclass gets its own simple name as tag.
     */
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Transient, so it is not written when the model is serialized.
     */
    protected transient ClinkBleLocalManager manager;


    public abstract void onNotifyData(byte[] data);

    public ClinkBleLocalModule(ClinkBleLocalManager localManager) {
        manager = localManager;
    }

    /**
     * 发送数据
     *
     * @param pdu 需要下发的指令
     */
    public void sendCmd(String pdu) {
    }

    /**
     * 发送数据
     *
     * @param pdu 需要下发的指令JSONObject
     */
    public void sendCmd(JSONObject pdu) {
    }

    public void setState(int connectionState) {
        JSONObject jsonObject = new JSONObject();
        setBase_Null_Status_Connect(connectionState);
        try {
            jsonObject.put("Base_Null_Status_Connect", connectionState);
            // The upload flag is cleared before the report is forwarded; for example setState(1)
            // sends {"Base_Null_Status_Connect":1} through convert.to3AProtocol.
            manager.setUploadFlag(false);
            manager.convert.to3AProtocol(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 配网数据，给上层去处理
     *
     * @return
     */
    @Override
    public String getConfigProtocol() {
        JSONObject jsonObject = getConfigObject();
        return jsonObject.toString();
    }

    /**
     * 构建配网指令
     *
     * @return
     */
    protected JSONObject getConfigObject() {
        JSONObject jsonObject = new JSONObject();
        try {

            // Both switches default to 0 in the provisioning payload, giving
            // {"Base_Null_OnOff_Null":0,"Base_Null_OnOff_Connect":0}.
            jsonObject.put("Base_Null_OnOff_Null", 0);//配网
            jsonObject.put("Base_Null_OnOff_Connect", 0);//连接

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 正常运行数据，以下面举例，具体情况视设备而定
     *
     * @return
     */
    protected JSONObject getRunObject() {
        JSONObject jsonObject = new JSONObject();
        try {

            // Stamps the run payload with the current wall-clock time in milliseconds.
            jsonObject.put("Base_Measure_Clock_Date", System.currentTimeMillis());

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject;
    }


}
