package com.calsalio.bluetoothbase.callback;

/**
 * <p>描述：数据钩子</p>
 * 监听 app 与设备之间收发的数据（只读副本）
 */
public interface IHookCallBack {

    /**
     * app 写入设备的数据
     */
    void onWrite(byte[] data);

    /**
     * app 从设备读取的数据
     */
    void onRead(byte[] data);

    /**
     * 设备主动上报的数据
     */
    void onReceived(byte[] data);
}
