// Stands in for the scale SDK's internals (com.qingniu.qnble.utils; no registry serves them): the
// hook through which the SDK hands its log lines to the app.
package com.qingniu.qnble.utils;

public interface QNExternalLogListener {
    /**
     * How many log files the app wants kept.
     */
    int maxFileSave();

    void onExternalLog(String log);
}
