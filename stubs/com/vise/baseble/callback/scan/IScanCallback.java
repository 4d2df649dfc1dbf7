// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): what a
// scan reports.
package com.vise.baseble.callback.scan;

import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;

public interface IScanCallback {
    /** Each advertisement that passes the callback's filter. */
    void onDeviceFound(BluetoothLeDevice bluetoothLeDevice);

    /** The scan ended with at least one device found; the store holds them. */
    void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore);

    /** The scan window ended with nothing found. */
    void onScanTimeout();
}
