/*
 * Single-method sink. Frames are not filtered before delivery, so a listener for one device should
 * return early when getDeviceId differs from its own.
 */
package com.calsalio.library.mqtt.callback;

import com.calsalio.library.mqtt.bean.MqttDataBean;

/**
 * Receives the device frames pushed over MQTT, on the main thread. A listener gets the frames of
 * every registered device and filters them by {@link MqttDataBean#getDeviceId()} itself.
 */
public interface OnMqttDataListener {

    void onMqttReceive(MqttDataBean mqttDataBean);
}
