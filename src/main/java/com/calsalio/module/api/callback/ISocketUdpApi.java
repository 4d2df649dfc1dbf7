package com.calsalio.module.api.callback;

import com.calsalio.module.bean.ModuleBean;

/**
 * 局域网 UDP 收发
 * Received device packets reach the listener given to startUdp until stopUdp is called.
 */
public interface ISocketUdpApi {

    /**
     * 开始监听设备数据
     */
    void startUdp(OnUdpDataListener onUdpDataListener);

    /**
     * 停止监听
     */
    void stopUdp();

    /**
     * 原样发送数据
     */
    void send(String ip, int port, byte[] data);

    /**
     * 按协议封包后发送
     */
    void send(String ip, int port, short cmd, byte[] data);

    /**
     * 按设备的协议头、版本封包后发往设备的地址
     */
    void send(ModuleBean dev, short cmd, byte[] body);

    /**
     * 发送已封好的数据包
     */
    void send(Object data);
}
