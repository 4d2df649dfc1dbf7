package com.calsalio.h5.sdk.callback;

import com.calsalio.h5.sdk.bean.JsDeviceVersionBean;

/**
 * H5插件检测与下载的回调
 */
public interface IH5PlugCallBack {

	/**
	 * 发现新版本插件（非强制更新）
	 */
	public void hasNewH5Plug(JsDeviceVersionBean jsDeviceVersionBean);

	/**
	 * 插件页面的本地路径
	 */
	public void onH5PlugPath(String pathUrl);

	/**
	 * 获取插件失败
	 */
	public void onH5PlugGetFailed(int code, String errMsg);

	/**
	 * 开始检测/下载
	 */
	public void onStart();

	/**
	 * 下载进度，0-100
	 */
	public void onProgess(int progess);

	/**
	 * 处理结束
	 */
	public void onFinish();
}
