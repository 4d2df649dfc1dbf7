// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): the services discovered on a connected device.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BleGattProfile {
    private final List<BleGattService> services = new ArrayList<>();

    public BleGattProfile(List<BluetoothGattService> gattServices) {
        if (gattServices != null) {
            for (BluetoothGattService service : gattServices) {
                services.add(new BleGattService(service));
            }
        }
    }

    public List<BleGattService> getServices() {
        return Collections.unmodifiableList(services);
    }

    @Override
    public String toString() {
        return "BleGattProfile" + services;
    }
}
