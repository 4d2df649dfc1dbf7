/*
 * Callbacks reporting whether a BLE write succeeded or failed with an integer code.
 */
package com.meltezo.bioland.interFace;

public interface IBleWriteListener {
    void onWriteSuccess();

    void onWriteFailure(int i);
}
