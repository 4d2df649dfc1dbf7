/*
 * Mutable holder for one BLE device's connection settings: target MAC, device bean, connect and
 * status callbacks, manager, data converter, device type and subtype, data version, operation
 * time, reconnect limit and connect timeout. Callers fill it through setters, can test it with
 * checkValidity before use, and can clone it to get a copy for another connection. The clone is
 * shallow, so primitives are copied but callbacks, manager, converter and device bean are shared
 * objects.
 */
package com.meltezo.common.ble.control.bean;

import com.meltezo.ble.base.manager.BaseBleNsdManager;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.device.logic.control.callback.IDataConverter;
import com.calsalio.log.Logc;

/**
 * 蓝牙配置对象
 */
public class BleNsdConfig implements Cloneable {
    private int dataVersion = 0;
    private int operationTime = 0;
    private String mac;
    private IConnectCallback connectCallback;
    private IConnectStatusCallback connectStatusCallback;
    private BaseBleNsdManager bleManager;
    // 默认重联限制数
    private int maxReconnect = 0;
    /**
     * Stays 0 until setConnectTimeOut is given a positive value.
     */
    private int connectTimeOut = 0;

    public int getMaxReconnect() {
        return maxReconnect;
    }

    /**
     * Stores any value unchecked, including negatives.
     */
    public void setMaxReconnect(int maxReconnect) {
        this.maxReconnect = maxReconnect;
    }

    private DeviceBean deviceBean;
    private IDataConverter dataConverter;
    private short deviceType;
    private byte deviceSubType;

    public void setConnectStatusCallback(IConnectStatusCallback connectStatusCallback) {
        this.connectStatusCallback = connectStatusCallback;
    }

    public IConnectStatusCallback getConnectStatusCallback() {
        return connectStatusCallback;
    }

    /**
     * Only mac and deviceBean are required; an empty MAC string still passes, and callbacks,
     * manager and timeout are not checked.
     */
    public boolean checkValidity() {
        return mac != null && deviceBean != null;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public IConnectCallback getConnectCallback() {
        return connectCallback;
    }

    public void setConnectCallback(IConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    public BaseBleNsdManager getBleManager() {
        return bleManager;
    }

    public void setBleManager(BaseBleNsdManager bleManager) {
        this.bleManager = bleManager;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        // Zero or negative input is ignored and the previous value is kept, e.g.
        // setConnectTimeOut(5000) then setConnectTimeOut(0) leaves 5000.
        if (connectTimeOut > 0) {
            this.connectTimeOut = connectTimeOut;
        }
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public IDataConverter getDataConverter() {
        return dataConverter;
    }

    /**
     * 数据转换器
     */
    public void setDataConverter(IDataConverter dataConverter) {
        this.dataConverter = dataConverter;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public byte getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(byte deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public int getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(int operationTime) {
        this.operationTime = operationTime;
    }

    @Override
    public BleNsdConfig clone() {
        BleNsdConfig config = null;
        try {
            config = (BleNsdConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            Logc.e("BleConfig  clone fail");
            e.printStackTrace();
        }
        return config;
    }
}
