// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): the result of switching a notification / indication off.
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse extends BleResponse {
}
