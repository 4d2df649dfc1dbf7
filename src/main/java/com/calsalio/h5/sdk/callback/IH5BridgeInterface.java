package com.calsalio.h5.sdk.callback;

/**
 * 接口协议，提供给H5调用客户端的方法，并反馈给WEB
 */
public interface IH5BridgeInterface extends IAppJavaScriptsInterface{

	// WEB访问客户端的方法开始
	/**
	 * 设置后台UI
	 * 
	 * @param titleType
	 *            后台标题名称
	 * @param name
	 *            标题
	 * @param callback
	 *            回调
	 */
	public void setNavigationBarButton(String titleType, String name,
								IH5UiCallBack callback);

	/**
	 * 设置后台标题头部
	 * 
	 * @param title
	 *            标题
	 * @param desc
	 *            描述
	 * @param color
	 *            颜色
	 * @param imgUrl
	 *            图片链接
	 * @param callback
	 *            回调
	 */
	public void setNavigationBarTitle(String title, String desc, String color, String imgUrl,
							   IH5UiCallBack callback);

	/**
	 * 设置分享Ui菜单
	 * 
	 * @param name
	 *            名称
	 * @param path
	 *            连接
	 * @param callback
	 *            回调
	 */
	public void setNavigationBarMenuItem(String name, String path, IH5UiCallBack callback);

	/**
	 * 设置头部菜单
	 * 
	 * @param Context
	 * @param callback
	 */
	public void setNavigationBarLeftBarButtonItems(String Context, IH5UiCallBack callback);

	/**
	 * 设置另一类头部菜单
	 * 
	 * @param Context
	 * @param callback
	 */
	public void setNavigationBarRightBarButtonItems(String Context, IH5UiCallBack callback);

	/**
	 * 显示加载提示
	 * 
	 * @param callback
	 *            回调
	 * @param op
	 *            配置
	 */
	public void showToast(String op, String path, String value, String successHandle, String fail,
			IH5UiCallBack callback);

	/**
	 * 显示警告框
	 * 
	 * @param title
	 * @param message
	 * @param fun_1
	 *            第一个按钮的点击方法
	 * @param name_1
	 *            第一个按钮的名称
	 * @param fun_2
	 *            第二个按钮的点击方法
	 * @param name_2
	 *            第二个按钮的名称
	 * @param callback
	 */
	public void showAlertView(String title, String message, String fun_1,
			String name_1, String fun_2, String name_2, String fun_3,
			IH5UiCallBack callback);

	/**
	 * 隐藏加载提示
	 */
	public void hideToast();
	
	/**
	 * 显示ActionSheet
	 *
	 * @param tag            名称
	 * @param sheet          连接
	 * @param value          值
	 * @param callback       回调
	 */
	public void showActionSheet(String tag, String sheet , String value, IH5UiCallBack callback);
	
	
	
	// WEB访问客户端的方法结束
	//------------------------------
	// 客户端访问WEB的方法开始
	
	/**
	 * 页面加载成功
	 */
	public void loadPageSucess();

	/**
	 * 获取当前容器的状态栏高度
	 * 
	 * @return
	 */
	public int getStateHeight();
	/**
	 * 获取当前容器的头部高度
	 * @return 当前头部的高度
	 */
	public int getTitleHeight();
	/**
	 * h5 webview 界面显示出来的时候调用
	 */
	void onWebViewShow();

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
	 * 分享
	 * @param shareContent 分享文案
	 * @param shareTitle 分享标题
	 * @param isCircle 是否是分享到朋友圈
	 * @param shareImg 分享的封面图
	 * @param callback
	 */
	public void showShareActionSheet(String shareContent, String shareTitle, boolean isCircle,
					     String shareImg, IH5UiCallBack callback);




	// 客户端访问WEB的方法结束
	//----------------------------------------
	
}
