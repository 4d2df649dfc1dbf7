/*
 * A single-method callback; code 0 means success and any other code means failure.
 */
package com.qn.device.listener;

/**
 * Receives the outcome of an SDK call: a {@link com.qn.device.constant.CheckStatus} code and its
 * message.
 */
public interface QNResultCallback {
    void onResult(int code, String msg);
}
