/*
 * Reports pipe setup as the ready Pipe on success, or as a message string on failure.
 */
package com.calsalio.bluetoothoperate.pipe.listener;

import com.calsalio.bluetoothoperate.pipe.Pipe;

/**
 * Result of configuring a pipe after a connection.
 */
public interface InitCallBack {

    void onInitSuccess(Pipe pipe);

    void onInitFail(String exception);
}
