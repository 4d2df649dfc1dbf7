/*
 * Unchecked error carrying a numeric code and a message. Both constructors also pass msg to
 * RuntimeException, so getMessage() and msg hold the same text, and toString shows the runtime
 * class name with both.
 */
package com.calsalio.basic.data.http.retrofit2.exception;

/**
 * <p>描述：接口错误</p>
 * A failed request: the server's error code and message for a reply with a non-zero code, or -1
 * with the cause's message when the request failed before a reply could be read.
 */
public class ApiException extends RuntimeException {

    /**
     * Read directly by some callers, as well as through getCode() / getMsg().
     */
    public final int code;
    public final String msg;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    /**
     * Keeps the cause for stack traces, while code and msg describe the failure.
     */
    public ApiException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg='" + msg + "'}";
    }
}
