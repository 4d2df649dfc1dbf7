// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): the
// connected devices, by address, at most BleConfig maxConnectCount of them (the oldest is
// disconnected to make room).
package com.vise.baseble.core;

import com.vise.baseble.common.BleConfig;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceMirrorPool {
    private final LinkedHashMap<String, DeviceMirror> deviceMirrorMap = new LinkedHashMap<>(16, 0.75f, true);

    public void addDeviceMirror(DeviceMirror deviceMirror) {
        if (deviceMirror == null) {
            return;
        }
        DeviceMirror evicted = null;
        synchronized (this) {
            deviceMirrorMap.put(key(deviceMirror.getBluetoothLeDevice()), deviceMirror);
            int max = BleConfig.getInstance().getMaxConnectCount();
            if (max > 0 && deviceMirrorMap.size() > max) {
                Iterator<Map.Entry<String, DeviceMirror>> it = deviceMirrorMap.entrySet().iterator();
                evicted = it.next().getValue();
                it.remove();
            }
        }
        if (evicted != null) {
            evicted.disconnect();
        }
    }

    public synchronized void removeDeviceMirror(DeviceMirror deviceMirror) {
        if (deviceMirror == null) {
            return;
        }
        String key = key(deviceMirror.getBluetoothLeDevice());
        if (deviceMirrorMap.get(key) == deviceMirror) {
            deviceMirrorMap.remove(key);
        }
    }

    public synchronized DeviceMirror getDeviceMirror(BluetoothLeDevice bluetoothLeDevice) {
        if (bluetoothLeDevice == null) {
            return null;
        }
        return deviceMirrorMap.get(key(bluetoothLeDevice));
    }

    public synchronized List<DeviceMirror> getDeviceMirrorList() {
        return new ArrayList<>(deviceMirrorMap.values());
    }

    public void clear() {
        List<DeviceMirror> mirrors = getDeviceMirrorList();
        synchronized (this) {
            deviceMirrorMap.clear();
        }
        for (DeviceMirror mirror : mirrors) {
            mirror.clear();
        }
    }

    private static String key(BluetoothLeDevice device) {
        return device.getAddress().toUpperCase();
    }
}
