package com.calsalio.module.base;

import android.app.Activity;

/**
 * 模块的配置操作
 *
 * @param <T> 配置数据类型
 */
public interface ModuleConfig<T> {

    /**
     * 设置模块使用的外部能力(网络、UDP等)，在 onModuleConfig/onModuleConnect 前调用
     */
    void setModuleApi(ModuleApi moduleApi);

    /**
     * 开始配置
     *
     * @return 0 成功启动，其他为错误码
     */
    int startConfig(Activity activity, T data);

    /**
     * 停止配置
     */
    void stopConfig();

    /**
     * 释放资源
     */
    void release();
}
