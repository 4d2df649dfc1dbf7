/*
 * Mutable holder for one pushed frame, filled through setters and read by OnMqttDataListener
 * receivers. The code decides how jsonData is parsed.
 */
package com.calsalio.library.mqtt.bean;

import java.io.Serializable;

/**
 * One device frame pushed over MQTT.
 * <ul>
 * <li>code: 100 config data, 101 run data, 102 error data, 110 online status; any other code is an
 * error reported by the cloud, described by errMsg;</li>
 * <li>jsonData: the data of the frame; JSON text for 100/101/102, the "key=value" list of the status
 * fields for 110 (for example "{deviceId=12, onlineStatus=1}");</li>
 * <li>deviceId: the device the frame belongs to.</li>
 * </ul>
 */
public class MqttDataBean implements Serializable {

    private String deviceId;
    /**
     * A primitive int, so an unset frame reads 0, which is none of the listed codes.
     */
    private int code;
    private String jsonData;
    /**
     * Meaningful only when code is outside 100, 101, 102 and 110.
     */
    private String errMsg;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        // The string fields are wrapped in quotes, so a null shows as deviceId='null'.
        return "MqttDataBean{" +
                "deviceId='" + deviceId + '\'' +
                ", code=" + code +
                ", jsonData='" + jsonData + '\'' +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }
}
