/*
 * Adds MQTT delivery on top of the WiFi control path. onInit runs the WiFi setup, starts UDP when
 * the protocol loaded, and then subscribes to the device's MQTT messages. The subscription has two
 * parts: an RxManage topic named deviceId + "TYPE_DEVICE_CONTROL" and a HetMqttManager device
 * registration; stopMqtt undoes both on release. Incoming messages are dispatched by code, and
 * config, run and error data are dropped while the inherited isUdp flag is set.
 */
package com.calsalio.device.sdk;

import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.sdk.bean.DevType;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;

import rx.functions.Action1;

public class MqttDeviceControlSDK extends WiFiDeviceControlSDK {
    public final String TAG = MqttDeviceControlSDK.class.getSimpleName();

    public MqttDeviceControlSDK(DeviceBean bean) {
        super(bean);
    }

    @Override
    protected void onInit(DeviceParamBean deviceParamBean, DeviceJsonBean deviceJsonBean, boolean protocolLoadSuccess) {
        super.onInit(deviceParamBean, deviceJsonBean, protocolLoadSuccess);
        // UDP starts only when the protocol loaded, whereas MQTT is started in either case.
        if (protocolLoadSuccess) {
            onUdpInit();
        }
        startMqtt();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        stopMqtt();//释放Mqtt连接
    }


    /**
     * Left empty without calling super, so pausing leaves the MQTT subscription and everything
     * else running.
     */
    @Override
    public void onPause() {

    }

    /**
     * Does nothing when the bean is null or its device id is empty, mirroring the guards in
     * startMqtt.
     */
    protected void stopMqtt(){
        Logc.d(TAG , "stopMqtt");
        if (bean != null) {
            String deviceId = bean.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                HetMqttManager.getInstances().unRegisterDevice(deviceId, "TYPE_DEVICE_CONTROL");
                // Must match the topic built in registerRxMsg, or the Rx handler stays registered.
                String topic = deviceId + "TYPE_DEVICE_CONTROL";
                RxManage.getInstance().unregister(topic);
            }
        }
    }

    /**
     * 设置Mqtt连接
     */
    protected void startMqtt() {
        Logc.d(TAG , "startMqtt");
        if (bean != null) {
            String deviceId = bean.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                // The Rx handler is registered before the device is registered with the MQTT
                // manager.
                registerRxMsg(deviceId);
                HetMqttManager.getInstances().registerDevice(deviceId, "TYPE_DEVICE_CONTROL");
            }
        }
    }

    /**
     * 注册RxMsg 事件
     */
    protected void registerRxMsg(String deviceId) {
        String topic = deviceId + "TYPE_DEVICE_CONTROL";
        Logc.d("mqtt",topic);
        RxManage.getInstance().register(topic, new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o != null) {
                    Logc.e(TAG, o.toString());
                    // The cast assumes every object posted on this topic is an MqttMsgData; any
                    // other type throws ClassCastException.
                    MqttMsgData mqttMsgData = (MqttMsgData) o;
                    int code = mqttMsgData.getCode();
                    // Codes 100, 101 and 102 map to DEV_CONFIG, DEV_RUN and DEV_ERR data; 110
                    // carries online status, and any other code becomes exception -3 carrying the
                    // message's errMsg.
                    if (code == 100) {
                        String configData = mqttMsgData.getJsonData();
                        Logc.d(TAG + "mqtt config data", configData);
                        if (onDeviceDataListener == null) {
                            return;
                        }
                        if (!isUdp) {
                            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_CONFIG, configData);
                        }

                    } else if (code == 101) {
                        String runData = mqttMsgData.getJsonData();
                        Logc.d(TAG + "mqtt run data", runData);

                        if (onDeviceDataListener == null) {
                            return;
                        }
                        if (!isUdp) {
                            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_RUN, runData);
                        }

                    } else if (code == 102) {
                        String errData = mqttMsgData.getJsonData();
                        Logc.d(TAG + "mqtt error data", errData);
                        if (!isUdp) {
                            if (onDeviceDataListener == null) {
                                return;
                            }
                            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_ERR, errData);
                        }
                    } else if (code == 110) {
                        String onlineStatusData = mqttMsgData.getJsonData();

                        // Status is found by substring: text containing "onlineStatus=1" means
                        // online, "onlineStatus=2" means offline, and any other value is ignored.
                        if (onlineStatusData.contains("onlineStatus=1")) {
                            if (onDeviceDataListener == null) {
                                return;
                            }
                            onDeviceDataListener.onDeviceOnLine();
                        } else if (onlineStatusData.contains("onlineStatus=2")) {
                            if (onDeviceDataListener == null) {
                                return;
                            }
                            onDeviceDataListener.onDeviceOffLine();
                        }
                    } else {
                        if (onDeviceDataListener == null) {
                            return;
                        }
                        onDeviceDataListener.onDeviceException(-3, new Exception(mqttMsgData.getErrMsg()));
                    }
                }
            }
        });
    }

}
