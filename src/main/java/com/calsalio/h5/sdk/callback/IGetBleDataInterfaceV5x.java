package com.calsalio.h5.sdk.callback;

/**
 * v5.x蓝牙设备页面的数据接口：按物模型json读写设备
 */
public interface IGetBleDataInterfaceV5x extends IGetBleDataInterface {

	/**
	 * 读取设备数据
	 *
	 * @param data
	 *            H5的请求json
	 * @param callBack
	 */
	public void getBleData(String data, IH5BleCallBack callBack);

	/**
	 * 写入设备数据
	 *
	 * @param data
	 *            H5的控制json
	 * @param callBack
	 */
	public void setBleData(String data, IH5BleCallBack callBack);
}
