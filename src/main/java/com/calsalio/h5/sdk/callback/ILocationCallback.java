/*
 * Delivers either a filled UserLocationBean or an error string for one location request.
 */
package com.calsalio.h5.sdk.callback;

import com.calsalio.h5.sdk.bean.UserLocationBean;

/**
 * 用户定位结果回调
 */
public interface ILocationCallback {

	public void onSucess(UserLocationBean location);

	public void onFailed(String errorInfo);
}
