/*
 * Callback with success, failure and a separate completion notice, each taking one string.
 */
package com.calsalio.h5.sdk.callback;

/**
 * H5调用的界面操作（标题、提示框、菜单等）的结果回调
 */
public interface IH5UiCallBack {

	public void onSucess(String output);

	public void onFailed(String output);

	public void onComplete(String output);
}
