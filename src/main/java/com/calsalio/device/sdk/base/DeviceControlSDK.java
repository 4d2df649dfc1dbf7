/*
 * Base for device controllers: it ties a DeviceBean to a DeviceControlApi and leaves sending,
 * readiness, init and release to subclasses. onCreate must run first, since it stores the
 * listener, builds the api and loads protocol data, then calls onInit with the DeviceJsonBean on
 * success or null on failure. send hands packets to a SenderRule, which calls back into onSend.
 * sendAndDelayUpdateUI also pauses listener updates for five seconds. onResume replays the stored
 * online status, and onDestroy calls onRelease.
 */
package com.calsalio.device.sdk.base;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.device.sdk.api.DeviceControlApi;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.callback.IDeviceControl;
import com.calsalio.device.sdk.callback.ISendRule;
import com.calsalio.device.sdk.callback.OnDeviceDataListener;
import com.calsalio.device.sdk.callback.OnProtocolLoadListener;
import com.calsalio.device.sdk.callback.OnSendListener;
import com.calsalio.device.sdk.util.SenderRule;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * @Description 控制SDK抽象类
 */
public abstract class DeviceControlSDK<T, K> implements IDeviceControl<T, K> {
    protected boolean isUdp = false;
    protected DeviceControlApi deviceApi;
    protected OnDeviceDataListener onDeviceDataListener;
    protected DeviceBean bean;
    private SenderRule senderRule;
    /**
     * Bound to the main looper, so the release runnable runs on the UI thread.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());
    private int intervalUpdateViewDelay = 5 * 1000;//发送后暂停页面更新的时长(毫秒)

    /**
     * A single reused instance, so removeCallbacks can cancel a pending release before a new one
     * is posted.
     */
    private Runnable updateViewFlagRunnable = new Runnable() {
        @Override
        public void run() {
            //释放标志位，让页面可以更新
            onDeviceDataListener.setStopUpdate(false);
        }
    };

    public DeviceControlSDK(DeviceBean bean) {
        this.bean = bean;
        // Every packet goes through SenderRule, which hands it back through onSendData to the
        // subclass's onSend. The cast back to T is unchecked.
        senderRule = new SenderRule(new ISendRule() {
            @Override
            public void onSendData(Object data, OnSendListener listener) {
                onSend((T) data, listener);
            }
        });
    }

    @Override
    public boolean isDeviceReady() {
        return isDeviceAlready();
    }

    @Override
    public void send(T offLinePacket, OnSendListener listener) {
        senderRule.notifyData(offLinePacket, listener);

    }

    @Override
    public void sendAndDelayUpdateUI(T offLinePacket, OnSendListener listener) {
        // Each call restarts the pause by cancelling and reposting the release. For example, sends
        // at 0s and 3s keep updates stopped until 8s. The listener must already be set by
        // onCreate.
        onDeviceDataListener.setStopUpdate(true);
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        mDelivery.postDelayed(updateViewFlagRunnable, intervalUpdateViewDelay);
        send(offLinePacket, listener);
    }

    @Override
    public void onCreate(final K deviceParamBean, OnDeviceDataListener onDeviceDataListener, final OnProtocolLoadListener onProtocolLoadListener) {
        this.onDeviceDataListener = onDeviceDataListener;
        deviceApi = new DeviceControlApi(onDeviceDataListener);
        // onInit receives true with the loaded bundle on success, or false with null on error; the
        // listener is told after onInit returns.
        deviceApi.getProtocolData(bean, new Action1<DeviceJsonBean>() {
            @Override
            public void call(DeviceJsonBean jsonBean) { // 成功
                onInit(deviceParamBean, jsonBean, true);
                if (onProtocolLoadListener != null) {
                    onProtocolLoadListener.onLoadSucess(jsonBean);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) { // 异常之后 传null 的 jsonBean
                onInit(deviceParamBean, null, false);
                if (onProtocolLoadListener != null) {
                    onProtocolLoadListener.onLoadFailed(throwable);
                }
            }
        }, new Action0() {
            @Override
            public void call() {
            }
        });
    }

    @Override
    public void onResume() {
        if (bean != null) {
            // Only SERVER_ONLINE and OFFLINE are replayed; any other status sends nothing.
            if (bean.getOnlineStatus() == DeviceStatusEnum.SERVER_ONLINE.getStatus()) { // 返回设备状态给设备页

                if (onDeviceDataListener != null) {
                    onDeviceDataListener.onDeviceOnLine();
                }
            } else if (bean.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                if (onDeviceDataListener != null) {
                    onDeviceDataListener.onDeviceOffLine();
                }
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        onRelease();
    }

    protected abstract void onSend(T offLinePacket, OnSendListener listener);

    protected abstract boolean isDeviceAlready();

    protected abstract void onInit(K deviceParamBean, DeviceJsonBean deviceJsonBean, boolean isSucess);

    protected abstract void onRelease();

}
