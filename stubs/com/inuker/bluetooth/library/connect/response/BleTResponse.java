// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): the result code of a request with the data it produced.
package com.inuker.bluetooth.library.connect.response;

public interface BleTResponse<T> {
    void onResponse(int code, T data);
}
