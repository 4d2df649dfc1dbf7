// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): a scan,
// connection or operation that got no answer in the configured time.
package com.vise.baseble.exception;

import com.vise.baseble.common.BleExceptionCode;

public class TimeoutException extends BleException {
    public TimeoutException() {
        super(BleExceptionCode.TIMEOUT, "Timeout Exception Occurred!");
    }
}
