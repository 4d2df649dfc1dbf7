/*
 * Finds the WiFi input screen interceptor that belongs to a module, scanning every
 * IWiFiInputActivityInterceptor that ModuleApiService returns.
 */
package com.dev.bind.ui.util;

import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;

import java.util.List;

public class InterceptorUtil {

    public static IWiFiInputActivityInterceptor getInterceptor(int moduleId) {
        List<IWiFiInputActivityInterceptor> interceptors = ModuleApiService.getInstances(IWiFiInputActivityInterceptor.class);
        if (null != interceptors && !interceptors.isEmpty()) {
            for (IWiFiInputActivityInterceptor interceptor : interceptors) {
                DevGuideArgsBean args = interceptor.getArgs();
                // The first match wins; interceptors with null args are skipped, and null is
                // returned when none match.
                if (null != args && args.getModuleId() == moduleId) {
                    return interceptor;
                }
            }
        }
        return null;
    }
}
