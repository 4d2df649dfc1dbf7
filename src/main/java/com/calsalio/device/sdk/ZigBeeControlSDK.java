/*
 * Relays MQTT device-control messages for a ZigBee device to the data listener: init only starts
 * MQTT, and each message under the token's key is sorted by its code into config data, run data or
 * an error.
 */
package com.calsalio.device.sdk;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.sdk.bean.DevType;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;

import rx.functions.Action1;

/**
 * ZigBee 设备控制 SDK
 */

public class ZigBeeControlSDK extends MqttDeviceControlSDK {
    public ZigBeeControlSDK(DeviceBean deviceBean) {
        super(deviceBean);
    }

    public final String TAG = ZigBeeControlSDK.class.getSimpleName();

    @Override
    protected void onInit(DeviceParamBean paramBean, DeviceJsonBean deviceJsonBean, boolean isProtocolLoadSucess) {
        // The param bean, JSON bean and protocol flag are all ignored here.
        startMqtt();
    }

    @Override
    protected void registerRxMsg(String token) {
        // Messages arrive on an RxManage key made of the token plus a fixed suffix.
        String mqttToken = token + "TYPE_DEVICE_CONTROL";
        Logc.d("mqtt", mqttToken);
        RxManage.getInstance().register(mqttToken, new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o == null) {
                    return;
                }
                Logc.e(TAG, o.toString());
                MqttMsgData msgData = (MqttMsgData) o;
                int errCode = msgData.getCode();

                // Code 100 carries config data and 101 run data; both are withheld while isUdp is
                // set.
                if (errCode == 100) {//配置数据
                    String jsonData = msgData.getJsonData();
                    Logc.d(TAG + "mqtt config data", jsonData);
                    if (onDeviceDataListener != null && !isUdp) {
                        onDeviceDataListener.onDeviceDataRecv(DevType.DEV_CONFIG, jsonData);
                    }
                } else if (errCode == 101) { //运行数据
                    String jsonData = msgData.getJsonData();
                    Logc.d(TAG + "mqtt run data", jsonData);
                    if (onDeviceDataListener != null && !isUdp) {
                        onDeviceDataListener.onDeviceDataRecv(DevType.DEV_RUN, jsonData);
                    }
                } else {
                    // Any other code is raised as exception -3 carrying the message's error text.
                    if (onDeviceDataListener != null) {
                        onDeviceDataListener.onDeviceException(-3, new Exception(msgData.getErrMsg()));
                    }
                }

            }
        });
    }
}
