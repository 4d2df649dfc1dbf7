/*
 * Static facade over the log module: every method forwards to the IHeTLogApi found once through
 * ModuleApiService, and does nothing when that lookup gave null.
 */
package com.calsalio.bind.api.util;

import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.log.IHeTLogApi;

public class LogApi {
    private static IHeTLogApi logApi = null;

    static {
        // Runs once, when the class is first used, and the field is not assigned anywhere else, so
        // a null result turns every call below into a no-op.
        logApi = ModuleApiService.getInstance(IHeTLogApi.class);
    }

    public static void i(String text) {
        if (logApi != null) logApi.i(text);
    }

    public static void d(String text) {
        if (logApi != null) logApi.d(text);
    }

    public static void v(String text) {
        if (logApi != null) logApi.v(text);
    }

    public static void e(String text) {
        if (logApi != null) logApi.e(text);
    }

    public static void w(String text) {
        if (logApi != null) logApi.w(text);
    }


    /**
     * @description:  日志上传
     */
    public static void upload() {
        if (logApi != null) logApi.upload();
    }

    public static void uploadString(String text) {
        if (logApi != null) logApi.uploadString(text);
    }

}
