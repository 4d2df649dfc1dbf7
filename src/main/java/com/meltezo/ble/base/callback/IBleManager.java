/*
 * Common contract for device managers: init with a context, scan with a timeout, and connect by
 * identifier. Models are sent through send, and device reports come back as JSON to the read
 * listener set per DeviceBean. getState exposes the current State, and onDestroy releases the
 * manager.
 */
package com.meltezo.ble.base.callback;

import android.content.Context;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothbase.common.State;

/**
 * 蓝牙设备和星联设备管理接口
 */
public interface IBleManager {

    Context getContext();

    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 开始扫描
     *
     * @param timeout      超时时间（毫秒），-1 使用默认值
     * @param scanCallback 扫描回调
     */
    void scan(int timeout, IScanCallback scanCallback);

    /**
     * 开始连接
     *
     * @param identifier 蓝牙为mac，星联为设备的identifier
     */
    void connect(String identifier);

    /**
     * Same as connect(String), but it also reports state changes, and whether the read/write
     * channels were set up, to the given callback.
     */
    void connect(String identifier, IConnectionCallback connectionCallback);

    /**
     * 断开连接
     */
    void disconnect(String identifier);

    /**
     * 当前状态
     */
    State getState();

    /**
     * 模型转换发送
     */
    <T> void send(T data, SendListener listener);

    /**
     * 释放
     */
    void onDestroy();

    /**
     * 设置数据读取监听
     */
    void setReadListener(DeviceBean deviceBean, IBleReadListener readListener);
}
