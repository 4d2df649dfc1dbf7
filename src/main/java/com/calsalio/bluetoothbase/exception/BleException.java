/*
 * Base exception for BLE operations, carrying a BleExceptionCode, a description and an optional
 * tag; subclasses fix the code and usually the text.
 */
package com.calsalio.bluetoothbase.exception;

import com.calsalio.bluetoothbase.common.BleExceptionCode;

/**
 * <p>描述：BLE异常基类</p>
 * tag 可携带出错的指令等附加对象，供回调方识别
 */
public class BleException extends Exception {

    private BleExceptionCode code;
    /**
     * Kept apart from the Throwable message because getMessage returns this field, so text set
     * later through setDescription is what getMessage reports.
     */
    private String description;
    private Object tag;

    public BleException(BleExceptionCode code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public BleExceptionCode getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public BleException setDescription(String description) {
        this.description = description;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Returns this so a tag can be attached in the same expression that creates the exception.
     */
    public BleException setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String getMessage() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{" +
                "code=" + code +
                ", description='" + description + '\'' +
                '}';
    }
}
