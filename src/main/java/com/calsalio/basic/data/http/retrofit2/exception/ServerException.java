/*
 * Adds only a second name for the code: getErrCode returns what getCode returns, and both
 * constructors hand their arguments straight to ApiException.
 */
package com.calsalio.basic.data.http.retrofit2.exception;

/**
 * <p>描述：服务器异常</p>
 * The server answered, but not with a usable reply: an HTTP error status (the status is the
 * error code) or a body that is not the expected JSON. It is an ApiException, so callers that
 * handle ApiException see it too.
 */
public class ServerException extends ApiException {

    public ServerException(int errCode, String message) {
        super(errCode, message);
    }

    public ServerException(int errCode, String message, Throwable cause) {
        super(errCode, message, cause);
    }

    /**
     * Same value as getCode and the public code field.
     */
    public int getErrCode() {
        return getCode();
    }
}
