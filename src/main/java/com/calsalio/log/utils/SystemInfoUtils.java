/*
 * Collects device facts for statistics events: the shared device id, a readable model name and the
 * API level.
 */
package com.calsalio.log.utils;

import android.content.Context;
import android.os.Build;

/**
 * 类说明：统计事件用到的系统信息
 */
public class SystemInfoUtils {

    /**
     * 设备标识，与日志记录中的 imei 一致
     */
    public static String getDeviceId(Context context) {
        return HetLogAndroidDeviceUtil.getDeviceId(context);
    }

    /** 手机型号，含厂商，如 "Google Pixel 7" */
    public static String getModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null) {
            return manufacturer == null ? "" : manufacturer;
        }
        // The check ignores case and avoids doubling the brand: manufacturer "Google" with model
        // "Pixel 7" gives "Google Pixel 7", while "samsung" with "SAMSUNG-SM1" gives just the
        // model.
        if (manufacturer == null || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /** 系统 API 级别 */
    public static int getOSVersionCode() {
        return Build.VERSION.SDK_INT;
    }
}
