package com.calsalio.module.callback;

/**
 * 模块注册(绑定)回调
 */
public interface OnModuleRegisterListener {

    /**
     * 注册成功
     *
     * @param dev 绑定结果，通常为云端返回的设备信息
     */
    void onRegisterSucess(Object dev);

    /**
     * 注册失败
     *
     * @param code  错误码
     * @param error 错误原因
     */
    void onRegisterFailed(int code, Throwable error);

    /**
     * 注册过程状态，如 23 绑定中、24 绑定成功
     *
     * @param code 状态码 ModuleCode.Code
     * @param msg  状态描述
     */
    void onRegiterState(int code, String msg);
}
