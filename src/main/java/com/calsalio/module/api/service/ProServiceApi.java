/*
 * Static registry mapping product IDs to service objects; register a service before getService
 * looks it up.
 */
package com.calsalio.module.api.service;

import com.calsalio.module.api.service.base.BaseServiceApi;

import java.util.HashMap;
import java.util.Map;

public class ProServiceApi {
    private static Map<Integer, BaseServiceApi> services = new HashMap<>();
    /**
     * Registering an ID again replaces the earlier service.
     */
    public static void register(int productId, BaseServiceApi serviceApi) {
        services.put(productId, serviceApi);
    }
    /**
     * An unknown ID returns null; the cast to T is unchecked.
     */
    public static <T extends BaseServiceApi> T getService(int productId) {
        return (T) services.get(productId);
    }

}
