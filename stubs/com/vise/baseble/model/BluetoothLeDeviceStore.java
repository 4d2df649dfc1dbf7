// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): the
// devices one scan found, one entry per address (a later advertisement replaces the earlier one).
package com.vise.baseble.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BluetoothLeDeviceStore {
    private final Map<String, BluetoothLeDevice> deviceMap = new LinkedHashMap<>();

    public synchronized void addDevice(BluetoothLeDevice device) {
        if (device == null) {
            return;
        }
        deviceMap.put(device.getAddress(), device);
    }

    public synchronized void clear() {
        deviceMap.clear();
    }

    /** The devices, strongest signal first. */
    public synchronized List<BluetoothLeDevice> getDeviceList() {
        List<BluetoothLeDevice> list = new ArrayList<>(deviceMap.values());
        Collections.sort(list, new Comparator<BluetoothLeDevice>() {
            @Override
            public int compare(BluetoothLeDevice a, BluetoothLeDevice b) {
                return Integer.compare(b.getRssi(), a.getRssi());
            }
        });
        return list;
    }

    @Override
    public String toString() {
        return "BluetoothLeDeviceStore{" + getDeviceList() + "}";
    }
}
