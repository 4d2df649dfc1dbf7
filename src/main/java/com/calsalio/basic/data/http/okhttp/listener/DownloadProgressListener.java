/*
 * Callback for a single download: implementers get the start, progress counts and one final
 * result, all on the download thread rather than the main thread.
 */
package com.calsalio.basic.data.http.okhttp.listener;

/**
 * Events of a file download started through Api.download(). They are delivered on the download
 * thread, in the order onStart, update (repeatedly, the last one with done true), then either
 * onComplete or onFailed.
 */
public interface DownloadProgressListener {

    void onStart();

    /**
     * @param bytesRead     bytes received so far
     * @param contentLength total bytes, or -1 when the server sends no length
     * @param done          true once the whole body has been read
     */
    void update(long bytesRead, long contentLength, boolean done);

    /**
     * Receives the error that stopped the download; no onComplete follows.
     */
    void onFailed(Throwable throwable);

    /**
     * @param path absolute path of the downloaded file
     */
    void onComplete(String path);
}
