/*
 * BleException subclass with code TIMEOUT and a fixed text; a separate type from
 * java.util.concurrent.TimeoutException.
 */
package com.calsalio.bluetoothbase.exception;

import com.calsalio.bluetoothbase.common.BleExceptionCode;

/**
 * <p>描述：超时异常</p>
 */
public class TimeoutException extends BleException {
    public TimeoutException() {
        super(BleExceptionCode.TIMEOUT, "Timeout Exception Occurred! ");
    }
}
