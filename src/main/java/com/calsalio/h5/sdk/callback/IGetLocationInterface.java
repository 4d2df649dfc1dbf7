package com.calsalio.h5.sdk.callback;

/**
 * 获取地理位置接口
 */
public interface IGetLocationInterface {

	/**
	 * 获取地理位置
	 * 
	 * @param params
	 *            参数
	 * @param callback
	 *            回调
	 */
	public void getLocation(String params, IGetLocationCallback callback);
}
