package com.calsalio.module.api.bind;

/**
 * 绑定成功拦截处理完成的回调
 */
public interface OnBindInterceptotListaner {

    /**
     * @param message 拦截处理的结果，可为 null
     */
    void onComplete(String message);
}
