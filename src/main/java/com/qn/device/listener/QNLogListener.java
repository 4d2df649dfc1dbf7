/*
 * Lets an app collect the SDK's log output as plain strings, one line per call.
 */
package com.qn.device.listener;

/**
 * Receives every line the SDK writes to its log.
 */
public interface QNLogListener {
    void onLog(String log);
}
