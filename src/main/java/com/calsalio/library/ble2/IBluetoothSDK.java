/*
 * Generic BLE service contract over a device type and a command type. Scanning is time-limited and
 * reports through BleScanCallback. Connection checks and disconnects take either a MAC string or
 * the device object. connectMonitor reports the connect outcome to BleConnectCallback and later
 * status codes to ConnectStatusCallback. Commands go out through write and read.
 */
package com.calsalio.library.ble2;

import com.calsalio.library.ble2.callback.BleConnectCallback;
import com.calsalio.library.ble2.callback.BleScanCallback;
import com.calsalio.library.ble2.callback.ConnectStatusCallback;

/**
 * 蓝牙 SDK 服务接口：扫描、连接监控、读写
 *
 * @param <D> 设备类型
 * @param <C> 指令类型
 */
public interface IBluetoothSDK<D, C> {

    boolean isScanning();

    /**
     * @param scanTime 扫描时长（毫秒）
     * @param callback 扫描回调
     */
    void startLeScan(int scanTime, BleScanCallback<D> callback);

    void stopLeScan();

    /**
     * @param connectName 设备连接标识（MAC 地址）
     */
    boolean isConnected(String connectName);

    boolean isConnected(D device);

    void disconnect(String connectName);

    void disconnect(D device);

    /**
     * 连接设备并监控连接状态
     */
    void connectMonitor(D device, BleConnectCallback bleConnectCallback, ConnectStatusCallback connectStatusCallback);

    void write(C cmd);

    void read(C cmd);

    void onDestory();
}
