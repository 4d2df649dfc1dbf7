/*
 * Hooks the device SDK into the application life cycle: loading this class registers the MQTT life
 * cycle with the manager, and application creation registers the device service.
 */
package com.calsalio.device;

import android.app.Application;

import com.calsalio.HLifeCycleManager;
import com.calsalio.mqtt.sdk.MqttLifeCycle;
import com.calsalio.sdk.HService;
import com.calsalio.sdk.IHLifeCycle;

/**
 * Application life cycle of the device SDK
 */
public class DeviceLifeCycle implements IHLifeCycle {
    static {
        //注册MqttSDK 生命周期
        HLifeCycleManager.getInstance().register(MqttLifeCycle.class);
    }

    @Override
    public void onCreate(Application application) {
        HService.registerService(DeviceSDK.class);
    }

    @Override
    public void onTerminate() {
    }
}
