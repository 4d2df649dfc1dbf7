/*
 * Delivers the result of an HTTP request, either the parsed data or an error code with its cause,
 * followed by onComplete when the request has ended.
 */
package com.calsalio.module.api.callback;

/**
 * HTTP 请求回调
 * onResponse carries the parsed data of a successful request, onFailed the error code and cause.
 * onComplete follows when the request has ended.
 *
 * @param <T> 返回数据类型
 */
public interface IHttpCallback<T> {

    void onResponse(T data);

    void onComplete();

    void onFailed(int code, Throwable e);
}
