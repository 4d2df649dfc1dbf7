/*
 * Success-or-failure callback, with each outcome carrying one string payload.
 */
package com.calsalio.h5.sdk.callback;

/**
 * 客户端返回给H5的结果回调，参数为json字符串
 */
public interface IH5CallBack {

	public void onSucess(String output);

	public void onFailed(String output);
}
