/*
 * Callback interface for the end of a protocol load; exactly one of its methods is called.
 */
package com.calsalio.device.sdk.callback;

import com.calsalio.device.sdk.bean.DeviceJsonBean;

/**
 * Told whether a control SDK could load the device's protocol.
 */
public interface OnProtocolLoadListener {

    void onLoadSucess(DeviceJsonBean deviceJsonBean);

    void onLoadFailed(Throwable throwable);
}
