// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): the result of switching a notification / indication on (onResponse), then
// every value the device sends on it (onNotify) until it is switched off or the link drops.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse extends BleResponse {
    void onNotify(UUID service, UUID character, byte[] value);
}
