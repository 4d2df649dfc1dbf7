// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): a
// GATT read, write or descriptor operation that ended with a failure status.
package com.vise.baseble.exception;

import com.vise.baseble.common.BleExceptionCode;

public class GattException extends BleException {
    public GattException(int gattStatus) {
        super(BleExceptionCode.GATT_ERR, "Gatt Exception Occurred! gattStatus: " + gattStatus);
    }
}
