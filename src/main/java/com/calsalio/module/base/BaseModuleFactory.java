/*
 * Combines a registrable module with the setup and bind entry points and the configuration
 * operations, and stores the ModuleApi it is handed for subclasses to use.
 */
package com.calsalio.module.base;

/**
 * 模块工厂基类：一个可注册(BaseModule)、可配网注册(ModuleFactory)并可注入外部能力
 * (ModuleConfig)的模块。子类实现 startConfig/stopConfig/release 以及 ModuleFactory 的回调入口。
 *
 * @param <T> startConfig 接收的配置数据类型
 */
public abstract class BaseModuleFactory<T> extends BaseModule implements ModuleFactory, ModuleConfig<T> {

    /**
     * Set through setModuleApi before each scan or bind; null until then.
     */
    protected ModuleApi moduleApi;

    @Override
    public void setModuleApi(ModuleApi moduleApi) {
        // Each call replaces the previous ModuleApi, so the value last set is the one used.
        this.moduleApi = moduleApi;
    }
}
