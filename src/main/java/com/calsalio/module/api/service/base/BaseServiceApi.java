package com.calsalio.module.api.service.base;

/**
 * 按产品注册的服务(ProServiceApi)的基础接口
 */
public interface BaseServiceApi {
}
