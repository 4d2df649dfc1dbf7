/*
 * Wraps the list of chosen files as the result for H5.
 */
package com.calsalio.h5.sdk.bean;

import java.util.List;

/**
 * 选择文件返回给H5的结果
 */
public class FileListBean {

    private List<FileInfoBean> files;

    public FileListBean(List<FileInfoBean> files) {
        this.files = files;
    }
}
