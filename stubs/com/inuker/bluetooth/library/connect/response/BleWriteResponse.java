// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): a characteristic write's result.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse extends BleResponse {
}
