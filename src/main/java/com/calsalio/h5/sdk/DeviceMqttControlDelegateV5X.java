/*
 * Connects one device's control screen to cloud data. It listens for MQTT pushes, polls the server
 * for run data and sends control JSON through the server API, and it reports all of these to an
 * OnUpdateInView listener. Callers are expected to call onCreate, then onResume and onPause, and
 * finally onDestroy; onCreate registers the MQTT listener and onDestroy removes it. Outgoing
 * commands go from the public send overloads into DeviceSendDataStrategy, come back through
 * filterData to the private send, and end in a setConfigNew call whose result reaches the caller's
 * ICtrlCallback. These paths share the isPause flag, the cached online status in the device bean
 * and the worker pool.
 */
package com.calsalio.h5.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.device.logic.control.bean.SendPacketData;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDataConver;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.ISendDataStrategyCb;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.device.logic.control.manager.DeviceSendDataStrategy;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.device.logic.control.manager.ob.IDeviceObserver;
import com.calsalio.library.mqtt.bean.MqttDataBean;
import com.calsalio.library.mqtt.callback.OnMqttDataListener;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.manager.HeTDevMqttSDK;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * As an IDeviceObserver it also receives config, run and error callbacks, and it drops them while
 * isPause is set.
 */
public class DeviceMqttControlDelegateV5X implements IDeviceObserver {

    private final String TAG = DeviceMqttControlDelegateV5X.class.getSimpleName();
    private DeviceBean device = null;
    /**
     * Set by onPause and noThisDeviceError, and cleared only by checkDeviceStatus, which onResume
     * calls. While true, the three observer receive methods return early, but MQTT pushes are
     * still delivered.
     */
    private boolean isPause = false;
    /**
     * Milliseconds the update-view flag stays on after a send made with isDeleyUpdateView; see
     * postUpdateViewDelay.
     */
    private int intervalUpdateViewDelay = 5000;
    private OnUpdateInView onUpdateInView;
    /**
     * Built lazily in getDataFromServer with three core and three maximum threads over an
     * unbounded LinkedBlockingQueue.
     */
    private ExecutorService singleThreadExecutor;
    /**
     * Main-thread handler, used only to schedule updateViewFlagRunnable.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());

    /**
     * Both flags start true and no shown code changes them. isSupportRunData gates the polling
     * task in getDataFromServer, and isSupportConfigData gates all three observer callbacks.
     */
    private boolean isSupportConfigData = true;
    private boolean isSupportRunData = true;

    public DeviceMqttControlDelegateV5X() {
    }

    /**
     * Only stores the device; MQTT registration still needs onCreate.
     */
    public DeviceMqttControlDelegateV5X(DeviceBean nDevice) {
        this();
        this.device = nDevice;
    }

    public void onCreate(DeviceBean nDevice, IDataConver idc) {
        // The instance joins the static set before the null and MAC checks, so it is tracked even
        // when onCreate returns early; onDestroy removes it.
        delegateSets.add(this);
        Logc.d("### DeviceMqttControlDelegatee.onCreate..实例化对象 " + this + " delegateSets:" + delegateSets.toString());
        if (nDevice == null) return;
        this.device = nDevice;
        // With no MAC address the device is kept, but no MQTT listener is registered and the
        // strategy built by the field initializer stays in use.
        if (TextUtils.isEmpty(nDevice.getMacAddress())) return;
        // Replaces the strategy from the field initializer with a new one bound to the same
        // callback.
        deviceSendDataStrategy = new DeviceSendDataStrategy(iSendDataStrategyCb);
        startMqtt();
    }

    public void onResume() {
        Logc.d(TAG, "### Delegate..onResume ");
        // Clears isPause and queues a server poll first. The poll finishes asynchronously, so the
        // status reported below comes from the cached device bean and may be corrected later by
        // getRunFromServer.
        checkDeviceStatus();
        if (null != device) {
            // Only these two statuses are reported; any other cached value leaves the view's
            // status unchanged.
            if (device.getOnlineStatus() == DeviceStatusEnum.SERVER_ONLINE.getStatus()) {
                if (null != onUpdateInView) {
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                }
            } else if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                if (null != onUpdateInView) {
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                }
            }
        }
    }

    public void onPause() {
        Logc.d(TAG, "### Delegate..onPause " + this + " isPause:" + isPause);
        // Only pauses the observer callbacks; the MQTT registration stays active until onDestroy.
        isPause = true;
    }

    public void onDestroy() {
        delegateSets.remove(this);
        Logc.d(TAG, "### DeviceMqttControlDelegate.onDestroy..实例化对象 " + this + " delegateSets:" + delegateSets.toString());
        // stopMqtt acts only when the device has a non-empty id, but the RxBus clear runs
        // regardless.
        stopMqtt();
        RxBus.getInstance().clear(getClass());
    }

    public void setOnUpdateInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
    }

    /**
     * Forwards the flag to the view. Sends with isDeleyUpdateView switch it on, and
     * updateViewFlagRunnable switches it off after intervalUpdateViewDelay.
     */
    private void setUpdateViewStatus(boolean on) {
        if (null != onUpdateInView) {
            onUpdateInView.setUpdateViewStatus(on);
        }
    }

    private void startMqtt() {
        Logc.d(TAG, "startMqtt");
        if (null != device) {
            String deviceId = device.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                // Pairs with unRegisterDevice and unregisterObserver in stopMqtt, which use the
                // same id and type string.
                registerMqttMessage(deviceId);
                HetMqttManager.getInstances().registerDevice(deviceId, "TYPE_DEVICE_CONTROL");
            }
        }
    }

    /**
     * The executor is shut down but the field keeps it; a later getDataFromServer call on this
     * instance builds a new pool.
     */
    public void stopMqtt() {
        Logc.d(TAG, "stopMqtt");
        if (null != device) {
            String deviceId = device.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                HetMqttManager.getInstances().unRegisterDevice(deviceId, "TYPE_DEVICE_CONTROL");
                HeTDevMqttSDK.getInstance().unregisterObserver(onDevMqttListener);
                if (null != singleThreadExecutor && !singleThreadExecutor.isShutdown()) {
                    singleThreadExecutor.shutdown();
                }
            }
        }
    }

    private void checkDeviceStatus() {
        isPause = false;
        if (null != device) {
            String deviceId = device.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                getDataFromServer();
            }
        }
    }

    private void registerMqttMessage(String deviceId) {
        // The topic string is only logged. The registered listener is shared, and onMqttReceive
        // does the per-device filtering.
        String rxMsgTopic = deviceId + "TYPE_DEVICE_CONTROL";
        Logc.i("mqtt", rxMsgTopic);
        HeTDevMqttSDK.getInstance().registerObserver(onDevMqttListener);
    }

    private OnMqttDataListener onDevMqttListener = new OnMqttDataListener() {
        @Override
        public void onMqttReceive(MqttDataBean mqttMsgData) {
            if (mqttMsgData == null) {
                return;
            }
            // A message is dropped only when both device ids are non-empty and differ ignoring
            // case; a message without an id, or a delegate without a device, lets it through.
            // Example: device AB12 accepts message ab12 and drops CD34.
            if (null != device && !TextUtils.isEmpty(mqttMsgData.getDeviceId())) {
                String deviceId = device.getDeviceId();
                if (!TextUtils.isEmpty(deviceId) && !deviceId.equalsIgnoreCase(mqttMsgData.getDeviceId())) {
                    return;
                }
            }
            Logc.i("mqtt.recv:" + mqttMsgData.toString());
            int code = mqttMsgData.getCode();
            // Codes 100, 101 and 102 route to updateConfig, updateRun and updateWarm. Code 110 is
            // a status change, and any other code becomes an error built from errMsg.
            if (code == 100) {
                String jsonData = mqttMsgData.getJsonData();
                Logc.d(TAG + " mqtt config data:" + mqttMsgData.toString());
                if (null != onUpdateInView) {
                    onUpdateInView.updateConfig(jsonData);
                }
            } else if (code == 101) {
                String jsonData = mqttMsgData.getJsonData();
                Logc.d(TAG + " mqtt run data:" + mqttMsgData.toString());
                if (null != onUpdateInView) {
                    onUpdateInView.updateRun(jsonData);
                }
            } else if (code == 102) {
                String jsonData = mqttMsgData.getJsonData();
                Logc.d(TAG + " mqtt error data:" + mqttMsgData.toString());
                if (null != onUpdateInView) {
                    onUpdateInView.updateWarm(jsonData);
                }
            } else if (code == 110) {
                // online status change
                String jsonData = mqttMsgData.getJsonData();
                // Matched as substrings of the raw payload: onlineStatus=1 reports online,
                // onlineStatus=2 reports offline, and anything else is ignored. The cached device
                // status is not updated here.
                if (jsonData.contains("onlineStatus=1")) {
                    if (null != onUpdateInView) {
                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                    }
                } else if(jsonData.contains("onlineStatus=2")){
                    if (null != onUpdateInView) {
                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                    }
                }
            } else {
                if(null != onUpdateInView){
                    onUpdateInView.updateError(new Throwable(mqttMsgData.getErrMsg()));
                }
            }
        }
    };


    /**
     * Receives packets given to DeviceSendDataStrategy.addFilter and forwards each to the private
     * send, which makes the network call.
     */
    ISendDataStrategyCb iSendDataStrategyCb = new ISendDataStrategyCb<SendPacketData>() {
        @Override
        public void filterData(SendPacketData data) {
            send(data);
        }
    };

    /**
     * Declared after iSendDataStrategyCb because instance initializers run in source order; placed
     * above it, the strategy would be built with a null callback.
     */
    private DeviceSendDataStrategy deviceSendDataStrategy = new DeviceSendDataStrategy(iSendDataStrategyCb);

    /**
     * Posted by postUpdateViewDelay; it closes the update-view window.
     */
    private Runnable updateViewFlagRunnable = new Runnable() {
        @Override
        public void run() {
            setUpdateViewStatus(false);
        }
    };

    private void getDataFromServer() {
        if(singleThreadExecutor == null || singleThreadExecutor.isShutdown()) {
            singleThreadExecutor = new ThreadPoolExecutor(3, 3, 0L,TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        Runnable dataRunnable = new Runnable() {
            @Override
            public void run() {
                 if(isSupportRunData){
                     getRunFromServer();
                 }
            }
        };
        // Each call queues one more task, so with three threads up to three polls can run at once
        // when onResume is called repeatedly.
        singleThreadExecutor.execute(dataRunnable);
    }


    /**
     * Serializes the map with GsonUtil and sends it without the delayed view update. Here and in
     * the other public overloads the callback must be non-null, because failures call it directly.
     */
    public synchronized void send(Map map, final ICtrlCallback callback) {
        if (null == device) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (null == map) {
            callback.onFailed(new Exception("map is null."));
            return;
        }
        String json = GsonUtil.getInstance().toJson(map);
        send(json, callback);
    }

    public synchronized void send(String json, ICtrlCallback callback) {
        send(json, callback, false);
    }

    public synchronized void send(String json, int type, ICtrlCallback callback) {
        send(json, type, callback, false);
    }

    /**
     * Validates the input, optionally opens the update-view window, then queues the packet; the
     * actual send happens later through filterData.
     */
    public synchronized void send(String json, ICtrlCallback callback, boolean isDeleyUpdateView) {
        if (null == device) {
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
        if (null != deviceSendDataStrategy) {
            deviceSendDataStrategy.addFilter(new SendPacketData(json, callback));
        }
    }

    /**
     * Same as the three-argument JSON overload, but tags the packet with setType(type).
     */
    public synchronized void send(String json, int type, ICtrlCallback callback, boolean isDeleyUpdateView) {
        if (null == device) {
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
        if (null != deviceSendDataStrategy) {
            deviceSendDataStrategy.addFilter(new SendPacketData(json, callback).setType(type));
        }
    }

    /**
     * Builds the packet from the type and bytes with no JSON, and skips the JSON check that the
     * other overloads make.
     */
    public synchronized void send(int type, byte[] data, ICtrlCallback callback, boolean isDeleyUpdateView) {
        if (null == device) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (isDeleyUpdateView) {
            setUpdateViewStatus(true);
            postUpdateViewDelay();
        }
        if (null != deviceSendDataStrategy) {
            deviceSendDataStrategy.addFilter(new SendPacketData(null, callback).setType(type).setData(data));
        }
    }

    /**
     * Reached only through filterData. Unlike the public overloads, it tolerates a null callback.
     */
    private void send(final SendPacketData packetData) {
        if (null == packetData) {
            return;
        }
        String json = packetData.getJson();
        final ICtrlCallback callback = packetData.getCallback();
        if (null == device) {
            if (null != callback) {
                callback.onFailed(new Exception("device is null."));
            }
            return;
        }
        if (TextUtils.isEmpty(json)) {
            if (null != callback) {
                callback.onFailed(new Exception("json is null."));
            }
            return;
        }

        Logc.i("大循环发送数据");
        PacketDataBean packetDataBean = new PacketDataBean();
        packetDataBean.setJson(json);
        if (null != device) {
            // The type is narrowed to short and the subtype to byte, so out-of-range values wrap;
            // for example, subtype 300 becomes 44.
            packetDataBean.setDeviceType((short) device.getDeviceTypeId());
            packetDataBean.setDeviceSubType((byte) device.getDeviceSubtypeId());
            String macAddress = device.getMacAddress();
            packetDataBean.setDeviceMac(macAddress);
        }

        // If calcUpdateFlag returns an empty or null string, the caller's JSON is sent unchanged;
        // otherwise its result replaces that JSON.
        String pJson = ProtocolManager.getInstance().calcUpdateFlag(packetDataBean);
        json = TextUtils.isEmpty(pJson) ? json : pJson;

        DeviceApi.getApi().setConfigNew(device.getDeviceId(), "4", json).subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> s) {
                // A null result calls back neither success nor failure; a result code of 0 counts
                // as success.
                if (s != null) {
                    if (null != callback) {
                        if (s.getCode() == 0) {
                            Logc.i("大循环发送数据 成功");
                            callback.onSucess();
                        } else {
                            Logc.e("大循环发送数据 失败");
                            String msg = s.getMsg();
                            try {
                                // The failure message becomes the whole result serialized as JSON,
                                // and it falls back to getMsg only if Gson throws.
                                msg = new Gson().toJson(s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callback.onFailed(new Exception(msg));
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors raised by the request itself go to the callback unchanged.
                Logc.e("大循环发送数据 失败", throwable.toString());
                if (null != callback) {
                    callback.onFailed(throwable);
                }
            }
        });
    }

    private void postUpdateViewDelay() {
        // Removing the pending runnable first means each delayed send restarts the window. With
        // the 5000 ms delay, sends at 0 s and 3 s switch the flag off at 8 s, not 5 s.
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        mDelivery.postDelayed(updateViewFlagRunnable, intervalUpdateViewDelay);
    }

    /**
     * Runs on the pool from getDataFromServer, and is also called directly from onRunReceive while
     * the device is cached as offline.
     */
    public void getRunFromServer() {
        if (null == device) return;
        DeviceApi.getApi().getRunNew(device.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> s) {
                // Code 0 triggers both a device-info lookup and a config update, 100022006 marks
                // the device offline, 100022000 goes to noThisDeviceError, and other codes are
                // ignored.
                if (s != null) {
                    if (s.getCode() == 0) {
                        //获取运行数据成功，发送设备在线状态的更新
                        BindHttpApi.getInstance().getDeviceInfoByDeviceId(device.getDeviceId())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    if (result != null && result.isOk() && result.getData() != null) {
                                       // Delivered on the main thread, and only a change from the
                                       // cached status is reported: 1 maps to SERVER_ONLINE and
                                       // any other value to OFFLINE. Example: cached 2 and server
                                       // 1, so the bean becomes 1 and SERVER_ONLINE is sent.
                                       if(device.getOnlineStatus() != result.getData().getOnlineStatus()){
                                           device.setOnlineStatus(result.getData().getOnlineStatus());
                                           if(onUpdateInView!=null){
                                               onUpdateInView.updateDeviceStatus(device.getOnlineStatus() == 1 ?
                                                       DeviceStatusEnum.SERVER_ONLINE
                                                       :DeviceStatusEnum.OFFLINE);
                                           }
                                       }
                                    }
                                }, Throwable::printStackTrace);

                        if (null != onUpdateInView && s.getData() != null) {
                            // The data is cast to a list of Gson maps, and the first entry whose
                            // tslType is properties supplies its data value. If no entry matches,
                            // mapParent stays null and is still serialized and passed to
                            // updateConfig.
                            ArrayList<LinkedTreeMap> dataList = (ArrayList<LinkedTreeMap>) s.getData();
                            Object mapParent = null;
                            if(dataList!=null){
                                for (int i = 0; i <dataList.size() ; i++) {
                                    LinkedTreeMap map = dataList.get(i);
                                    if(map!=null&& "properties".equals(map.get("tslType"))){
                                        mapParent = map.get("data");
                                        break;
                                    }
                                }
                            }
                            onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(mapParent));
                        }
                    } else if (s.getCode() == 100022006) {
                        Logc.w(device.getMacAddress() + " 大循环离线 onUpdateInView:" + onUpdateInView + " onlineStatus:" + device.getOnlineStatus());
                        // Overwriting the cached status makes the next onResume report OFFLINE as
                        // well.
                        device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                        if (null != onUpdateInView) {
                            onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                        }
                    } else if (s.getCode() == 100022000) {
                        noThisDeviceError(s.getData() != null ? s.getData().toString() : null);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                // Every failure is reported to the view first. Only UnknownHostException also
                // marks the device offline, and ServerException is just logged.
                if (null != onUpdateInView) {
                    onUpdateInView.updateError(throwable);
                }
                if (throwable instanceof UnknownHostException) {
                    device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                    if (null != onUpdateInView) {
                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                    }
                } else if (throwable instanceof ServerException) {
                    ServerException exception = ((ServerException) throwable);
                    int code = exception.getErrCode();
                    String msg = exception.getMessage();
                    Logc.d(TAG, "########## code:" + code + " msg:" + msg);
                }
            }
        });
    }

    private void noThisDeviceError(String errormsg) {
        // Pausing makes the observer callbacks ignore data until onResume calls checkDeviceStatus.
        isPause = true;
        if (null != onUpdateInView) {
            onUpdateInView.onNoThisDeviceError(errormsg);
        }
    }

    /**
     * Static set of live delegates: added in onCreate, removed in onDestroy, and otherwise only
     * logged.
     */
    private static Set<DeviceMqttControlDelegateV5X> delegateSets = new HashSet<>();


    public void setDevProtocolComplete(IDevProtocolComplete devProtocolComplete) {
    }


    @Override
    public void onConfigReceive(byte[] data, String json) {
        // Dropped while paused or when config data is unsupported.
        if (!isSupportConfigData) return;
        if (isPause) return;
        String value = json;
        Logc.d(this.getClass().getSimpleName(), "onConfigReceive:" + value);
        if (null != onUpdateInView) {
            onUpdateInView.updateConfig(value);
        }
    }


    @Override
    public void onRunReceive(byte[] data, String json) {
        if (!isSupportConfigData) return;
        if (isPause) return;
        String value = json;
        Logc.d(this.getClass().getSimpleName(), "onRunReceive:" + value);
        if (null != onUpdateInView) {
            onUpdateInView.updateRun(value);
        }
        // A run report that arrives while the device is cached as offline calls getRunFromServer
        // directly, not through the pool, so a successful poll can restore the online status.
        if(device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()){
            getRunFromServer();
        }
    }



    @Override
    public void onErrorReceive(byte[] data, String json) {
        if (!isSupportConfigData) return;
        if (isPause) return;
        String value = json;
        Logc.d(this.getClass().getSimpleName(), "onErrorReceive:" + value);
        if (null != onUpdateInView) {
            onUpdateInView.updateWarm(value);
        }
    }


    @Override
    public void onDeviceOnlineListener(boolean isOnline, String macAddr) {
    }

    @Override
    public String getTargetDeviceMacAddress() {
        // Returns null when no device is set.
        if (null == device) return null;
        return device.getMacAddress();
    }

}
