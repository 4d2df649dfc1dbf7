/*
 * Reports raw history bytes on success, a message string on failure, and sync progress as an int.
 */
package com.calsalio.h5.sdk.callback;

/**
 * 蓝牙历史数据回调
 */
public interface IH5BleHistroyCallBack {

	/**
	 * @param data
	 *            设备返回的历史数据
	 */
	public void onSucess(byte[] data);

	public void onFailed(String output);

	/**
	 * @param progess
	 *            同步进度
	 */
	public void onProgess(int progess);
}
