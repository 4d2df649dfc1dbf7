package com.calsalio.module.api.bind;

import android.app.Activity;

/**
 * 绑定成功拦截器，模块通过 ModuleApiService 注册
 */
public interface IBindSucessInterceptor {

    /**
     * @return true 已拦截，处理完成后经 listener.onComplete 通知
     */
    boolean onBindSucessInterceptor(int moduleId, Activity activity, OnBindInterceptotListaner onBindInterceptotListaner);
}
