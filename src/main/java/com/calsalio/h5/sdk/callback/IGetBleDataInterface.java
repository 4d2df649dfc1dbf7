package com.calsalio.h5.sdk.callback;

/**
 * 蓝牙设备页面提供给H5的数据接口
 */
public interface IGetBleDataInterface {

	/**
	 * 获取实时数据
	 */
	public void getBLERealTimeData(IH5BleCallBack callBack);

	/**
	 * 获取设备时间
	 */
	public void getBLETimeData(IH5BleCallBack callBack);

	/**
	 * 设置设备时间（同步为手机时间）
	 */
	public void setBLETimeData(IH5BleCallBack callBack);

	/**
	 * 获取历史数据
	 */
	public void getBLEHistoryData(IH5BleHistroyCallBack callBack);

	/**
	 * 清除设备中已上传的历史数据
	 */
	public void clearBleHistroyDate();
}
