package com.calsalio.mqtt.sdk.bean;

import com.calsalio.library.mqtt.bean.MqttDataBean;

/**
 * A device frame as HetMqttManager hands it on: the frame's fields (see MqttDataBean) and the
 * registration type it arrived under. It is posted on RxManage under deviceId + type (for example
 * "12TYPE_DEVICE_CONTROL") and given to the HeTDevMqttSDK observers.
 */
public class MqttMsgData extends MqttDataBean {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MqttMsgData{" +
                "deviceId='" + getDeviceId() + '\'' +
                ", type='" + type + '\'' +
                ", code=" + getCode() +
                ", jsonData='" + getJsonData() + '\'' +
                ", errMsg='" + getErrMsg() + '\'' +
                '}';
    }
}
