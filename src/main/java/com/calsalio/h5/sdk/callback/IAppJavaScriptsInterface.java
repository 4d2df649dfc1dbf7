package com.calsalio.h5.sdk.callback;

/**
 * 接口协议，H5页面通过bindJavaScript调用客户端的基本方法
 */
public interface IAppJavaScriptsInterface {

	/**
	 * H5发送数据给设备
	 *
	 * @param data
	 *            H5的数据（json）
	 * @param callBack
	 *            发送结果回调，code为0表示成功
	 */
	public void send(String data, IMethodCallBack callBack);

	/**
	 * 页面配置完成时取主控数据，作为ready的参数传给H5
	 *
	 * @return 主控数据json，可为空
	 */
	public String getModeJson();

	/**
	 * 设置标题
	 *
	 * @param title
	 */
	public void setTitle(String title);

	/**
	 * 提示信息
	 *
	 * @param msg
	 */
	public void tips(String msg);

	/**
	 * H5发送数据给客户端
	 *
	 * @param code
	 *            路由类型：10001标题，10002右按钮，10003左按钮，10004对话框，否则10000
	 * @param routeUrl
	 *            路由地址
	 * @param data
	 *            数据
	 * @param callBack
	 *            回调，结果以nativeResponse返回给H5
	 */
	public void h5SendDataToNative(int code, String routeUrl, String data, IH5CallBack callBack);

	/**
	 * H5从客户端获取数据
	 *
	 * @param code
	 * @param routeUrl
	 * @param callBack
	 */
	public void h5GetDataFromNative(int code, String routeUrl, IH5CallBack callBack);

	/**
	 * H5页面加载失败
	 *
	 * @param errCode
	 * @param errMsg
	 */
	public void onLoadH5Failed(int errCode, String errMsg);

	/**
	 * H5页面创建完毕（config之后）
	 */
	public void onWebViewCreate();
}
