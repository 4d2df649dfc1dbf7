/*
 * Subscription result callback: the reply data as a string on success, or the throwable on
 * failure.
 */
package com.calsalio.library.mqtt.callback;

/**
 * Result of an MQTT subscription request to the cloud.
 */
public interface OnDevBaseCallback {

    /**
     * @param result the data of the cloud's reply, never null (empty when the reply had none)
     */
    void onSubscribeSucess(String result);

    void onSubscribeFailed(Throwable throwable);
}
