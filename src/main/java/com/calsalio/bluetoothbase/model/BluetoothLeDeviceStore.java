/*
 * Collects scan results keyed by MAC address. Both methods synchronize on the store, so scan
 * callbacks and readers may run on different threads.
 */
package com.calsalio.bluetoothbase.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>描述：扫描到的设备集合</p>
 * 以 MAC 地址为键，同一设备再次被发现时更新为最新的扫描结果，顺序为首次发现的顺序
 */
public class BluetoothLeDeviceStore {

    private final Map<String, BluetoothLeDevice> deviceMap = new LinkedHashMap<>();

    public synchronized void addDevice(BluetoothLeDevice device) {
        if (device == null) {
            return;
        }
        // Putting an existing key replaces the value but keeps the LinkedHashMap position from
        // first insertion.
        deviceMap.put(device.getAddress(), device);
    }

    public synchronized List<BluetoothLeDevice> getDeviceList() {
        return new ArrayList<>(deviceMap.values());
    }
}
