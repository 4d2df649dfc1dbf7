/*
 * Callbacks for Bluetooth being switched on or off.
 */
package com.meltezo.bioland.interFace;

public interface IBleStateListener {
    void onBleOpen();

    void onBleClose();
}
