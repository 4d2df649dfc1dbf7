package com.calsalio.h5.sdk.callback;

/**
 * 接口协议，用于调用协议中的方法，并反馈给WEB
 */
public interface IH5ArchieveInterface {

	// WEB访问客户端的方法开始

	/**
	 * 选择文件，用于上传图片/视频，回调到js
	 * 
	 * @param onRequestConfig
	 * @param callback
	 */
	public void chooseFile(String onRequestConfig, IH5CallBack callback);

	/**
	 * 选择图片
	 * 
	 * @param onRequestConfig
	 * @param callback
	 */
	public void chooseImage(String onRequestConfig, IH5CallBack callback);

	/**
	 * 选择视频
	 * 
	 * @param onRequestConfig
	 * @param callback
	 */
	public void chooseVideo(String onRequestConfig, IH5CallBack callback);

	/**
	 * 拍照
	 * 
	 * @param onRequestConfig
	 * @param callback
	 */
	public void takingPictures(String onRequestConfig, IH5CallBack callback);

	/**
	 * 选择证件照
	 * 
	 * @param onRequestConfig
	 * @param callback
	 */
	public void idCardPhoto(String onRequestConfig, IH5CallBack callback);

	/**
	 * h5 调用后台接口发送数据
	 *
	 * @param taskId
	 * @param httpMethed
	 * @param path
	 * @param h5CallBack
	 */
	public void h5SendDataToNative(int taskId, String httpMethed, String path, IH5CallBack h5CallBack);

	/**
	 * H5调用协议插口发送数据
	 *
	 * @param data
	 * @param callback
	 */
	public void sendData(String data, IMethodCallBack callback);

	/**
	 * H5页面创建完毕时调用
	 */
	public void onWebViewCreate();

	/**
	 * H5页面每次显示的时候调用
	 */
	public void onWebViewShow();


	// WEB访问客户端的方法结束

}
