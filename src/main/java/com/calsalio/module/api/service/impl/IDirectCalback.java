package com.calsalio.module.api.service.impl;

import com.calsalio.module.api.service.base.BaseServiceApi;

/**
 * 直连产品输入(MAC/IMEI/二维码)拦截
 */
public interface IDirectCalback extends BaseServiceApi {

    /**
     * @param data 输入或扫描的内容
     * @return true 已处理
     */
    boolean onDirectInterceptor(Object data);
}
