package com.calsalio.mqtt.sdk;

import android.app.Application;

import com.calsalio.mqtt.sdk.manager.HetMqttManager;
import com.calsalio.sdk.HService;
import com.calsalio.sdk.IHLifeCycle;

/**
 * Application life cycle of the mqtt SDK: offers MqttSDK as the IMqttSDK service and closes the
 * broker connection when the application terminates. The connection itself is opened on demand
 * (IMqttSDK.startMqtt, or the first device registered with HetMqttManager).
 */
public class MqttLifeCycle implements IHLifeCycle {

    @Override
    public void onCreate(Application application) {
        HService.registerService(MqttSDK.class);
    }

    @Override
    public void onTerminate() {
        HetMqttManager.getInstances().destroy();
    }
}
