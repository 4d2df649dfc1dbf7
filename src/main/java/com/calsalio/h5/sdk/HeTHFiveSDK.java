/*
 * Serves H5 plug-in load requests for DeviceBean devices by handing them to the H5DownManager
 * singleton. Each caller's OnHFiveListener is wrapped in an OnH5PlugListener. Device loads use
 * loadCommAndDevFirst and common-plug loads use startDownloadH5CommPlug.
 */
package com.calsalio.h5.sdk;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.callback.OnH5PlugListener;
import com.calsalio.h5.sdk.down.H5DownManager;
import com.calsalio.library.hfive.IHeTHFiveSDK;
import com.calsalio.library.hfive.callback.OnHFiveListener;

public class HeTHFiveSDK implements IHeTHFiveSDK<DeviceBean> {
    @Override
    public void loadDevHFivePlug(DeviceBean deviceBean, OnHFiveListener onHFiveListener) {
        H5DownManager.getInstance().loadCommAndDevFirst(deviceBean, new OnH5PlugListener(onHFiveListener));
    }

    @Override
    public void loadCommHFivePlug(OnHFiveListener onHFiveListener) {
        H5DownManager.getInstance().startDownloadH5CommPlug(new OnH5PlugListener(onHFiveListener));
    }

}
