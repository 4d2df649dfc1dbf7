// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): the result code of a request (Constants.REQUEST_*).
package com.inuker.bluetooth.library.connect.response;

public interface BleResponse {
    void onResponse(int code);
}
