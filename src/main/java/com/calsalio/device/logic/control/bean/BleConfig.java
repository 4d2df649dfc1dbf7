/*
 * Holds the settings for one Bluetooth device connection: address, device info, callbacks, data
 * converter, protocol version, timeouts, reconnect limit and device type. Callers fill it through
 * setters; setConnectTimeOut is the only setter that filters its input. checkValidity reports
 * whether the two required fields, mac and deviceBean, are set. clone produces a shallow copy, so
 * a copied config shares its callbacks, device, converter and device info with the original.
 */
package com.calsalio.device.logic.control.bean;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;
import com.calsalio.device.logic.control.callback.IDataConverter;
import com.calsalio.log.Logc;

/**
 * Cloneable lets the super.clone call in clone() copy the fields instead of throwing.
 */
public class BleConfig implements Cloneable{

    /**
     * Required: checkValidity returns false while this is null.
     */
    private String mac;
    /**
     * bluetooth connect interface
     */
    private IConnectCallback connectCallback;
    /**
     * bluetooth device
     */
    private BaseBluetoothDevice baseBluetoothDevice;
    /**
     * connect timeout, only positive values are accepted
     */
    private int connectTimeOut = 0;

    /**
     * device info
     */
    private DeviceBean deviceBean;

    /**
     * data converter
     */
    private IDataConverter dataConverter;
    /**
     * data protocol version
     */
    private int dataVersion = 0;

    /**
     * max reconnect count
     */
    private int maxReconnect = 0;

    private IConnectStatusCallback connectStatusCallback;

    /**
     * device type
     */
    private short deviceType;
    /**
     * device subType
     */
    private byte deviceSubType;

    /**
     * operation timeout
     */
    private int operationTime = 0;

    /**
     * Starts as true, so a config counts as legacy until setLegacyDevice(false) is called.
     */
    private boolean isLegacyDevice = true;

    private BaseBluetoothDevice.IOnDataCallback onDataCallback;

    public boolean isLegacyDevice() {
        return isLegacyDevice;
    }

    public void setLegacyDevice(boolean legacyDevice) {
        isLegacyDevice = legacyDevice;
    }

    public int getMaxReconnect() {
        return maxReconnect;
    }

    /**
     * Stored as given, with no range check, unlike setConnectTimeOut.
     */
    public void setMaxReconnect(int maxReconnect) {
        this.maxReconnect = maxReconnect;
    }




    public void setConnectStatusCallback( IConnectStatusCallback connectStatusCallback) {
        this.connectStatusCallback = connectStatusCallback;
    }

    public IConnectStatusCallback getConnectStatusCallback() {
        return connectStatusCallback;
    }


    /**
     * Only null checks are made, and only on mac and deviceBean. A config with no callbacks,
     * device or converter still passes, and the mac format is not checked.
     */
    public boolean checkValidity(){
        if(mac == null || deviceBean == null){
            return false;
        }

        return true;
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

    public BaseBluetoothDevice getBaseBluetoothDevice(){
        return baseBluetoothDevice;
    }

    public void setBaseBluetoothDevice(BaseBluetoothDevice baseBluetoothDevice) {
        this.baseBluetoothDevice = baseBluetoothDevice;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    /**
     * Zero and negative values are ignored and the previous value is kept. For example,
     * setConnectTimeOut(5000) then setConnectTimeOut(-1) leaves 5000. A fresh config keeps its
     * default of 0 until a positive value is passed.
     */
    public void setConnectTimeOut(int connectTimeOut) {
        if(connectTimeOut > 0){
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

    /**
     * Any value is accepted here, including zero and negatives.
     */
    public void setOperationTime(int operationTime) {
        this.operationTime = operationTime;
    }

    public BaseBluetoothDevice.IOnDataCallback getOnDataCallback() {
        return onDataCallback;
    }

    public void setOnDataCallback( BaseBluetoothDevice.IOnDataCallback onDataCallback) {
        this.onDataCallback = onDataCallback;
    }

    @Override
    public BleConfig clone() {
        BleConfig o = null;
        try {
            o = (BleConfig)super.clone();
        } catch (CloneNotSupportedException e) {
            Logc.e("BleConfig  clone fail");
            e.printStackTrace();
        }
        return o;
    }
}
