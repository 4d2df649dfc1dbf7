package com.calsalio.library.mqtt;

import android.content.Context;

import com.calsalio.library.mqtt.callback.OnDevBaseCallback;

/**
 * MQTT SDK: the connection to the cloud's MQTT broker that pushes device data to the app, and the
 * cloud's transfer (push) requirement for that data. Implemented by the mqtt SDK and found through
 * HService.
 */
public interface IMqttSDK {

    /**
     * Fetches the connection info from the cloud and connects to its broker.
     */
    void startMqtt(Context context);

    /**
     * Disconnects and drops every device registration.
     */
    void stopMqtt();

    /**
     * Asks the cloud to (not) push the data of the given transfer type over MQTT.
     *
     * @param isPush       "1" push, "0" no push
     * @param transferType the kind of data to transfer
     * @param callback     told the cloud's reply or the failure
     */
    void setSubscribe(String isPush, String transferType, OnDevBaseCallback callback);
}
