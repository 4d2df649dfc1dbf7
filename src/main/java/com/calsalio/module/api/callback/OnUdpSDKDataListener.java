/*
 * Callback the UDP SDK uses to deliver incoming data as a UdpSDKDataBean.
 */
package com.calsalio.module.api.callback;

import com.calsalio.module.bean.UdpSDKDataBean;

public interface OnUdpSDKDataListener {
    void onUdpData(UdpSDKDataBean udpSdkData);//调用是异步的，发一条命令可以回调多次
}
