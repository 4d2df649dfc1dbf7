/*
 * Thin facade implementing IHFiveDownSDK. Each of its four methods forwards straight to the
 * H5DownManager singleton, so device plugin download, plugin update, common plugin download and
 * release all act on that one manager's state.
 */
package com.calsalio.h5.sdk;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.DevPluginBean;
import com.calsalio.h5.sdk.down.H5DownManager;
import com.calsalio.h5.sdk.down.callback.OnPlugDownloadListener;
import com.calsalio.library.hfive.IHFiveDownSDK;

/**
 * h5下载插件
 */

public class HFiveDownSDK  implements IHFiveDownSDK<DeviceBean, DevPluginBean, OnPlugDownloadListener> {

    /**
     * 下载设备插件
     * @param deviceBean
     * @param listener
     */
    @Override
    public void startDownHFiveDevPlug(DeviceBean deviceBean,OnPlugDownloadListener listener) {
        H5DownManager.getInstance().loadCommAndDevFirst(deviceBean,listener);
    }

    /**
     * 更新设备插件
     * @param plugin
     * @param listener
     */
    @Override
    public void startUpdateHFiveDevPlug(DevPluginBean plugin, OnPlugDownloadListener listener) {
        H5DownManager.getInstance().updateDevPlugin(plugin,listener);
    }



    @Override
    public void startDownHFiveCommPlug(OnPlugDownloadListener listener) {
        H5DownManager.getInstance().startDownloadH5CommPlug(listener);
    }



    @Override
    public void release() {
        // Makes the same clear call as HFiveDownLifeCycle.onTerminate.
        H5DownManager.getInstance().clear();
    }

 }
