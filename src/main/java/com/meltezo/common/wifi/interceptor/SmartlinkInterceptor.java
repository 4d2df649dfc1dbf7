/*
 * Takes over the Wi-Fi input step for one module by opening ClinkBindGuideActivity with the
 * configured product id. init must run first: it stores the product id and sets the public static
 * tortanexDeviceBean, either from the DevProductBean passed in or as a new one with bind type 1
 * and that id. onInterceptor then checks its inputs, publishes the callback in the static
 * interceptorCallback and starts the guide activity, returning true once it is launched. Because
 * both fields are static, the latest call wins for every instance.
 */
package com.meltezo.common.wifi.interceptor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltezo.common.ClinkSDK;
import com.meltezo.common.base.ClinkTempDeviceBean;
import com.meltezo.common.wifi.bean.ClinkWifiConfigBean;
import com.meltezo.common.wifi.ui.ClinkBindGuideActivity;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.log.Logc;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.api.interceptor.OnWiFiInoutActivityCallback;
import com.calsalio.module.api.interceptor.WiFiInputParamBean;

public class SmartlinkInterceptor implements IWiFiInputActivityInterceptor {

    public static final String TAG = "SmartlinkInterceptor";
    private int productId;
    /**
     * Static, so other classes can read it without a reference to this interceptor; each init call
     * replaces it.
     */
    public static DevProductBean tortanexDeviceBean;
    public static OnWiFiInoutActivityCallback interceptorCallback;

    private String[] permissions = new String[]{Manifest.permission.CAMERA};
    private int moduleId;
    private ClinkWifiConfigBean wifiConfigBean;

    public SmartlinkInterceptor(int moduleId) {
        this.moduleId = moduleId;
    }

    public SmartlinkInterceptor(int moduleId, ClinkWifiConfigBean wifiConfigBean) {
        this.moduleId = moduleId;
        this.wifiConfigBean = wifiConfigBean;
    }

    @Override
    public boolean onInterceptor(WiFiInputParamBean wiFiInputParamBean, OnWiFiInoutActivityCallback onWiFiInoutActivityCallback) {
        Logc.d(TAG, "onInterceptor");
        if (wiFiInputParamBean == null) {
            Logc.d(TAG, "wiFiInputParamBean == null");
            return false;
        }
        if (onWiFiInoutActivityCallback == null) {
            Logc.d(TAG, "onWiFiInoutActivityCallback == null");
            return false;
        }
        // Stored before the module id check, so a call for another module still replaces the
        // shared callback even though it returns false.
        interceptorCallback = onWiFiInoutActivityCallback;
        if (this.moduleId != wiFiInputParamBean.getModuleId()) {
            Logc.d(TAG, "onInterceptor, moduleId = " + wiFiInputParamBean.getModuleId());
            return false;
        }

        Activity deviceInputWiFiActivity = wiFiInputParamBean.getActivity();
        if (deviceInputWiFiActivity == null) {
            Logc.d(TAG, "onInterceptor, deviceInputWiFiActivity == null ");
            return false;
        }

        // productId is still 0 here if init has not run yet.
        ClinkTempDeviceBean deviceBean = new ClinkTempDeviceBean();
        deviceBean.productId = productId;
        Intent intent = new Intent(deviceInputWiFiActivity, ClinkBindGuideActivity.class);
        Bundle bundle = new Bundle();
        // The extra key is DevProductBean, though the value stored under it is a
        // ClinkTempDeviceBean.
        bundle.putSerializable("DevProductBean", deviceBean);
        intent.putExtras(bundle);
        deviceInputWiFiActivity.startActivity(intent);
        return true;
    }

    @Override
    public DevGuideArgsBean getArgs() {
        DevGuideArgsBean args = new DevGuideArgsBean();
        // Bind type is 0 for the public V4 version and 1 otherwise, and the Wi-Fi input view is
        // always requested.
        if (ClinkSDK.getInstance().isPublicV4Version()) {
            args.setBindType(0);
        } else {
            args.setBindType(1);
        }
        args.setNeedWiFiInputView(true);
        return args;
    }

    @Override
    public void init(DevArgsBean devArgsBean) {
        productId = devArgsBean.getProductId();
        Object object = devArgsBean.getDeviceBean();
        if (object instanceof DevProductBean) {
            tortanexDeviceBean = (DevProductBean) object;
        } else {
            tortanexDeviceBean = new DevProductBean<>();
            tortanexDeviceBean.setBindType(1);
            tortanexDeviceBean.setProductId(productId);
        }
    }
}
