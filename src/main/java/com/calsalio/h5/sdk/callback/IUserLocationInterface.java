package com.calsalio.h5.sdk.callback;

/**
 * 用户定位接口，由APP实现并通过HetH5SdkManager.setUserLocation设置；未设置时按IP定位
 */
public interface IUserLocationInterface {

	/**
	 * @param type
	 *            坐标类型
	 * @param altitude
	 *            是否需要高度
	 * @param callback
	 *            回调
	 */
	public void onUserLocation(String type, boolean altitude, ILocationCallback callback);
}
