package com.calsalio.h5.sdk.callback;

/**
 * 方法调用结果回调
 */
public interface IMethodCallBack {

	/**
	 * @param code
	 *            0 表示成功，其他值按失败返回给H5
	 * @param msg
	 *            结果，字符串时原样返回给H5
	 */
	public void onSucess(int code, Object msg);

	/**
	 * @param code
	 *            错误码
	 * @param msg
	 *            错误信息
	 */
	public void onFailed(int code, Object msg);
}
