/*
 * Interface through which SenderRule hands on a send it has let through.
 */
package com.calsalio.device.sdk.callback;

/**
 * Receives each send that SenderRule lets through, to send it now.
 */
public interface ISendRule {

    /**
     * It may run on the caller's thread or on the main thread, so implementations must handle
     * both.
     */
    void onSendData(Object data, OnSendListener listener);
}
