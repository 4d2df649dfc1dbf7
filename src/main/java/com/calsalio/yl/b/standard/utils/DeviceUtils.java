/*
 * Starts the device-bind flow from an Activity and routes bind successes to a handler that logs
 * the device's product name. Before starting the flow, it registers a listener in CustomSettings
 * for unhandled bind successes. That listener matches the unhandled device, by product id, to a
 * device in the handled list. Bind failures are logged with the exception message.
 */
package com.calsalio.yl.b.standard.utils;

import android.app.Activity;

import com.dev.bind.ui.util.CustomSettings;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.library.bind.ui.IBindUIService;
import com.calsalio.library.bind.ui.inter.OnDevBindListener;
import com.calsalio.log.Logc;
import com.calsalio.sdk.HService;

import java.util.List;

public class DeviceUtils {

    /**
     * 跳转绑定
     */
    public static void gotoBindV4(Activity activity) {
        final IBindUIService bindUIService = HService.getService(IBindUIService.class);
        // Without a registered bind service nothing happens, and no listener is set.
        if (bindUIService == null) return;

        // This listener is registered before startDevBind starts the flow.
        CustomSettings.setUnhandledBindSuccessListener((unhandledDid, handledDevices) -> {
            if (unhandledDid == null || handledDevices == null) {
                return;
            }
            //在已处理的设备列表中查找产品ID相同的设备
            if (handledDevices instanceof java.util.List) {
                List<Object> deviceList = (List<Object>) handledDevices;
                for (Object cur : deviceList) {
                    if (cur instanceof DeviceBean) {
                        DeviceBean curDev = (DeviceBean) cur;
                        if (curDev.getProductId() == unhandledDid.getProductId()) {
                            DeviceUtils.handleBindSuccess(activity, curDev);
                            // Only the first device with a matching product id is handled.
                            break;
                        }
                    }
                }
            }
        });
        bindUIService.startDevBind(activity, new OnDevBindListener<DeviceBean>() {
            @Override
            public void onDevBindSucess(DeviceBean loginResult) {
                DeviceUtils.handleBindSuccess(activity, loginResult);
            }

            @Override
            public void onDevBindFailed(Exception e) {
                Logc.i("[仅测试有]绑定失败 " + e.getMessage());
            }
        });
    }


    private static void handleBindSuccess(Activity activity, DeviceBean loginResult){
        Logc.i("[仅测试有]绑定成功 " + loginResult.getProductName());
    }
}
