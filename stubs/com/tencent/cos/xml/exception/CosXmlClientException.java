// Stands in for the Tencent COS client exception (com.tencent.cos.xml.exception.CosXmlClientException;
// no registry serves the COS SDK): a request that failed on the app's side (no file, no credentials,
// no connection).
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudClientException;

public class CosXmlClientException extends QCloudClientException {

    /** The source file cannot be read. */
    public static final int SOURCE_NOT_FOUND = 10003;
    /** No usable credentials to sign the request with. */
    public static final int INVALID_CREDENTIALS = 10001;
    /** The request could not be sent or its reply not read. */
    public static final int IO_ERROR = 20002;

    /** One of the codes above. */
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
