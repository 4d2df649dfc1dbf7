/*
 * Ties one DeviceBean to two delivery paths: a local UDP path run by DeviceStateManager and a
 * server path through DeviceApi. onCreate records the delegate in a static set, starts the
 * protocol and device-config downloads, and the config response leads to onUdpInit, which
 * registers this object as an observer for LAN data and online events. onResume starts a polling
 * thread that calls the server getters every interval. While UDP mode or a pause is active that
 * thread waits on a shared lock, and switchMode wakes it through a second thread. Outgoing
 * commands are queued on DeviceSendDataStrategy, whose callback hands each packet to the private
 * send, which picks UDP or the server. Results from either path reach the UI through
 * OnUpdateInView.
 */
package com.calsalio.device.logic.control;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.tortanex.sdk.blev5x.PhysicalModelManager;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.bean.DeviceConfigBean;
import com.calsalio.device.logic.bean.DigitalBean;
import com.calsalio.device.logic.control.bean.SendPacketData;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDataConver;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.ISendDataStrategyCb;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.device.logic.control.manager.DeviceSendDataStrategy;
import com.calsalio.device.logic.control.manager.DeviceStateManager;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.device.logic.control.manager.ob.IDeviceObserver;
import com.calsalio.log.Logc;
import com.calsalio.udp.wifi.callback.OnSendListener;
import com.calsalio.udp.wifi.utils.ByteUtils;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements IDeviceObserver so DeviceStateManager can push LAN config, run, error and online
 * events here once onUdpInit has registered it.
 */
public class DeviceControlDelegate implements IDeviceObserver {

    /**
     * Shared by every instance and changed without synchronization. onUdpInit does nothing for a
     * delegate that is no longer in the set, and onDestroy stops the UDP service only after the
     * last delegate has been removed.
     */
    private static Set<DeviceControlDelegate> delegateSets = new HashSet<>();
    private final String TAG = DeviceControlDelegate.class.getSimpleName();
    /**
     * The strategy created in onCreate gets this callback. filterData passes each queued packet to
     * the private send(SendPacketData), where the route is chosen.
     */
    ISendDataStrategyCb iSendDataStrategyCb = new ISendDataStrategyCb<SendPacketData>() {

        @Override
        public void filterData(SendPacketData data) {
            send(data);
        }
    };
    private IDataConver dataConver;
    private DeviceBean device = null;
    /**
     * check runs the server polling loop, and wake is the helper that calls notifyAll on lock so
     * check can leave its waits. Both are started lazily.
     */
    private Thread check = null;
    private Thread wake = null;
    /**
     * Both the polling loop and the wake thread stop once this is false. Only onDestroy sets it.
     */
    private boolean running = true;
    /**
     * A zero-length array used only as the monitor that check and wake share.
     */
    private byte[] lock = new byte[0];
    /**
     * True while the device is reachable over the LAN. In that state the polling thread waits with
     * no timeout instead of querying the server.
     */
    private boolean isUdp = false;
    /**
     * Set by onPause and noThisDeviceError, and cleared only by checkDeviceStatus. While set, the
     * polling thread waits without a timeout and the three on*Receive callbacks drop their data.
     */
    private boolean isPause = false;
    /**
     * The value is in milliseconds and is passed to lock.wait, so the default of 5000 gives about
     * one server poll round every five seconds.
     */
    private long interval = 5 * 1000;//设备状态线程轮询间隔
    private OnUpdateInView onUpdateInView;
    /**
     * Comes from the device config's datatype. The separate flag supportUdp is turned off by
     * setSupportUdp, the logout event or a failed protocol download. A LAN send needs both flags,
     * onUdpInit checks only supportUdp, and onDestroy checks only this one.
     */
    private boolean isSupportUdp = true;
    /**
     * These three are set from the device config, where a value of 0 means supported. They decide
     * which server getters the polling loop calls and which LAN callbacks are forwarded to the UI.
     */
    private boolean isSupportConfigData = true;
    private boolean isSupportRunData = true;
    private boolean isSupportErrorData = true;
    private boolean supportUdp = true;
    /**
     * Milliseconds after a delayed-update send before setUpdateViewStatus(false) runs.
     */
    private int intervalUpdateViewDelay = 5 * 1000;
    private IDevProtocolComplete devProtocolComplete;
    private DeviceSendDataStrategy deviceSendDataStrategy;
    /**
     * A handler on the main looper. UDP send results and the view-flag reset are posted through it
     * so they run on the main thread.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());
    /**
     * Null until getDeviceConfig's response has been parsed, and it stays null if parsing fails.
     */
    private DeviceConfigBean deviceConfig;

    public DeviceControlDelegate() {
        super();
    }

    /**
     * The delegate joins delegateSets before the null check, so even a call with a null device has
     * to be matched by onDestroy to leave the set.
     */
    public void onCreate(DeviceBean device, IDataConver dataConver) {
        delegateSets.add(this);
        Logc.i("### Delegate.onCreate..实例化对象 " + DeviceControlDelegate.this + " delegateSets:" + delegateSets
            .toString());
        // With a null device nothing else is set up, and every send reports "device is null.".
        if (device == null) {
            return;
        }
        this.device = device;
        this.dataConver = dataConver;


        // The protocol download is skipped when the caller supplies a converter, because the
        // converter then turns JSON into bytes and back.
        if (dataConver == null && supportUdp) {
            getProtocolData(device);
        }

        // Only devices with product flag 0 fetch the device config. That response is the only
        // shown path to onUdpInit, so devices with another flag never register for LAN events
        // here.
        if(device.getProductFlag() == 0) {
            getDeviceConfig(device.getProductId());
        }

        // Without a MAC address deviceSendDataStrategy stays null, so the public send overloads
        // queue nothing.
        if (TextUtils.isEmpty(device.getMacAddress())) {
            return;
        }
        deviceSendDataStrategy = new DeviceSendDataStrategy(iSendDataStrategyCb);
        // After the "loginout" event supportUdp is false, so onUdpInit returns early and later
        // sends take the server route. The registration is keyed by getClass(), the same key
        // onDestroy clears.
        RxBus.getInstance().register("loginout", new Action1<Object>() {
            @Override
            public void call(Object s) {
                supportUdp = false;
            }
        }, getClass());          //退出登陆后

    }

    public void setDevProtocolComplete(IDevProtocolComplete devProtocolComplete) {
        this.devProtocolComplete = devProtocolComplete;
    }

    public void setSupportUdp(boolean supportUdp) {
        this.supportUdp = supportUdp;
    }

    /**
     * Runs from the asynchronous config response, so the delegateSets check skips setup for a
     * delegate already destroyed by then. Setup starts the UDP service, subscribes for callbacks
     * and registers a keep-alive for the device MAC.
     */
    private void onUdpInit() {
        if (!supportUdp || !delegateSets.contains(this)) {
            return;
        }
        DeviceStateManager.getInstance().startUdpService();
        DeviceStateManager.getInstance().registerObserver(this);
        if (device != null && !TextUtils.isEmpty(device.getMacAddress())) {
            DeviceStateManager.getInstance().registerKeepAlive(device.getMacAddress());
        }
    }

    /**
     * 设置更新界面状态的延时
     */
    public void setIntervalUpdateViewDelay(int intervalUpdateViewDelay) {
        this.intervalUpdateViewDelay = intervalUpdateViewDelay;
    }

    /**
     * Values of zero or less are ignored. The polling thread reads the field on each loop, so a
     * new value applies from the next timed wait.
     */
    public void setInterval(long interval) {
        if (interval > 0) {
            this.interval = interval;
        }
    }


    /**
     * Starts or wakes the polling thread, then shows the status already cached in the device at
     * once. Only SERVER_ONLINE and OFFLINE are reported here, and any other stored status produces
     * no update.
     */
    public void onResume() {
        Logc.i("### Delegate..onResume " + DeviceControlDelegate.this);
        checkDeviceStatus();
        if (device != null) {
            if (device.getOnlineStatus() == DeviceStatusEnum.SERVER_ONLINE.getStatus()) {
                if (onUpdateInView != null) {
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                }
            } else if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                if (onUpdateInView != null) {
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                }
            }
        }
    }

    /**
     * After the flag is set, switchMode wakes the polling thread, which then reaches the untimed
     * wait because isPause is true.
     */
    public void onPause() {
        Logc.i("### Delegate..onPause " + DeviceControlDelegate.this + " isPause:" + isPause);
        isPause = true;
        switchMode(isUdp);
    }

    /**
     * Teardown order: running is set false first, so the wake thread started or interrupted by
     * switchMode(false) calls notifyAll and exits. Interrupting check then ends its wait with
     * InterruptedException, which ends its loop. This block runs only if onResume ever created the
     * thread.
     */
    public void onDestroy() {
        delegateSets.remove(this);
        Logc.i("### Delegate.onDestroy..实例化对象 " + DeviceControlDelegate.this + " delegateSets:" + delegateSets
            .toString());
        if (check != null) {
            running = false;
            switchMode(false);
            wake = null;
            check.interrupt();
            check = null;
        }

        // Unregisters from DeviceStateManager and stops the shared UDP service once no delegates
        // remain, but only when the device config allowed UDP.
        if (isSupportUdp) {
            if (device != null) {
                DeviceStateManager.getInstance().unRegisterKeepAlive(device.getMacAddress());
            }
            DeviceStateManager.getInstance().unregisterObserver(this);
            if (delegateSets.isEmpty()) {
                DeviceStateManager.getInstance().stopUdpService();
            }
        }
        RxBus.getInstance().clear(getClass());
    }

    public void setOnUpdateInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
    }

    /**
     * 通知界面更新状态标志
     */
    private void setUpdateViewStatus(boolean isAdd) {
        if (onUpdateInView != null) {
            onUpdateInView.setUpdateViewStatus(isAdd);
        }
    }


    /**
     * 去获取设备状态
     */
    private void checkDeviceStatus() {

        isPause = false;
        if (check == null) {
            check = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The thread holds lock for the whole loop, and each wait releases it.
                        // That release is what lets the wake thread enter and call notifyAll.
                        synchronized (lock) {
                            while (running) {
                                Logc.d("#########checkDeviceStatus#" + " isUdp:" + isUdp + " isPause:" + isPause + " " +
                                    "time:" + ByteUtils.getCurrentTime() + " threadName:" + Thread.currentThread()
                                    .getName() + " interval:" + interval);
                                // In UDP mode or when paused, the thread blocks until a notifyAll.
                                // Once woken, it runs the requests below once and then goes into
                                // the timed wait.
                                if (isUdp || isPause) {
                                    lock.wait();
                                }
                                if (device != null) {
                                    // Product flag 1 polls only getRunV5FromServer. Other products
                                    // poll up to three endpoints, each gated by its support flag.
                                    if (device.getProductFlag() == 1) {
                                        //只轮询run
                                        getRunV5FromServer();
                                    } else {
                                        if (isSupportConfigData) {
                                            getConfigFromServer();
                                        }
                                        if (isSupportRunData) {
                                            getRunFromServer();
                                        }
                                        if (isSupportErrorData) {
                                            getErrorFromServer();
                                        }
                                    }
                                }

                                // Waits interval milliseconds, or less if switchMode's thread
                                // calls notifyAll earlier.
                                lock.wait(interval);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The name carries the MAC address and the start time so the thread can be identified
            // in logs.
            check.setName("设备状态线程[" + (device == null ? "" : device.getMacAddress()) + "]-" + ByteUtils
                .getCurrentTime());
            check.start();
        } else {
            switchMode(isUdp);
        }
    }

    /**
     *
     * @param map 控制数据
     */
    public synchronized void send(Map map, ICtrlCallback callback) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (map == null) {
            callback.onFailed(new Exception("map is null."));
            return;
        }


        String json = GsonUtil.getInstance().toJson(map);
        send(json, callback);

    }

    /**
     *
     * @param json     控制协议 json     格式
     */
    public synchronized void send(String json, ICtrlCallback callback) {
        send(json, callback, false);
    }

    /**
     *
     * @param json     控制协议 json     格式
     * @param type     发送数据方式
     */
    public synchronized void send(String json, int type, ICtrlCallback callback) {
        send(json, type, callback, false);
    }

    /**
     *
     * @param json                 控制协议 json                 格式
     * @param isDeleyUpdateView 是否延迟刷新界面
     */
    public synchronized void send(String json, ICtrlCallback callback, boolean isDeleyUpdateView) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (TextUtils.isEmpty(json)) {
            callback.onFailed(new Exception("json is null."));
            return;
        }
        // Marks the view as updating and schedules the reset after intervalUpdateViewDelay. Each
        // new delayed send restarts that timer.
        if (isDeleyUpdateView) {
            setUpdateViewStatus(true);
            postUpdateViewDelay();
        }
        if (deviceSendDataStrategy != null) {
            deviceSendDataStrategy.addFilter(new SendPacketData<>(json, callback));
        }
    }

    /**
     *
     * @param json                 控制协议 json                 格式
     * @param type                 发送数据方式
     * @param isDeleyUpdateView 是否延迟刷新界面
     */
    public synchronized void send(String json,int type, ICtrlCallback callback, boolean isDeleyUpdateView) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (TextUtils.isEmpty(json)) {
            callback.onFailed(new Exception("json is null."));
            return;
        }
        if (isDeleyUpdateView) {
            setUpdateViewStatus(true);
            postUpdateViewDelay();
        }
        if (deviceSendDataStrategy != null) {
            deviceSendDataStrategy.addFilter(new SendPacketData<>(json, callback).setType(type));
        }
    }

    /**
     *
     * @param type                 发送数据方式
     * @param data                 发送数据 byte[]                 格式
     * @param isDeleyUpdateView 是否延迟刷新界面
     */
    public synchronized void send(int type,byte[] data, ICtrlCallback callback, boolean isDeleyUpdateView) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (isDeleyUpdateView) {
            setUpdateViewStatus(true);
            postUpdateViewDelay();
        }
        if (deviceSendDataStrategy != null) {
            deviceSendDataStrategy.addFilter(new SendPacketData<>(null, callback).setType(type).setData(data));
        }
    }


    /**
     * 请求设备配置参数数据
     */
    public void requestConfigData() {
        if (device == null || device.getUserKey() == null) {
            return;
        }
        try {
            DeviceStateManager.getInstance().requestConfigData(device.getUserKey().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            Logc.e(e.getMessage());
        }
    }

    /**
     * Chooses the route for one queued packet. UDP is used when DeviceStateManager reports the MAC
     * as online on the LAN and both UDP flags allow it. Otherwise the packet goes to the server,
     * which needs JSON.
     */
    private void send(SendPacketData packetData) {
        if (packetData == null) {
            return;
        }
        String json = packetData.getJson();
        ICtrlCallback callback = packetData.getCallback();
        if (device == null) {
            if (callback != null)
            callback.onFailed(new Exception("device is null."));
            return;
        }
        // A packet must carry either JSON or raw bytes. With neither, it fails before any route is
        // tried.
        if (TextUtils.isEmpty(json) && packetData.getData() == null) {
            if (callback != null){
                callback.onFailed(new Exception("json is null."));
            }
            return;
        }
        // Asks DeviceStateManager directly instead of reading the isUdp field, so a send can use
        // UDP even before switchMode has run.
        boolean isUdpOnline = DeviceStateManager.getInstance().isUdp(device.getMacAddress());
        if (isUdpOnline && isSupportUdp && supportUdp) {
            Logc.i("小循环发送数据");
            try {
                // Raw bytes take precedence over JSON when a packet carries both.
                Object data = packetData.getData() != null ? packetData.getData() : json;
                // With a converter the JSON is turned into bytes first; raw data from the byte
                // overload goes as it is. A null result fails the send without trying the server.
                if (dataConver != null && packetData.getData() == null) {
                    data = dataConver.toConfigBytes(json);
                }
                if (data == null) {
                    if (callback != null) {
                        callback.onFailed(new Exception("data is null."));
                    }
                    return;
                }
                // A null user key throws at getBytes here, and the catch below reports that as a
                // failed send.
                DeviceStateManager.getInstance()
                        .send(data,
                                device.getUserKey().getBytes(),
                                device.getMacAddress(),
                                new OnSendListener() {
                                    @Override
                                    public void onSendSucess(int i, Object o) {
                                        Logc.i("小循环发送数据 成功");
                                        // The listener's thread is not tied to the UI, so results
                                        // are posted to the main looper before callback runs.
                                        mDelivery.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    callback.onSucess();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSendFailed(int i, Object o, Throwable throwable) {
                                        Logc.e("小循环发送数据 失败" + (throwable == null ? "null" : throwable.getMessage()));
                                        mDelivery.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    // EncodeException is reported through
                                                    // onProtocolError, and every other failure through
                                                    // onFailed.
                                                    if (throwable instanceof EncodeException) {
                                                        callback.onProtocolError(throwable);
                                                    } else {
                                                        callback.onFailed(throwable);
                                                    }
                                                }
                                            }
                                        });
                                        // A failed LAN send switches to server mode, which clears
                                        // isUdp and wakes the polling thread so server polling
                                        // resumes.
                                        switchMode(false);
                                    }
                                });
            } catch (final Exception e) {
                Logc.e("小循环发送数据 失败", e.toString());
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(e);
                        }
                    }
                });
                // An exception thrown before the send started gets the same handling: a failure
                // posted to the main thread and a switch back to server mode.
                switchMode(false);
            }

        } else if (TextUtils.isEmpty(json)) {
            // Raw data goes only over the LAN; the server takes JSON.
            if (callback != null) {
                callback.onFailed(new Exception("json is null."));
            }
        } else {
            Logc.i("大循环发送数据");

            // The bean carries the device type narrowed to short, the subtype narrowed to byte,
            // and the MAC, for ProtocolManager.calcUpdateFlag. A non-empty result replaces the
            // JSON that is sent, and an empty one leaves the original.
            PacketDataBean packetDataBean = new PacketDataBean();
            packetDataBean.setJson(json);
            if (device != null) {
                packetDataBean.setDeviceType((short) device.getDeviceTypeId());
                packetDataBean.setDeviceSubType((byte) device.getDeviceSubtypeId());
                packetDataBean.setDeviceMac(device.getMacAddress());
            }
            String pJson = ProtocolManager.getInstance().calcUpdateFlag(packetDataBean);
            if (!TextUtils.isEmpty(pJson)) {
                json = pJson;
            }
            // Product flag 1 uses setConfigNew and others use setConfig. In both, code 0 counts as
            // success and any other code fails with the server message, while a null result or
            // null callback produces no callback at all.
            if (device.getProductFlag() == 1) {
                DeviceApi.getApi().setConfigNew(device.getDeviceId(), "4", json)
                        .subscribe(s -> {
                            if (s != null && callback != null) {
                                if (s.getCode() == 0) {
                                    Logc.i("大循环发送数据 成功");
                                    callback.onSucess();
                                } else {
                                    Logc.e("大循环发送数据 失败");
                                    callback.onFailed(new Exception(s.getMsg()));
                                }
                            }
                        }, e -> {
                            Logc.e("大循环发送数据 失败");
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed(e);
                            }
                        });
            } else {
                DeviceApi.getApi().setConfig(device.getDeviceId(), "4", json)
                        .subscribe(s -> {
                            if (s != null && callback != null) {
                                if (s.getCode() == 0) {
                                    Logc.i("大循环发送数据 成功");
                                    callback.onSucess();
                                } else {
                                    Logc.e("大循环发送数据 失败");
                                    callback.onFailed(new Exception(s.getMsg()));
                                }
                            }
                        }, e -> {
                            Logc.e("大循环发送数据 失败");
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed(e);
                            }
                        });
            }


        }
    }

    /**
     * Clears the view-update flag. It is scheduled by postUpdateViewDelay.
     */
    private Runnable updateViewFlagRunnable = new Runnable() {
        @Override
        public void run() {
            setUpdateViewStatus(false);
        }
    };

    /**
     * Removing the pending runnable first means only the latest send's delay counts. With the
     * default 5000 ms, sends at t=0 and t=2 s clear the flag at about t=7 s.
     */
    private void postUpdateViewDelay() {
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        mDelivery.postDelayed(updateViewFlagRunnable, intervalUpdateViewDelay);
    }

    /**
     * Polls run data for product flag 1. On code 0 it also fetches the device info on the main
     * thread to refresh the online status, then pulls the "properties" entry out of the run data.
     * Code 100022006 marks the device offline, and 100022000 takes the no-device path.
     */
    public void getRunV5FromServer() {
        if (device == null) {
            return;
        }
        DeviceApi.getApi().getRunNew(device.getDeviceId()).subscribe(runResult -> {
            if (runResult != null) {
                if (runResult.getCode() == 0) {
                    DeviceApi.getApi().getDeviceInfoByDeviceId(device.getDeviceId())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                if (result != null && result.isOk()) {
                                    // A status of 1 maps to SERVER_ONLINE and any other value to
                                    // OFFLINE. The UI is told only when the value changes.
                                    if (result.getData() !=null && device.getOnlineStatus()!= result.getData().getOnlineStatus()){
                                        device.setOnlineStatus(result.getData().getOnlineStatus());
                                        if (onUpdateInView != null) {
                                            onUpdateInView.updateDeviceStatus(device.getOnlineStatus()==1?DeviceStatusEnum.SERVER_ONLINE:DeviceStatusEnum.OFFLINE);
                                        }
                                    }
                                }
                            }, Throwable::printStackTrace);
                    if (onUpdateInView != null && runResult.getData() != null) {
                        // The cast assumes the data is a list of Gson LinkedTreeMap entries. Any
                        // other shape throws ClassCastException here.
                        ArrayList<LinkedTreeMap> results = (ArrayList<LinkedTreeMap>) runResult.getData();
                        Object config = null;
                        if (results != null) {
                            int length = results.size();
                            // Uses the data of the first entry whose tslType is "properties". If
                            // there is none, config stays null and is still passed through
                            // GsonUtil to updateConfig.
                            for (int i = 0; i < length; i++) {
                                LinkedTreeMap result = results.get(i);
                                if (result != null && "properties".equals(result.get("tslType"))) {
                                    config = result.get("data");
                                    break;
                                }
                            }
                        }
                        onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(config));
                    }
                } else if (runResult.getCode() == 100022006) {
                    //服务器返回设备离线
                    Logc.w(
                        device.getMacAddress() + " 大循环离线 onUpdateInView:" + onUpdateInView + " onlineStatus:" + device
                            .getOnlineStatus());
                    // Unlike getRunFromServer, this sets and reports OFFLINE on every offline
                    // response, not just on a change.
                    device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                    if (onUpdateInView != null) {
                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                    }
                } else if (runResult.getCode() == 100022000) {
                    //没有该设备
                    noThisDeviceError(runResult.getData() != null ? runResult.getData().toString() : null);
                }
            }
        }, throwable -> {
            throwable.printStackTrace();
            if (onUpdateInView != null) {
                onUpdateInView.updateError(throwable);
            }
            // Without DNS resolution the device is treated as offline. Server errors are only
            // logged.
            if (throwable instanceof UnknownHostException) {
                //没有网络直接返回设备为离线
                device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                if (onUpdateInView != null) {
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                }
            } else if(throwable instanceof ServerException){

                int code = ((ServerException)throwable).getErrCode();
                String msg = ((ServerException)throwable).getMessage();
                Logc.d(TAG, "########## code:"+code+" msg:"+msg);
            }
        });
    }


    /**
     * 去大循环获取config参数
     */
    public void getConfigFromServer() {
        if (device == null) {
            return;
        }
        DeviceApi.getApi().getConfig(device.getDeviceId()).subscribe(result -> {
            if (result != null) {
                if (result.getCode() == 0 && result.getData() != null) {
                    if (onUpdateInView != null) {
                        onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(result.getData()));
                    }
                } else if (result.getCode() == 100022000) {
                    //没有该设备
                    noThisDeviceError(result.getData() != null ? result.getData().toString() : null);
                }
            }
        }, Throwable::printStackTrace);
    }

    /**
     * Only code 100022000 leads to noThisDeviceError. Other responses are ignored, and errors are
     * only printed.
     */
    private void getDeviceInfo() {
        if (device == null) {
            return;
        }
        DeviceApi.getApi().getDeviceInfo(device.getDeviceId()).subscribe(new Action1<ApiResult<DeviceBean>>() {
            @Override
            public void call(ApiResult<DeviceBean> s) {
                if (s != null && s.getCode() != 0 && s.getCode() == 100022000) {
                    //没有该设备
                    noThisDeviceError(s.getData() != null ? s.getData().toString() : null);
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * 去大循环获取error参数
     */
    public void getErrorFromServer() {
        if (device == null) {
            return;
        }
        DeviceApi.getApi().getErrorData(device.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> s) {
                if (s != null) {
                    if (s.getCode() == 0 && s.getData() != null) {
                        if (onUpdateInView != null) {
                            onUpdateInView.updateWarm(GsonUtil.getInstance().toJson(s.getData()));
                        }
                    } else if (s.getCode() == 100022000) {
                        //没有该设备
                        noThisDeviceError(s.getData() != null ? s.getData().toString() : null);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        });


    }

    /**
     * 去大循环获取run参数
     */
    public void getRunFromServer() {
        if (device == null) {
            return;
        }
        DeviceApi.getApi().getRun(device.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> s) {
                if (s != null) {
                    if (s.getCode() == 0) {
                        if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                            device.setOnlineStatus(DeviceStatusEnum.SERVER_ONLINE.getStatus());
                            if (onUpdateInView != null) {
                                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                            }
                        }
                        if (onUpdateInView != null) {
                            onUpdateInView.onDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                        }
                        if (onUpdateInView != null && s.getData() != null) {
                            onUpdateInView.updateRun(GsonUtil.getInstance().toJson(s.getData()));
                        }
                    } else if (s.getCode() == 100022006) {
                        //服务器返回设备离线
                        Logc.w(
                            device.getMacAddress() + " 大循环离线 onUpdateInView:" + onUpdateInView + " onlineStatus:" +
                                device
                                    .getOnlineStatus());
                        // The OFFLINE status and updateDeviceStatus apply only on the change,
                        // while onDeviceStatus(OFFLINE) is reported on every offline response.
                        if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                            device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                            if (onUpdateInView != null) {
                                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                            }
                        }
                        if (onUpdateInView != null) {
                            onUpdateInView.onDeviceStatus(DeviceStatusEnum.OFFLINE);
                        }
                    } else if (s.getCode() == 100022000) {
                        //没有该设备
                        noThisDeviceError(s.getData() != null ? s.getData().toString() : null);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                if (onUpdateInView != null) {
                    onUpdateInView.updateError(throwable);
                }
                // A missing network counts as offline, and the change is reported only if the
                // device was not already OFFLINE.
                if (throwable instanceof UnknownHostException) {
                    //没有网络直接返回设备为离线
                    if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                        device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                        if (onUpdateInView != null) {
                            onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                        }
                    }
                } else if (throwable instanceof ServerException) {
                    int code = ((ServerException) throwable).getErrCode();
                    String msg = ((ServerException) throwable).getMessage();

                    System.out.println("########## code:" + code + " msg:" + msg);
                }
            }
        });

    }

    /**
     * 没有该设备处理
     */
    private void noThisDeviceError(String errormsg) {
        isPause = true;
        if (onUpdateInView != null) {
            onUpdateInView.onNoThisDeviceError(errormsg);
        }
    }

    /**
     * Records the mode and then wakes the polling thread. The first call starts a wake thread that
     * takes lock, calls notifyAll and waits. Later calls interrupt it, and the interrupt sends it
     * round the loop to call notifyAll again. The wake thread returns only once running is false.
     */
    private void switchMode(boolean isUdp) {
        this.isUdp = isUdp;
        if (wake != null) {
            // 中断阻塞线程
            wake.interrupt();
        } else {
            wake = new Thread(new Runnable() {

                @Override
                public void run() {
                    synchronized (lock) {
                        while (true) {
                            // The notifyAll comes before the running check, so even the final pass
                            // during onDestroy releases a waiting polling thread.
                            lock.notifyAll();
                            Logc.d("#########switchMode# " + ByteUtils.getCurrentTime());
                            if (!running) {
                                return;
                            }
                            try {
                                // Catching the interrupt and looping is how each switchMode call
                                // turns into a new notifyAll.
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, "switchMode-" + ByteUtils.getCurrentTime());
            wake.start();
        }
    }


    /**
     * Reads the config protocol JSON for the device's product id from ProtocolManager. It returns
     * null when there is no device.
     */
    public String getConfigJson() {
        if (device == null) {
            return null;
        }
        String deviceCode = device.getDeviceCode();
        String json = ProtocolManager.getInstance().getConfigJson(device.getProductId());
        Logc.i("get config from local:" + json);
        return json;
    }


    /**
     * The run-data counterpart of getConfigJson, using the same product-id lookup.
     */
    public String getRunJson() {
        if (device == null) {
            return null;
        }
        String deviceCode = device.getDeviceCode();
        String json = ProtocolManager.getInstance().getRunJson(device.getProductId());
        Logc.i("get run from local:" + json);
        return json;
    }

    /**
     * Null until getDeviceConfig's response has been parsed.
     */
    public DeviceConfigBean getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * Apart from datatype 1, every branch here, including the error handler and an empty value,
     * ends in onUdpInit. With datatype 1, isSupportUdp becomes false, UDP setup is skipped, and
     * sends go to the server.
     */
    private void getDeviceConfig(int productId) {
        DeviceApi.getApi().getDeviceConfig(String.valueOf(productId)).subscribe(new Action1<DigitalBean>() {
            @Override
            public void call(DigitalBean digitalBean) {
                if (digitalBean == null || TextUtils.isEmpty(digitalBean.getValue())) {
                    onUdpInit();
                    return;
                }
                String devConfigJson = digitalBean.getValue();
                deviceConfig = GsonUtil.getInstance().toObject(devConfigJson, DeviceConfigBean.class);
                if (deviceConfig != null) {
                    DeviceConfigBean.DevicedataBean devicedata = deviceConfig.getDevicedata();
                    if (devicedata != null) {

                        // Each flag is supported only when its value is 0. For example, configdata
                        // 1 stops config polling and drops LAN config callbacks.
                        isSupportConfigData = devicedata.getConfigdata() == 0;
                        isSupportRunData = devicedata.getRundata() == 0;
                        isSupportErrorData = devicedata.getErrordata() == 0;

                        isSupportUdp = devicedata.getDatatype() != 1;
                        if (!isSupportUdp) {
                            return;
                        }
                    }
                }
                onUdpInit();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onUdpInit();
            }
        });
    }


    /**
     * For product flag 1, fetches the physical model, registers it with PhysicalModelManager and
     * reports only the control protocol. Other products download the protocol list, load it into
     * ProtocolManager, then report the config and run JSON read back from it.
     */
    private void getProtocolData(DeviceBean deviceBean) {


        if (deviceBean == null) {
            return;
        }
        int productId = deviceBean.getProductId();
        // The stored protocol date for this device is sent along with the product id in the list
        // request.
        String lastDate = ProtocolManager.getInstance().getProtocolDate(AppDelegate.getAppContext(), deviceBean);

        if (deviceBean.getProductFlag() == 1) {
            DeviceApi.getApi().getPhysicalModel(deviceBean.getProductId())
                .subscribe(result -> {
                    if (result != null && result.isOK() && result.getData() != null) {
                        PhysicalModelManager.getInstance().registerModel(deviceBean.getProductId(), result.getData());
                        if (devProtocolComplete != null) {
                            devProtocolComplete.onDevConfigProtocolComplete(new Gson().toJson(
                                result.getData()
                                    .getControlProtocol()));
                        }
                    }
                }, Throwable::printStackTrace);

            return;
        }
            DeviceApi.getApi().getProtocolListByProductId(String.valueOf(productId), lastDate, 0)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String devProtocolPackageJson) {
                        // The config and run callbacks fire only after loadFromJson, because
                        // getConfigJson and getRunJson read what it loaded.
                        if (devProtocolPackageJson != null) {
                            ProtocolManager.getInstance()
                                .loadFromJson(AppDelegate.getAppContext(), devProtocolPackageJson);
                            if (devProtocolComplete != null) {
                                devProtocolComplete
                                    .onDevConfigProtocolComplete(getConfigJson());
                                devProtocolComplete.onDevRunProtocolComplete(getRunJson());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                        // A failed download turns off supportUdp for this delegate, so onUdpInit
                        // skips setup and sends use the server.
                        supportUdp = false;

                    }
                });



    }

    /**
     * Called by DeviceStateManager with LAN config data. Data is dropped when config is
     * unsupported or the delegate is paused. With a converter, the raw bytes replace the supplied
     * JSON.
     */
    @Override
    public void onConfigReceive(byte[] data, final String json) {
        if (!isSupportConfigData) {
            return;
        }
        if (isPause) {
            return;
        }
        String temp = json;
        if (dataConver != null) {
            temp = dataConver.toConfigJson(data);
        }
        Logc.d(getClass().getSimpleName(), "onConfigReceive:" + temp);
        if (onUpdateInView != null) {
            onUpdateInView.updateConfig(temp);
        }
    }

    /**
     * Besides forwarding run data, a device still marked OFFLINE triggers one server run poll. A
     * successful poll moves the device to SERVER_ONLINE.
     */
    @Override
    public void onRunReceive(byte[] data, String json) {
        if (!isSupportRunData) {
            return;
        }
        if (isPause) {
            return;
        }
        String temp = json;
        if (dataConver != null) {
            temp = dataConver.toRunJson(data);
        }
        Logc.d(getClass().getSimpleName(), "onRunReceive:" + temp);
        if (onUpdateInView != null) {
            onUpdateInView.updateRun(temp);
        }
        if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
            getRunFromServer();
        }
    }


    /**
     * Forwards LAN fault data to updateWarm, with the same support and pause checks as the other
     * receive callbacks.
     */
    @Override
    public void onErrorReceive(byte[] data, String json) {
        if (!isSupportErrorData) {
            return;
        }
        if (isPause) {
            return;
        }
        String temp = json;
        if (dataConver != null) {
            temp = dataConver.toErrorJson(data);
        }
        Logc.d(getClass().getSimpleName(), "onErrorReceive:" + temp);
        if (onUpdateInView != null) {
            onUpdateInView.updateWarm(temp);
        }
    }

    /**
     * Reacts only to events whose MAC matches this device, ignoring case, and only on a change of
     * mode. Going online reports UDP_ONLINE and parks the polling thread. Going offline resumes
     * server polling. Repeated events in the same state are ignored.
     */
    @Override
    public void onDeviceOnlineListener(final boolean isOnline, String macAddr) {

        if (!TextUtils.isEmpty(macAddr) && device.getMacAddress().equalsIgnoreCase(macAddr)) {

            Logc.e("[" + macAddr + (isOnline ? "] 小循环在线" : "]小循环离线") + "===当前小循环标志:" + isUdp);
            if (isOnline) {
                if (!isUdp) {
                    Logc.i("#### 切换成小循环");
                    if (onUpdateInView != null) {
                        onUpdateInView.onDeviceStatus(DeviceStatusEnum.UDP_ONLINE);
                    }
                    switchMode(true);
                }
            } else {
                if (isUdp) {
                    Logc.i("#### 切换大循环");
                    switchMode(false);
                }
            }
        }
    }

    /**
     * Returns this device's MAC address, or null when no device has been set.
     */
    @Override
    public String getTargetDeviceMacAddress() {
        if (device == null) {
            return null;
        }
        return device.getMacAddress();
    }
}
