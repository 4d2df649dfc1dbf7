/*
 * Read-only result of the MAC lookup in DetailApi. With private fields and no setters or
 * constructor, its values come only from the response converter filling fields by name. int fields
 * stay 0 when never set.
 */
package com.meltezo.common.api;

public class DeviceMacApiResult {

    private String deviceId;
    private int deviceTypeId;
    private int deviceSubtypeId;
    private int deviceBrandId;
    private String macAddress;

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public int getDeviceSubtypeId() {
        return deviceSubtypeId;
    }

    public int getDeviceBrandId() {
        return deviceBrandId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public String toString() {
        return "Data{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceTypeId=" + deviceTypeId +
                ", deviceSubtypeId=" + deviceSubtypeId +
                ", deviceBrandId=" + deviceBrandId +
                ", macAddress='" + macAddress + '\'' +
                '}';
    }
}
