// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): a connect's result, with the discovered services on success.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse extends BleTResponse<BleGattProfile> {
}
