/*
 * Describes one chosen file. Its values are set once in the constructor and have no getters or
 * setters.
 */
package com.calsalio.h5.sdk.bean;

/**
 * 选择/拍摄的文件信息
 */
public class FileInfoBean {

    private String filePath;
    /**
     * 字节数
     */
    private long fileSize;
    private String fileName;
    /**
     * 扩展名
     */
    private String fileType;

    public FileInfoBean(String filePath, long fileSize, String fileName, String fileType) {
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.fileType = fileType;
    }
}
