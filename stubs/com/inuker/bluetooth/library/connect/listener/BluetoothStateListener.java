// Part of the stand-in for BluetoothKit (com.inuker.bluetooth.library, no registry serves it; see
// BluetoothClient.java): told when the phone's Bluetooth is switched on or off.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
