// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): the
// failure handed to IConnectCallback / IBleCallback.
package com.vise.baseble.exception;

import com.vise.baseble.common.BleExceptionCode;

public class BleException {
    private final BleExceptionCode code;
    private final String description;

    public BleException(BleExceptionCode code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}
