package com.calsalio.bind.sdk.callback;

import android.app.Activity;

import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;

/**
 * <p>描述：模块配置接口</p>
 * Scan and bind through the provisioning module chosen for a product. The int results are 0
 * when the operation started and an error code otherwise.
 */
public interface IModuleConfigSDK {

    /**
     * 扫描设备
     */
    int onModuleScan(Activity activity, ModuleBean bean, OnModuleConfigListener listener);

    /**
     * 绑定设备
     */
    int onModuleBind(ModuleBean bean, OnModuleRegisterListener listener);

    /**
     * 进度刷新间隔（毫秒）
     */
    int getInterval();

    /**
     * 停止配置
     */
    void stopConfig();

    /**
     * 释放模块
     */
    void release();
}
