/*
 * Maps the one named area to the numeric code 1, which the grading compares area codes against.
 */
package com.qn.device.constant;

/**
 * Area whose reference tables the body-fat grading uses. Any area code other than Asia's uses the
 * general tables.
 */
public enum QNAreaType {
    AreaTypeAsia(1);

    private final int code;

    QNAreaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
