package com.dallavex.sdk.interceptor;

import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.BindSucessBean;

/**
 * Registered with ModuleApiService to take over the cloud bind of a device added by its QR code
 * (product id plus MAC and/or IMEI), e.g. for a product bound through its own cloud.
 */
public interface OnQrBindCallInterceptor {
    /**
     * @param callback gets the bind result when the bind is taken over
     * @return true when this interceptor sends the bind itself; false lets the module bind through
     * the default HTTP API
     */
    boolean onBindInterceptor(int productId, String mac, String imei, IHttpCallback<BindSucessBean> callback);
}
