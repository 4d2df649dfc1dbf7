/*
 * Two-outcome callback that carries one string for success or for failure.
 */
package com.calsalio.h5.sdk.callback;

/**
 * 蓝牙数据回调，结果以json字符串返回给H5
 */
public interface IH5BleCallBack {

	public void onSucess(String output);

	public void onFailed(String output);
}
