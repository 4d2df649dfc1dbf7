/*
 * Outcome callback for a single send; the failure variant also carries the Throwable that caused
 * it.
 */
package com.calsalio.udp.wifi.callback;

/**
 * Result of one LAN send. The int is the command word of the packet sent; the object is the data
 * handed in (failure) or the device's answer packet (success).
 */
public interface OnSendListener {

    void onSendSucess(int cmd, Object data);

    void onSendFailed(int cmd, Object data, Throwable throwable);
}
