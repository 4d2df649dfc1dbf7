/*
 * Holds one chunk of byte data with its type and a retry budget; the array is copied on set and on
 * get, so outside code can't change the stored bytes.
 */
package com.calsalio.bluetoothoperate.mode;

import java.util.Arrays;

public class DataInfo {
    /**
     * 当前处理数据
     */
    private byte[] data;
    /**
     * 最大允许发送次数(只对于发送的数据有用)
     */
    private int retry;
    /**
     * 数据类型
     */
    private DataType dataType;


    public byte[] getData() {
        // Throws NullPointerException if setData was never called.
        return data.clone();
    }

    public DataInfo setData(byte[] data) {
        this.data = data.clone();
        return this;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public DataType getDataType() {
        return dataType;
    }

    public DataInfo setDataType(DataType dataType) {
        this.dataType = dataType;
        return this;
    }

    public void checkModify() {
        // Each call uses up one retry and stops at zero, so the count never goes negative: 2
        // becomes 1, then 0, then stays 0.
        if (retry > 0) {
            retry--;
        }
    }

    @Override
    public String toString() {
        return "DataInfo{" +
                "data=" + Arrays.toString(data) +
                ", dataType=" + dataType +
                '}';
    }

    public enum DataType {
        SEND,
        RECEIVE,
        FEEDBACK;
    }

}
