package com.calsalio.module.api.interceptor;

/**
 * 配网引导流程的拦截器，模块通过 ModuleApiService 注册，按 getArgs 中的模块ID被选中
 */
public interface IWiFiInputActivityInterceptor {

    /**
     * @return true 拦截器接管后续跳转，结果经 callback 返回；false 走默认流程
     */
    boolean onInterceptor(WiFiInputParamBean wiFiInputParamBean, OnWiFiInoutActivityCallback callback);

    /**
     * 拦截器的匹配参数(模块ID、绑定方式、产品)
     */
    DevGuideArgsBean getArgs();

    /**
     * 页面打开时传入当前产品
     */
    void init(DevArgsBean devArgsBean);
}
