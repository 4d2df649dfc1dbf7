/*
 * Callbacks for a BLE connection's lifecycle: started, connected with its GATT profile and
 * address, failed, or dropped.
 */
package com.meltezo.bioland.interFace;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface IBleConnectStatusListener {
    void onConnectSuccess(int code, BleGattProfile data, String address);

    void onConnectFail();

    void onStartConnect();

    void onDisConnected(String address);
}
