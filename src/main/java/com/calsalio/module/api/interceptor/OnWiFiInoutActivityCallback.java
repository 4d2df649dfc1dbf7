package com.calsalio.module.api.interceptor;

/**
 * 拦截器处理完成后把结果交回页面
 */
public interface OnWiFiInoutActivityCallback {

    /**
     * @param data 拦截器得到的数据，页面保存后进入下一步
     */
    void onResultCallback(Object data);
}
