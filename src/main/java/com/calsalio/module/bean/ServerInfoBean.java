/*
 * Holds the server address and port a device connects to when it registers. With no setters, the
 * fields keep null and 0 unless filled directly.
 */
package com.calsalio.module.bean;

import java.io.Serializable;

/**
 * 云端绑定配置：设备注册时连接的服务器地址和端口
 */
public class ServerInfoBean implements Serializable {
    private String serverIp;
    private int serverPort;

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    @Override
    public String toString() {
        return "ServerInfoBean{" +
                "serverIp='" + serverIp + '\'' +
                ", serverPort=" + serverPort +
                '}';
    }
}
