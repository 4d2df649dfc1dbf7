package com.calsalio.module.base;

/**
 * 可注册的模块基类
 * BindModuleManager and ProductIdManager keep modules of this type, keyed by the id
 * getModuleId() reports when none is given at registration.
 */
public abstract class BaseModule {

    /**
     * 模块ID
     */
    public abstract int getModuleId();
}
