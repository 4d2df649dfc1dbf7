// Stands in for the Tencent COS service exception (com.tencent.cos.xml.exception.CosXmlServiceException;
// no registry serves the COS SDK): the storage answered with an error status.
package com.tencent.cos.xml.exception;

/**
 * Unlike the SDK's class, this one extends Exception directly and has no getErrorCode, so
 * errorCode shows only in toString.
 */
public class CosXmlServiceException extends Exception {

    private final int statusCode;
    private final String errorCode;

    /**
     * @param statusCode HTTP status of the reply
     * @param errorCode  the Code of the reply's XML error body, or null
     * @param message    its Message, or the HTTP reason when the body has none
     */
    public CosXmlServiceException(int statusCode, String errorCode, String message) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return getClass().getName() + ": " + statusCode + " " + errorCode + " " + getMessage();
    }
}
