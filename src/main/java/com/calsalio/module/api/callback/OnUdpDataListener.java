package com.calsalio.module.api.callback;

/**
 * ISocketUdpApi 收到设备数据的回调
 */
public interface OnUdpDataListener {

    /**
     * 收到设备数据
     *
     * @param moduleInfo 设备数据，通常为 ModuleBean
     */
    void onUdpDataRecv(Object moduleInfo);

    /**
     * 是否为本模块关心的命令
     *
     * @param cmd 命令字
     * @return 1 是，0 不是，-1 不限命令
     */
    int isCmd(short cmd);
}
