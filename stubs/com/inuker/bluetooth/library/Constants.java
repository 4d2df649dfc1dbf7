// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): result codes of requests and connection states.
package com.inuker.bluetooth.library;

public class Constants {
    /** Result codes handed to the responses. */
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    public static final int REQUEST_CANCELED = -2;
    public static final int REQUEST_TIMEDOUT = -7;

    /** States given to BleConnectStatusListener. */
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;

    /** States returned by BluetoothClient.getConnectStatus (as android.bluetooth.BluetoothProfile's). */
    public static final int STATUS_DEVICE_DISCONNECTED = 0;
    public static final int STATUS_DEVICE_CONNECTING = 1;
    public static final int STATUS_DEVICE_CONNECTED = 2;
    public static final int STATUS_DEVICE_DISCONNECTING = 3;

    private Constants() {
    }
}
