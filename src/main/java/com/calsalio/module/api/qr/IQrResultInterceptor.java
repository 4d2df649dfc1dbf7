package com.calsalio.module.api.qr;

import android.app.Activity;

/**
 * 二维码结果拦截器，模块通过 ModuleApiService 注册，识别平台二维码之外的内容
 */
public interface IQrResultInterceptor {

    /**
     * @param qrCode 二维码内容
     * @return -1 不处理，其他值表示识别的类型
     */
    int onInterceptor(String qrCode);

    /**
     * 由拦截器自己发起扫码
     *
     * @return -1 不处理
     */
    int onQrResult(Activity activity, OnQrScanApiListener onQrScanApiListener);

    /**
     * 拦截器所属模块
     */
    int getModuleId();
}
