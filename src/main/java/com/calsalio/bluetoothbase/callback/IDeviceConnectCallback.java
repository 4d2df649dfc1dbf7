package com.calsalio.bluetoothbase.callback;

/**
 * <p>描述：设备连接回调</p>
 * 在 {@link IConnectCallback} 基础上增加权限拒绝、重连和设备就绪通知
 */
public interface IDeviceConnectCallback extends IConnectCallback {

    /**
     * 蓝牙或定位权限被拒绝
     *
     * @param reason 拒绝原因
     */
    void onDenied(String reason);

    /**
     * 正在重连
     *
     * @param mac 设备 MAC 地址
     */
    void onReconnect(String mac);

    /**
     * 设备已就绪，可以收发数据
     */
    void onReady();
}
