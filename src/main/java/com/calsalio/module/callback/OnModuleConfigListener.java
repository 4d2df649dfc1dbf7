package com.calsalio.module.callback;

/**
 * 模块配置(扫描)回调
 */
public interface OnModuleConfigListener {

    /**
     * 发现设备
     *
     * @param dev 发现的设备，通常为 ModuleBean
     */
    void onModuleDiscover(Object dev);

    /**
     * 配置失败
     *
     * @param errorCode 错误码 ModuleCode.Code
     * @param errorMsg  错误描述
     */
    void onMuduleConfigFailed(int errorCode, String errorMsg);

    /**
     * 配置过程状态
     *
     * @param code 状态码 ModuleCode.Code
     * @param msg  状态描述
     */
    void onModuleState(int code, String msg);
}
