/*
 * Turns H5StatusBean events into listener callbacks for device plugin downloads; only main event
 * 100002 is handled, and every other main event is dropped. Each sub event picks a path: start,
 * success with an H5DownBean, failure with an error code, completion, progress, a new version
 * offer, or removal of the observer from H5DownManager by event id. Subclasses supply onSucess and
 * onFailed, and the other callbacks come from OnH5DownloadListener.
 */
package com.calsalio.h5.sdk.down.callback;

import android.content.Context;

import com.calsalio.h5.sdk.bean.DevPluginBean;
import com.calsalio.h5.sdk.biz.OnH5DownloadListener;
import com.calsalio.h5.sdk.down.H5DownManager;
import com.calsalio.h5.sdk.down.bean.H5DownBean;
import com.calsalio.h5.sdk.down.bean.H5StatusBean;
import com.calsalio.library.hfive.callback.OnH5UpdateHandle;
import com.calsalio.library.hfive.callback.OnHFiveListener;

import java.io.Serializable;

/**
 * 包含H5插件下载的回调（下载完成、下载失败、下载过程中提示、检测扫描回调等）
 */

public abstract class OnPlugDownloadListener extends OnH5DownloadListener implements Serializable {

    public OnPlugDownloadListener(OnHFiveListener onHFiveDownListener) {
        super(onHFiveDownListener);
    }

    public OnPlugDownloadListener(Context context) {
        super(context);
    }

    /**
     * 处理下载过程信息
     */
    public void onDownloadEvent(H5StatusBean downloadEvent) {
        if (downloadEvent == null) {
            return;
        }
        int mainEventId = downloadEvent.getMainEvent();
        int subEventId = downloadEvent.getSubEvent();
        final String message = downloadEvent.getMessage(); //过程描述
        // Unboxing needs the event id to be set; the download service sets it on each event it
        // sends to notifyObservers.
        final int eventId = downloadEvent.getEventId();
        final Object obj = downloadEvent.getData();  //过程中携带的数据
        //设备插件下载主事件
        if (mainEventId == 100002) {
            switch (subEventId) {
                case 200000:
                    //开始下载
                    onStart();
                    break;
                case 200001:
                    // currentActivity comes from the superclass; when it is set, it is finished
                    // before the result is reported, and this branch does not call onComplete.
                    if(currentActivity != null){
                        currentActivity.finish();
                    }
                    //下载成功
                    if (obj != null && obj instanceof H5DownBean) {
                        final H5DownBean h5PackParamBean = (H5DownBean) obj;
                        onSucess(h5PackParamBean);
                    } else {
                        // Data that is null or not an H5DownBean is reported as failure code
                        // 300004.
                        onFailed(300004, "local url parse failed..");
                    }
                    break;
                case 200002:
                    //下载失败
                    onFailed((Integer) obj, message);
                    onComplete();
                    break;
                case 200003:
                    onComplete();
                    break;
                case 200004:
                    //下载进度
                    //子线程回调外部需注意，这里设计为子线程回调，外部需自行转主线程
                    float progressFloat;
                    // A Float is used as is and an Integer is widened, so data 45 gives
                    // onProgress(45.0f).
                    if (obj instanceof Float) {
                        progressFloat = (Float) obj;
                    } else if (obj instanceof Integer) {
                        progressFloat = ((Integer) obj).floatValue();
                    } else {
                        progressFloat = (float) obj;
                    }
                    onProgress(progressFloat);
                    break;
                case 200005: {
                    //发现新版本
                    final DevPluginBean plugBean = (DevPluginBean) obj;
                    // The update waits for the caller: startUpdate hands the same plugin bean and
                    // this listener back to H5DownManager.updateDevPlugin.
                    onNewVersion(plugBean.getJsDeviceVersionBean(), new OnH5UpdateHandle() {
                        @Override
                        public void startUpdate() {
                            H5DownManager.getInstance().updateDevPlugin(plugBean, OnPlugDownloadListener.this);
                        }
                    });
                    break;
                }
                case 200006:
                    //移除观察者
                    H5DownManager.getInstance().unregisterObserver(eventId);
                    onComplete();
                    break;
            }
        }
    }


    protected abstract void onSucess(H5DownBean h5PackParamBean);

    protected abstract void onFailed(int errorId, String message);
}
