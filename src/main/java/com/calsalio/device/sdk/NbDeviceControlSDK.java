/*
 * Runs an NB device over the MQTT subscription path, but sends each command through deviceApi
 * using the device id and a fixed "0" argument.
 */
package com.calsalio.device.sdk;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.calsalio.device.sdk.callback.OnSendListener;

public class NbDeviceControlSDK extends MqttDeviceControlSDK {
    public NbDeviceControlSDK(DeviceBean bean) {
        super(bean);
    }

    @Override
    protected void onInit(DeviceParamBean deviceParamBean, DeviceJsonBean deviceJsonBean, boolean protocolLoadSuccess) {
        super.onInit(deviceParamBean, deviceJsonBean, protocolLoadSuccess);
        // super.onInit has already called startMqtt, so both registrations are repeated for the
        // same device id.
        startMqtt();
    }

    @Override
    protected void onSend(String cmd, OnSendListener listener) {
        deviceApi.send(bean.getDeviceId(), cmd, "0", listener);
    }
}
