package com.calsalio.module.base;

import android.app.Activity;

import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;

/**
 * 模块配网、注册的入口
 * onModuleConfig and onModuleConnect return 0 (ModuleCode.Code.SUCESS) when the step has been
 * started; any other value is an error code and no callback will follow for it.
 */
public interface ModuleFactory {

    /**
     * 开始配置(扫描)设备，发现的设备经 listener.onModuleDiscover 返回
     *
     * @param context    当前页面
     * @param moduleInfo 配置信息，通常为 ModuleBean
     * @param listener   配置回调
     * @return 0 成功启动，其他为错误码
     */
    int onModuleConfig(Activity context, Object moduleInfo, OnModuleConfigListener listener);

    /**
     * 开始注册(绑定)设备，结果经 listener 返回
     *
     * @param moduleInfo 设备信息，通常为 ModuleBean
     * @param listener   注册回调
     * @return 0 成功启动，其他为错误码
     */
    int onModuleConnect(Object moduleInfo, OnModuleRegisterListener listener);

    /**
     * 停止配置
     */
    void onStopConfig();

    /**
     * 释放模块资源
     */
    void onDestroy();

    /**
     * 进度刷新间隔，0 表示使用默认值
     */
    int getInterval();
}
