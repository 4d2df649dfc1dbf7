// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): one discovered GATT service.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class BleGattService {
    private final UUID uuid;

    public BleGattService(BluetoothGattService service) {
        this.uuid = service.getUuid();
    }

    public UUID getUUID() {
        return uuid;
    }

    @Override
    public String toString() {
        return "BleGattService{" + uuid + "}";
    }
}
