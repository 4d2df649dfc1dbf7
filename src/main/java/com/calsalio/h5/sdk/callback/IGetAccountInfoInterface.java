package com.calsalio.h5.sdk.callback;

/**
 * 获取账号信息接口
 */
public interface IGetAccountInfoInterface {

	/**
	 * 获取账号信息
	 * 
	 * @param params
	 *            参数
	 * @param callback
	 *            需要返回的接口
	 */
	public void getAccountInfo(String params, IH5CallBack callback);
}
