package com.calsalio.basic.data.http.okhttp.listener;

/**
 * Progress of a request body being written, reported by UploadProgressRequestBody on the thread
 * that sends the request.
 */
public interface UploadProgressListener {

    /**
     * @param bytesWritten  bytes written so far
     * @param contentLength total bytes of the body, or -1 when unknown
     */
    void onRequestProgress(long bytesWritten, long contentLength);
}
