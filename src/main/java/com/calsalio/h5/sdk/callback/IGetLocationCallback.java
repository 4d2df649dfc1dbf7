package com.calsalio.h5.sdk.callback;

import com.calsalio.h5.sdk.bean.NewLocationBean;

/**
 * 获取地理位置的回调
 */
public interface IGetLocationCallback {

	/**
	 * 获取地址信息
	 * 
	 * @param newLocationBean
	 */
	public void onSuccess(NewLocationBean newLocationBean);

	/**
	 * 获取失败返回的接口
	 * 
	 * @param errorInfo
	 */
	public void onFailed(String errorInfo);
}
