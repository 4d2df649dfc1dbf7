/*
 * Starts a Wi-Fi bind: it picks a device identifier, wraps it in JSON through fillDeviceId and
 * passes both to bindForCLink. The module type is always WIFI.
 */
package com.meltezo.common.wifi.factory;

import android.text.TextUtils;

import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.ModuleType;
import com.calsalio.log.Logc;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseClinkWifiProductFactory extends BaseClinkProductFactory {

    private String identifier = null;

    @Override
    public int onProductStartBind() {
        Logc.hetMobLogInfo("bind====: onProductStartBind");

        // The MAC address is used unless it is null or empty, in which case the identify value is
        // used instead.
        if (TextUtils.isEmpty(identifier = moduleBean.getDevMacAddr())) {
            identifier = moduleBean.getIdentify();
        }
        String deviceIdBack = null;
        try {
            JSONObject deviceJs = new JSONObject();
            fillDeviceId(deviceJs, identifier);
            deviceIdBack = deviceJs.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            onModuleRegisterListener.onRegisterFailed(1, e);
        }

        bindForCLink(identifier, deviceIdBack);
        return 0;
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.WIFI;
    }
}
