// Stands in for the Tencent Cloud core client exception (com.tencent.qcloud.core.common
// .QCloudClientException; no registry serves the COS SDK): a failure on the app's side of a request,
// such as credentials that cannot be had.
package com.tencent.qcloud.core.common;

public class QCloudClientException extends Exception {

    public QCloudClientException(String message) {
        super(message);
    }

    public QCloudClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
