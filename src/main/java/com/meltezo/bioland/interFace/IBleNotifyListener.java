/*
 * Callbacks for enabling notifications on a characteristic and receiving its changed bytes.
 */
package com.meltezo.bioland.interFace;

public interface IBleNotifyListener {
    void onCharacteristicChanged(byte[] bytes);

    void onNotifySuccess();

    void onNotifyFailure();
}
