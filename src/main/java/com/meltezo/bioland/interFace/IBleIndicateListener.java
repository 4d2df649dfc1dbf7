/*
 * Callbacks for enabling indications on a characteristic and receiving its changed bytes.
 */
package com.meltezo.bioland.interFace;

public interface IBleIndicateListener {
    void onIndicateSuccess();

    void onIndicateFailure(int i);

    void onCharacteristicChanged(byte[] bytes);
}
