/*
 * Reports an image or video upload: its URL, or an error code and text.
 */
package com.calsalio.h5.sdk.callback;

/**
 * 说明:上传完图片或视频之后的回调接口
 *
 */
public interface UploadCallBack {
    /**
     * @param path 上传成功后的URL
     */
    public void onSuccess(String path);

    public void onFailed(int errcode, String errstr);

}
