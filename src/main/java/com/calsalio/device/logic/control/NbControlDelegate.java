/*
 * Binds a device to the server and to MQTT for a control screen. On create it downloads the
 * product's protocol document, loads it into ProtocolManager, and hands the config and run JSON
 * read back from it to the IDevProtocolComplete callback. It also subscribes to MQTT pushes and
 * forwards config, run, error and online-status messages to the OnUpdateInView listener. On each
 * resume a thread pool polls the config, run and error endpoints, whose answers reach the same
 * listener. Control data goes out through send, which reports back through an ICtrlCallback. The
 * device bean and listener set here are shared by every asynchronous callback, each of which
 * checks them for null.
 */
package com.calsalio.device.logic.control;

import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.bean.DeviceConfigBean;
import com.calsalio.device.logic.bean.DigitalBean;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.device.logic.control.manager.DeviceSendDataStrategy;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.library.mqtt.bean.MqttDataBean;
import com.calsalio.library.mqtt.callback.OnMqttDataListener;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.manager.HeTDevMqttSDK;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 功能:Control 业务逻辑  辅助类
 * 1.从服务器拉取设备协议，解析配置参数 和 运行参数
 * 2.从服务器拉取 配置、运行、故障 数据
 * 3.进行  mqtt订阅
 * 4.发送控制数据
 */
public class NbControlDelegate {
    private final String TAG = NbControlDelegate.class.getSimpleName();

    /**
     * Set only by onCreate and null before it; every server call, send and getter checks it and
     * returns early or fails when it is missing.
     */
    private DeviceBean device = null;
    private IDevProtocolComplete devProtocolComplete;
    private DeviceSendDataStrategy deviceSendDataStrategy;
    private OnUpdateInView onUpdateInView;
    /**
     * Built with three core and three maximum threads. It is created in getDataFromServer and shut
     * down by stopMqtt.
     */
    private ExecutorService singleThreadExecutor;

    /**
     * Stays null until a getDeviceConfig(int) response has been parsed; read through the public
     * getDeviceConfig().
     */
    private DeviceConfigBean deviceConfig;

    /**
     * These flags start true, so all three polls run until a product config response clears them
     * in getDeviceConfig(int).
     */
    private boolean isSupportUdp = true;
    private boolean isSupportConfigData = true;
    private boolean isSupportRunData = true;
    private boolean isSupportErrorData = true;
    private boolean supportUdp = true;

    public NbControlDelegate() {

    }


    //初始化 协议数据，  建立对应的mqtt 订阅连接
    public void onCreate(DeviceBean deviceBean) {
        Logc.d("### NbControlDelegate.onCreate..实例化对象 ");
        if (deviceBean == null)
            return;
        device = deviceBean;
        //1.从服务器拉取最新的协议
        getProtocolData(deviceBean);

        //2.注销
        RxBus.getInstance().register("loginout", new Action1() {
            @Override
            public void call(Object o) {
                stopMqtt();
            }
        }, this.getClass());
        //3.开启 mqtt  订阅
        startMqtt();
    }

    //在control里面  先调用setDevProtocolComplete ，然后再调用onCreate
    public void setDevProtocolComplete(IDevProtocolComplete callback) {
        devProtocolComplete = callback;
    }


    /**
     * Each resume queues one poll task, then reports the cached online status from the bean.
     * Statuses other than SERVER_ONLINE and OFFLINE send no update. With no device, the task still
     * runs but each request returns at once.
     */
    public void onResume() {
        Logc.d(TAG, "### Delegate..onResume ");
        //1.主动向服务器拉取一次数据
        getDataFromServer();
        if (device != null) {
            if (device.getOnlineStatus() == DeviceStatusEnum.SERVER_ONLINE.getStatus()) {
                if (onUpdateInView != null)
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
            } else if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                if (onUpdateInView != null)
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
            }
        }
    }

    /**
     * Only logs; polling and MQTT stay active while paused.
     */
    public void onPause() {
        Logc.d(TAG, "### Delegate..onPause ");
    }

    /**
     * stopMqtt unregisters the device and shuts the poll pool; clearing RxBus afterwards drops the
     * logout listener added in onCreate.
     */
    public void onDestroy() {
        //关闭 mqtt  订阅
        stopMqtt();
        RxBus.getInstance().clear(this.getClass());
    }

    /**
     * 获取设备的 协议文档
     */
    private void getProtocolData(DeviceBean deviceBean) {
        if (deviceBean == null)
            return;
        int productId = deviceBean.getProductId();
        String version = ProtocolManager.getInstance().getProtocolDate(AppDelegate.getAppContext(), deviceBean);
        DeviceApi.getApi().getProtocolListByProductId(String.valueOf(productId), version, 0)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String pro) {
                        if (pro != null) {
                            //加载Json文档
                            ProtocolManager.getInstance().loadFromJson(AppDelegate.getAppContext(), pro);
                            if (devProtocolComplete != null) {
                                //调用给Control Activity
                                devProtocolComplete.onDevConfigProtocolComplete(getConfigJson());
                                devProtocolComplete.onDevRunProtocolComplete(getRunJson());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable != null)
                            throwable.printStackTrace();
                    }
                });
    }

    private void getDataFromServer() {
        if (singleThreadExecutor == null || singleThreadExecutor.isShutdown()) {
            // The pool is created lazily on onResume, again after stopMqtt has shut it down, and
            // reused otherwise. Its queue is unbounded, so every onResume adds one task, and each
            // task starts the config, run and error requests in that order.
            singleThreadExecutor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        // The task only starts the three requests; each answer arrives later through its own
        // subscriber, so the task ends before any response is handled.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The flags are read when the task runs, not when it is queued, so a product
                // config parsed in between already changes which requests start.
                if (isSupportConfigData) {
                    getConfigFromServer();
                }
                if (isSupportRunData)
                    getRunFromServer();
                if (isSupportErrorData)
                    getErrorFromServer();

            }
        };
        singleThreadExecutor.execute(runnable);
    }


    /**
     * Both registrations use the device id, held in a variable named mac, together with the
     * "TYPE_DEVICE_CONTROL" tag. stopMqtt undoes them with the same pair. An empty id skips MQTT
     * entirely.
     */
    private void startMqtt() {
        Logc.d(TAG, "startMqtt");
        if (device != null) {
            String mac = device.getDeviceId();
            if (!TextUtils.isEmpty(mac)) {
                registerRxMsg(mac);
                HetMqttManager.getInstances().registerDevice(mac, "TYPE_DEVICE_CONTROL");
            }
        }
    }

    /**
     * Public because the logout event calls it too. The poll pool is shut only when the device id
     * is non-empty; the next onResume then builds a fresh pool.
     */
    public void stopMqtt() {
        Logc.d(TAG, "stopMqtt");
        if (device != null) {
            String mac = device.getDeviceId();
            if (!TextUtils.isEmpty(mac)) {
                HetMqttManager.getInstances().unRegisterDevice(mac, "TYPE_DEVICE_CONTROL");
                String rxMsgTopic = mac + "TYPE_DEVICE_CONTROL";
                HeTDevMqttSDK.getInstance().unregisterObserver(onDevMqttListener);
                if (singleThreadExecutor != null && !singleThreadExecutor.isShutdown()) {
                    singleThreadExecutor.shutdown();
                }
            }
        }
    }

    /**
     * The topic string is only logged. The observer is registered for every device, so
     * onDevMqttListener does its own device filtering.
     */
    private void registerRxMsg(String mac) {
        String rxMsgTopic = mac + "TYPE_DEVICE_CONTROL";
        Logc.d("mqtt", rxMsgTopic);
        HeTDevMqttSDK.getInstance().registerObserver(onDevMqttListener);
    }

    /**
     * A message is dropped only when both its device id and ours are non-empty and differ ignoring
     * case. For example, ours "AB12" accepts "ab12" and rejects "CD34", and a message with an
     * empty id is always accepted.
     */
    private OnMqttDataListener onDevMqttListener = new OnMqttDataListener() {
        @Override
        public void onMqttReceive(MqttDataBean mqttMsgData) {
            if (mqttMsgData == null) {
                return;
            }
            if (device != null) {
                if (!TextUtils.isEmpty(mqttMsgData.getDeviceId())) {
                    String deviceId = device.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        if (!deviceId.equalsIgnoreCase(mqttMsgData.getDeviceId())) {
                            return;
                        }
                    }
                }
            }
            // The code picks the target: 100 config, 101 run, 102 error data sent to updateWarm,
            // 110 online status, and any other code becomes an error Throwable built from the
            // message's error text.
            int code = mqttMsgData.getCode();
            if (code == 100) {//config
                String config = mqttMsgData.getJsonData();
                Logc.d(TAG + "mqtt config data", config);
                if (onUpdateInView != null)
                    onUpdateInView.updateConfig(config);
            } else if (code == 101) {//run
                String run = mqttMsgData.getJsonData();
                Logc.d(TAG + "mqtt run data", run);
                if (onUpdateInView != null)
                    onUpdateInView.updateRun(run);
            } else if (code == 102) {//error
                String error = mqttMsgData.getJsonData();
                Logc.d(TAG + "mqtt error data", error);
                if (onUpdateInView != null)
                    onUpdateInView.updateWarm(error);
            } else if (code == 110)//online status push
            {
                String jsonData = mqttMsgData.getJsonData();
                // Matched as plain substrings, so the payload must contain exactly
                // "onlineStatus=1" or "onlineStatus=2"; any other content leaves the status
                // unchanged.
                if (jsonData.contains("onlineStatus=1")) {
                    if (onUpdateInView != null)
                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                } else if (jsonData.contains("onlineStatus=2")) {
                    if (onUpdateInView != null)
                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                }
            } else//error msg response
            {
                if (onUpdateInView != null)
                    onUpdateInView.updateError(new Throwable(mqttMsgData.getErrMsg()));
            }
        }
    };

    /**
     * Code 0 forwards the data re-serialised to JSON to updateWarm, without the null-data check
     * the config poll makes. Code 100022000 goes to noThisDeviceError, other codes are ignored,
     * and failures are only logged.
     */
    public void getErrorFromServer() {
        if (device == null)
            return;
        DeviceApi.getApi().getErrorData(device.getDeviceId())
                .subscribe(new Action1<ApiResult<Object>>() {
                    @Override
                    public void call(ApiResult<Object> data) {
                        if (data != null) {
                            if (data.getCode() == 0) {
                                if (onUpdateInView != null)
                                    onUpdateInView.updateWarm(GsonUtil.getInstance().toJson(data.getData()));
                            } else if (data.getCode() == 100022000) {
                                noThisDeviceError(data.getData() != null ? data.getData().toString() : null);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logc.d(TAG, throwable.toString());
                    }
                });
    }

    /**
     * A missing device or map is reported through callback.onFailed, so the callback must be
     * non-null here. The map is turned into JSON and passed to the String overload; both are
     * synchronized on this instance, and the nested call re-enters the same lock.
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
     * Describe 发送数据
     *
     * @param json     需要发送数据内容
     * @param callback 回调接口
     */
    public synchronized void send(String json, final ICtrlCallback callback) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (TextUtils.isEmpty(json)) {
            callback.onFailed(new Exception("json is null."));
            return;
        }
        Logc.i("大循环发送数据");
        //send json....
        PacketDataBean packetDataBean = new PacketDataBean();
        packetDataBean.setJson(json);
        if (device != null) {
            // The casts keep only the low bits: a subtype id of 300 becomes (byte) 44, and type
            // ids above 32767 wrap to negative shorts.
            packetDataBean.setDeviceType((short) device.getDeviceTypeId());
            packetDataBean.setDeviceSubType((byte) device.getDeviceSubtypeId());
            packetDataBean.setDeviceMac(device.getMacAddress());
        }

        // ProtocolManager may rewrite the JSON from the packet; an empty result falls back to the
        // caller's JSON unchanged.
        String pJson = ProtocolManager.getInstance().calcUpdateFlag(packetDataBean);
        if (TextUtils.isEmpty(pJson)) {
            pJson = json;
        }
        // The device id, the fixed "4" argument and the final JSON go to the server; success
        // depends only on the returned code.
        DeviceApi.getApi().setOfflineConfig(device.getDeviceId(), "4", pJson)
                .subscribe(new Action1<ApiResult<String>>() {
                    @Override
                    public void call(ApiResult<String> rResult) {
                        if (rResult == null) {
                            return;
                        }
                        if (callback != null) {
                            if (rResult.getCode() == 0) {
                                callback.onSucess();
                            } else {
                                callback.onFailed(new Exception(rResult.getMsg()));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logc.e("大循环发送数据 失败", throwable.toString());
                        if (callback != null) {
                            callback.onFailed(throwable);
                        }
                    }
                });

    }

    /**
     * Every update path checks this listener for null, so anything arriving before it is set is
     * dropped, not queued.
     */
    public void setOnUpdateInView(OnUpdateInView inView) {
        onUpdateInView = inView;
    }

    /**
     * Code 0 with non-null data goes to updateConfig. Code 0 with null data matches neither branch
     * and is silently ignored. Code 100022000 goes to noThisDeviceError.
     */
    public void getConfigFromServer() {
        if (device == null)
            return;
        DeviceApi.getApi().getConfig(device.getDeviceId())
                .subscribe(new Action1<ApiResult<Object>>() {
                    @Override
                    public void call(ApiResult<Object> data) {
                        if (data != null) {
                            if (data.getCode() == 0 && data.getData() != null) {
                                if (onUpdateInView != null)
                                    onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(data.getData()));
                            } else if (data.getCode() == 100022000) {
                                noThisDeviceError(data.getData() != null ? data.getData().toString() : null);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logc.d(TAG, throwable.toString());
                    }
                });
    }

    /**
     * Code 100022006 marks the bean OFFLINE and tells the view only on the transition, so repeated
     * polls report it once, and the next onResume reads this new status. Code 100022000 goes to
     * noThisDeviceError.
     */
    public void getRunFromServer() {
        if (device == null)
            return;
        DeviceApi.getApi().getRun(device.getDeviceId())
                .subscribe(new Action1<ApiResult<Object>>() {
                    @Override
                    public void call(ApiResult<Object> data) {
                        if (data != null) {
                            if (data.getCode() == 0) {
                                if (onUpdateInView != null && data.getData() != null)
                                    onUpdateInView.updateRun(GsonUtil.getInstance().toJson(data.getData()));
                            } else if (data.getCode() == 100022006) {
                                Logc.w(device.getMacAddress() + " 大循环离线 onUpdateInView:" + onUpdateInView + " onlineStatus:" + device.getOnlineStatus());
                                if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                                    device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                                    if (onUpdateInView != null) {
                                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                                    }
                                }
                            } else if (data.getCode() == 100022000) {
                                noThisDeviceError(data.getData() != null ? data.getData().toString() : null);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Every failure reaches updateError. An UnknownHostException also flips
                        // the bean to OFFLINE with the same transition-only update, while a
                        // ServerException is just logged with its code and message.
                        throwable.printStackTrace();
                        if (null != onUpdateInView) {
                            onUpdateInView.updateError(throwable);
                        }
                        if (throwable instanceof UnknownHostException) {
                            if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                                device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                                if (onUpdateInView != null)
                                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                            }
                        } else if (throwable instanceof ServerException) {
                            int error_code = ((ServerException) throwable).getErrCode();
                            String error_msg = ((ServerException) throwable).getMessage();
                            Logc.d(TAG, "########## code:" + error_code + " msg:" + error_msg);

                        }
                    }
                });
    }

    /**
     * Returns null without a device, otherwise whatever ProtocolManager holds for the product id,
     * which may be empty before the protocol document has loaded.
     */
    public String getConfigJson() {
        if (device == null)
            return null;
        //1.获取设备的编码（设备唯一标识）
        String deviceCode = device.getDeviceCode();
        //2.获取设备的配置Json
        String configJson = ProtocolManager.getInstance().getConfigJson(device.getProductId());
        if (TextUtils.isEmpty(configJson)) {

        }
        return configJson;
    }

    /**
     * Same lookup as getConfigJson, but for the run section of the loaded protocol.
     */
    public String getRunJson() {
        if (device == null)
            return null;
        //1.获取设备的编码（设备唯一标识）
        String deviceCode = device.getDeviceCode();
        //2.获取设备的运行Json
        String runJson = ProtocolManager.getInstance().getRunJson(device.getProductId());
        return runJson;
    }

    public DeviceConfigBean getDeviceConfig() {
        return deviceConfig;
    }


    /**
     * The value of the DigitalBean is parsed into DeviceConfigBean. A field value of 0 means
     * supported: configdata 1 stops the config poll, and datatype 1 clears isSupportUdp while any
     * other datatype sets it. An empty value, a null parse or a missing devicedata keeps the
     * earlier flags, and errors are ignored.
     */
    private void getDeviceConfig(int productId) {
        DeviceApi.getApi().getDeviceConfig(String.valueOf(productId))
                .subscribe(new Action1<DigitalBean>() {
                    @Override
                    public void call(DigitalBean digitalBean) {
                        if (digitalBean == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(digitalBean.getValue())) {
                            String json = digitalBean.getValue();
                            deviceConfig = GsonUtil.getInstance().toObject(json, DeviceConfigBean.class);
                            if (deviceConfig != null) {
                                DeviceConfigBean.DevicedataBean devicedata = deviceConfig.getDevicedata();
                                if (devicedata != null) {
                                    isSupportConfigData = devicedata.getConfigdata() == 0;
                                    isSupportRunData = devicedata.getRundata() == 0;
                                    isSupportErrorData = devicedata.getErrordata() == 0;
                                    isSupportUdp = devicedata.getDatatype() != 1;
                                    if (!isSupportUdp) {
                                    }
                                }
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Passes the server's data text, which may be null, to the view so it can show its own dialog;
     * with no listener the error is dropped.
     */
    private void noThisDeviceError(String errormsg) {
        //  request device error custom alertDialog
        if (null != onUpdateInView) {
            onUpdateInView.onNoThisDeviceError(errormsg);
        }
    }
}
