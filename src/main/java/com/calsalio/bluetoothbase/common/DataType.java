package com.calsalio.bluetoothbase.common;

/**
 * <p>描述：回调所监听的数据方向</p>
 */
public enum DataType {
    /**
     * 设备上报（特征值通知/指示）
     */
    IN,
    /**
     * 写入设备（特征值或描述符写入结果）
     */
    OUT,
    /**
     * 读取特征值结果
     */
    READ
}
