/*
 * Translates between a device model and its manager in both directions. Upward, to3AProtocol hands
 * either the whole model serialized by GsonUtil or a ready JSON string to the manager's read
 * listener, when one is set. Downward, baseToThirdProtocol reads an on/off key from a command
 * object and connects or disconnects through the manager, falling back to toThirdProtocol, which
 * subclasses override to pass other commands to the device.
 */
package com.meltezo.ble.base.convert;

import com.meltezo.ble.base.BaseModule;
import com.meltezo.ble.base.manager.BaseBleNsdManager;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bluetoothbase.common.State;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据交互
 */
public abstract class BaseConvert<T extends BaseModule, K extends BaseBleNsdManager> {
    protected T module;//设备模型
    protected K manager;//manager
    protected Object updateFlag = null;
    protected JSONObject cmdJson;

    /**
     * Leaves module and manager null; they must be set before any protocol method runs, since each
     * of those reads manager.
     */
    public BaseConvert() {

    }

    public BaseConvert(T module, K manager) {
        this.module = module;
        this.manager = manager;
    }

    public T getModule() {
        return module;
    }

    public K getManager() {
        return manager;
    }


    /**
     * SDK--》云端 返回实体类，SDK会自动封装成json
     *
     * @return
     */
    public String to3AProtocol() {
        if (manager.readListener != null) {
            manager.readListener.onRead(GsonUtil.getInstance().toJson(module));
        }
        // Returns SUCCESS whether or not a listener was there to receive the data.
        return "SUCCESS";

    }

    /**
     * SDK--》云端 直接上报json
     *
     * @return
     */

    public String to3AProtocol(String json) {
        if (manager.readListener != null) {
            manager.readListener.onRead(json);
        }
        return "SUCCESS";
    }


    /**
     * 云端---》SDK
     *
     * @param json
     * @return
     */
    public boolean baseToThirdProtocol(JSONObject json) {
        if (json == null) {
            return false;
        }
        try {

            // A missing key throws JSONException, which moves on to the next key; value 1 connects
            // only when not already connected, 0 disconnects only when connected, and any value
            // present returns true.
            int status = json.getInt("Base_Null_OnOff_Null");

            if (status == 1 && manager.getState() != State.CONNECT_SUCCESS) {
                //当传入参数是true的时候，进行蓝牙连接
                manager.connect(manager.getIdentifier());
            } else if (status == 0 && manager.getState() == State.CONNECT_SUCCESS) {
                //当传入参数是false，进行蓝牙断开
                manager.isManualDisconn.set(true);
                // The manual-disconnect flag is raised before disconnecting; connect and onDestroy
                // clear it again.
                manager.disconnect(manager.getIdentifier());
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Same switch logic for the second key, tried only when Base_Null_OnOff_Null is
            // absent.
            int blueToothStatus = json.getInt("Base_Null_OnOff_Connect");
            manager.getDeviceBean();
            if (blueToothStatus == 1 && manager.getState() != State.CONNECT_SUCCESS) {
                //当传入参数是true的时候，进行蓝牙连接
                manager.connect(manager.getIdentifier());
            } else if (blueToothStatus == 0 && manager.getState() == State.CONNECT_SUCCESS) {
                //当传入参数是false，进行蓝牙断开
                manager.isManualDisconn.set(true);
                manager.disconnect(manager.getIdentifier());
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when neither switch key is present, e.g. {"cmd":5} goes on to
        // toThirdProtocol.
        return toThirdProtocol(json);
    }

    /**
     * 云端---》SDK
     *
     * @param json
     * @return
     */
    public boolean toThirdProtocol(JSONObject json) {
        if (json == null) {
            return false;
        }

        try {

            int status = json.getInt("Base_Null_OnOff_Null");
            manager.getDeviceBean();
            if (status == 1 && manager.getState() != State.CONNECT_SUCCESS) {
                //当传入参数是true的时候，进行蓝牙连接
                manager.connect(manager.getIdentifier());
            } else if (status == 0 && manager.getState() == State.CONNECT_SUCCESS) {
                //当传入参数是false，进行蓝牙断开
                manager.isManualDisconn.set(true);
                manager.disconnect(manager.getIdentifier());
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // False here means the object held no Base_Null_OnOff_Null key.
        return false;
    }

    public void cleanModule() {
        if (module != null) {
            // Resets only the connection status; other model fields keep their values.
            module.setBase_Null_Status_Connect(0);
        }
    }


}
