package com.calsalio.module.api.callback;

/**
 * send returns nothing; replies come only through the listener given to init.
 */
public interface IUdpSDK {
    /**
     * 初始化方法
     *
     * @param sdkLocalPort  本地udp端口，局域网发送需要传其他端口，不然会收到自己发的命令
     * @param dataListener
     */
    public void init(int sdkLocalPort, OnUdpSDKDataListener dataListener);


    /**
     * @param sdkLocalIp  本地手机ip
     */
    public void setLocalIp(String sdkLocalIp);


    /**
     * 发送二进制
     *
     * @param targetHost 发送地址
     * @param port 发送端口
     * @param datas 二进制命令
     */
    public void send(String targetHost, int port, byte[] datas);

    public void close();
}
