/*
 * Write-only result of saving an image: the caller sets status and error as strings, and neither
 * has a getter.
 */
package com.calsalio.h5.sdk.bean;

/**
 * saveImgLocal 返回给H5的结果：status 0 成功，1002 无存储权限
 */
public class SaveImageBean {

    private String status;
    private String error;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setError(String error) {
        this.error = error;
    }
}
