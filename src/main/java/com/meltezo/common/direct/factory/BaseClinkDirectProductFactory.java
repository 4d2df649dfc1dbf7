/*
 * Base product factory for directly connected devices. onProductStartConfig picks an identifier
 * from moduleBean's DeviceTempBean, sets it as identify and reports discovery. onProductStartBind
 * builds a JSON body keyed by the identifier's source field, lets fillDeviceId add to it, fetches
 * any missing APIs and passes everything to bindForCLink along with the bean's ifSaveIdentifier
 * flag. Both methods return 0, and their results arrive through the listeners.
 */
package com.meltezo.common.direct.factory;

import android.text.TextUtils;

import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.DeviceTempBean;
import com.meltezo.common.base.ModuleType;
import com.calsalio.log.Logc;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.qr.IQrScanApi;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseClinkDirectProductFactory extends BaseClinkProductFactory {

    /**
     * Bean cached by config and reused by bind when moduleBean holds no args.
     */
    private DeviceTempBean deviceTempBean;

    @Override
    public int onProductStartConfig() {
        deviceTempBean = (DeviceTempBean) moduleBean.getArgs();


        // Priority is mac, imei, sn, then identifier; the first non-empty one becomes identify.
        if (!TextUtils.isEmpty(deviceTempBean.mac)) {
            moduleBean.setIdentify(deviceTempBean.mac);
        } else if (!TextUtils.isEmpty(deviceTempBean.imei)) {
            moduleBean.setIdentify(deviceTempBean.imei);
        } else if (!TextUtils.isEmpty(deviceTempBean.sn)) {
            moduleBean.setIdentify(deviceTempBean.sn);
        } else if (!TextUtils.isEmpty(deviceTempBean.identifier)) {
            moduleBean.setIdentify(deviceTempBean.identifier);
        }

        onModuleConfigListener.onModuleDiscover(moduleBean);
        return 0;
    }

    @Override
    public int onProductStartBind() {
        Logc.hetMobLogInfo("bind====: onProductStartBind");

        // Loads the current args, so bind also works without a prior onProductStartConfig; the
        // cached bean is kept only when no args are set.
        if (moduleBean.getArgs() != null) {
            deviceTempBean = (DeviceTempBean) moduleBean.getArgs();
        }

        isDestory.set(false);

        String deviceStr = null;
        String mac = null;
        JSONObject object = new JSONObject();

        try {
            // Uses the same priority as config, with the JSON key naming the field. For example,
            // an empty mac with sn "S" gives {"sn":"S"}.
            if (!TextUtils.isEmpty(deviceTempBean.mac)) {
                mac = deviceTempBean.mac;
                object.put("mac", mac);
            } else if (!TextUtils.isEmpty(deviceTempBean.imei)) {
                mac = deviceTempBean.imei;
                object.put("imei", mac);
            } else if (!TextUtils.isEmpty(deviceTempBean.sn)) {
                mac = deviceTempBean.sn;
                object.put("sn", mac);
            } else if (!TextUtils.isEmpty(deviceTempBean.identifier)) {
                mac = deviceTempBean.identifier;
                object.put("identifier", mac);
            }

            // Subclasses can shape the device-id fields of the JSON body through this inherited
            // hook.
            fillDeviceId(object, mac);

            deviceStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            onModuleRegisterListener.onRegisterFailed(1, e);
        }

        // Fetched lazily, so binding works even when no config step supplied these APIs.
        if (qrScanApi == null)
            qrScanApi = ModuleApiService.getInstance(IQrScanApi.class);

        if (permissionApi == null)
            permissionApi = ModuleApiService.getInstance(IPermissionApi.class);

        if (httpApi == null) {
            httpApi = ModuleApiService.getInstance(IHeTHttpApi.class);
        }

        // Sends the chosen identifier, the JSON body and the bean's ifSaveIdentifier flag.
        bindForCLink(mac, deviceStr, deviceTempBean.ifSaveIdentifier);

        return 0;
    }

    @Override
    public ModuleType getModuleType() {
        // Marks this factory as a direct-connection product.
        return ModuleType.DIRECT;
    }
}
