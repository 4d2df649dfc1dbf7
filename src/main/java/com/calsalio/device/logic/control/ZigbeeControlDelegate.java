/*
 * Binds one device to its remote control channels. On creation it fetches the device's protocol
 * description and starts listening for MQTT pushes, then forwards config, run, status and error
 * data to an OnUpdateInView listener. The device's product flag picks the path: flag 1 uses the
 * physical-model and "New" API calls, and any other value uses the protocol-list and plain
 * config/run calls. onResume queues a pull of config and run data on a pool that stopMqtt shuts
 * down and the next onResume rebuilds. Commands go out through send, which stamps update flags
 * through ProtocolManager before posting. The device, the listener and the support flags are
 * shared by the MQTT listener, the pool tasks and the HTTP callbacks.
 */
package com.calsalio.device.logic.control;

import android.text.TextUtils;

import cn.tortanex.sdk.blev5x.PhysicalModelManager;

import com.google.gson.Gson;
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

import rx.Observable;
import rx.functions.Action1;

public class ZigbeeControlDelegate {
    private   final String TAG = ZigbeeControlDelegate.class.getSimpleName();
    private   DeviceSendDataStrategy deviceSendDataStrategy;
    private   OnUpdateInView onUpdateInView;
    /**
     * Null until onCreate receives a non-null bean; every fetch, send and config/run lookup checks
     * it first and does nothing, returns null or fails while it is still null.
     */
    private   DeviceBean device=null;
    private   ExecutorService singleThreadExecutor;
    private   boolean isSupportUdp = true;
    /**
     * These flags decide which pulls the task queued by getDataFromServer makes; both start true
     * and are only rewritten by the private getDeviceConfig(int) from the product's device
     * configuration.
     */
    private   boolean isSupportConfigData = true;
    private   boolean isSupportRunData = true;
    private   boolean isSupportErrorData = true;
    private   boolean supportUdp=true;
    /**
     * Parsed device configuration, null until getDeviceConfig(int) succeeds; getDeviceConfig()
     * returns it as is.
     */
    private   DeviceConfigBean deviceConfig;
    private   IDevProtocolComplete devProtocolComplete;

    /**
     * Set the listeners before calling this, because the protocol request and MQTT registration
     * start here and their callbacks read devProtocolComplete and onUpdateInView only when a
     * result arrives.
     */
    public void onCreate(DeviceBean nDevice) {
        Logc.d("### " + TAG + ".onCreate..实例化对象 ");
        // A null bean leaves the delegate idle with device still unset: no protocol fetch, no
        // logout hook and no MQTT registration, so later send calls fail with "device is null."
        if(nDevice==null)return;
        this.device=  nDevice;
        getProtocolData(device);
        // On the "loginout" bus event MQTT listening and the pull pool are stopped; the
        // registration is keyed by this class, the same key onDestroy clears.
        RxBus.getInstance().register("loginout", new Action1<Object>() {
            @Override
            public void call(Object s) {
                stopMqtt();
            }
        }, getClass());
        startMqtt();
    }



    public void setDevProtocolComplete(IDevProtocolComplete devProtocolComplete) {
        this.devProtocolComplete = devProtocolComplete;
    }

    /**
     * 根据服务器版本 获取protocol数据包
     *
     * @param deviceBean
     */
    private void getProtocolData(DeviceBean deviceBean) {
        if (deviceBean == null) return;
        int productId = deviceBean.getProductId();
        // The locally held protocol version for this device, sent to the server with the product
        // id on the non-flag-1 path.
        String protocolDate = ProtocolManager.getInstance().getProtocolDate(AppDelegate.getAppContext(), deviceBean);
        // Flag-1 products get a physical model instead of a protocol list; it is registered with
        // PhysicalModelManager under the product id, and only its control protocol, serialized to
        // JSON, is reported as config, with no run-protocol callback on this path.
        if (deviceBean.getProductFlag() == 1) {
            DeviceApi.getApi().getPhysicalModel(deviceBean.getProductId())
                    .subscribe(result -> {
                        if (result != null && result.isOK() && result.getData() != null) {
                            PhysicalModelManager.getInstance().registerModel(deviceBean.getProductId(), result.getData());
                            if (devProtocolComplete != null) {
                                devProtocolComplete.onDevConfigProtocolComplete(new Gson().toJson(result.getData().getControlProtocol()));
                            }
                        }
                    }, Throwable::printStackTrace);
        } else {
// 2. 根据版本号 获取协议内容
            DeviceApi.getApi().getProtocolListByProductId(String.valueOf(productId), protocolDate,0)
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            // A null body is ignored, so no protocol callback fires for it.
                            if (s != null) {
                                /** 1. 加载protocol资源文件中 */
                                ProtocolManager.getInstance().loadFromJson(AppDelegate.getAppContext(), s);

                            /* 2. 获取到配置和运行json */
                                if (devProtocolComplete != null) {
                                    devProtocolComplete.onDevConfigProtocolComplete(getConfigJson());
                                    devProtocolComplete.onDevRunProtocolComplete(getRunJson());
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (throwable != null) throwable.printStackTrace();
                        }
                    });
        }
    }

    public void onResume(){
        Logc.d(TAG, "### Delegate..onResume ");
        // Because stopMqtt shuts the pool down, this call also rebuilds it when the delegate
        // resumes after a logout-triggered stop.
        getDataFromServer();
    }

    public void onPause(){
        Logc.d(TAG, "### Delegate..onPause ");
    }


    public void onDestroy(){
        stopMqtt();
        RxBus.getInstance().clear(getClass());
    }

    private void getDataFromServer() {


        if (singleThreadExecutor == null || singleThreadExecutor.isShutdown()) {
            // Created when missing or shut down, and reused otherwise; every onResume queues one
            // more task. At most three tasks run at once and the rest wait in the unbounded queue.
            singleThreadExecutor = new ThreadPoolExecutor(3, // core size
                    3, // max size
                    0, // idle timeout
                    TimeUnit.MILLISECONDS, // timeout units
                    new LinkedBlockingQueue<Runnable>() // work queue
            );
        }

        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                // The flags are read when the task runs, not when it is queued, so a device
                // configuration parsed in between already applies.
                if (isSupportConfigData) {
                    getConfigFromServer();
                }
                if (isSupportRunData) {
                    getRunFromServer();
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * 开始mqtt消息监听，接收mqtt消息回调
     */
    private void startMqtt() {
        Logc.d(TAG,"startMqtt "+device);
        if (device != null) {
            String deviceId = device.getDeviceId();
            Logc.d(TAG,"startMqtt deviceId:"+deviceId);
            // Nothing is registered for an empty device id, and stopMqtt applies the same check,
            // so a device without an id never reaches the MQTT manager.
            if (!TextUtils.isEmpty(deviceId)) {
                registerRxMsg(deviceId);
                HetMqttManager.getInstances().registerDevice(deviceId, "TYPE_DEVICE_CONTROL");
            }
        }
    }


    /**
     * 停止mqtt消息监听
     */
    public void stopMqtt() {
        Logc.d(TAG, "stopMqtt");
        if (device != null) {
            String deviceId = device.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                // Unsubscribes the device and removes the shared observer; the pool is shut down
                // only inside this branch, so a device with an empty id keeps its pool.
                HetMqttManager.getInstances().unRegisterDevice(deviceId, "TYPE_DEVICE_CONTROL");
                String rxMsgTopic = deviceId+"TYPE_DEVICE_CONTROL";
                HeTDevMqttSDK.getInstance().unregisterObserver(onDevMqttListener);
                if (singleThreadExecutor != null) {
                    if (!singleThreadExecutor.isShutdown()) {
                        // shutdown refuses new tasks but lets running and queued pulls finish; the
                        // next getDataFromServer sees isShutdown and builds a new pool.
                        singleThreadExecutor.shutdown();
                    }

                }
            }
        }


    }

    private void registerRxMsg(String deviceId){
        String rxMsgTopic = deviceId+"TYPE_DEVICE_CONTROL";
        Logc.d("mqtt",rxMsgTopic);
        // The observer is not bound to the topic: it receives every device's messages and
        // onMqttReceive filters them, while the topic string is only logged.
        HeTDevMqttSDK.getInstance().registerObserver(onDevMqttListener);
    }

    private OnMqttDataListener onDevMqttListener = new OnMqttDataListener() {

        @Override
        public void onMqttReceive(MqttDataBean mqttMsgData) {
            if (mqttMsgData == null) {
                return;
            }

            // 只处理当前设备的消息
            if (device != null && !TextUtils.isEmpty(mqttMsgData.getDeviceId())) {
                String thisDeviceId = device.getDeviceId();
                if (!TextUtils.isEmpty(thisDeviceId) && !thisDeviceId.equalsIgnoreCase(mqttMsgData.getDeviceId())) {
                    return;
                }
            }

            int code = mqttMsgData.getCode();

            // Code 100 carries config JSON; for flag-1 products the same JSON is also passed to
            // updateRun.
            if (code == 100) {
                String jsonConfig = mqttMsgData.getJsonData();
                Logc.d(TAG + "mqtt config data", jsonConfig);
                if (onUpdateInView != null) {
                    onUpdateInView.updateConfig(jsonConfig);
                    if (device.getProductFlag() == 1) {
                        onUpdateInView.updateRun(jsonConfig);
                    }
                }
            } else if (code == 101) {
                String jsonRun = mqttMsgData.getJsonData();
                Logc.d(TAG + "mqtt run data", jsonRun);
                if (onUpdateInView != null) {
                    onUpdateInView.updateRun(jsonRun);
                }
            } else {
                // Any code other than 100 and 101 is reported as an error built from the message's
                // error text.
                if (onUpdateInView != null) {
                    onUpdateInView.updateError(new Throwable(mqttMsgData.getErrMsg()));
                }
            }
        }
    };


    /**
     * 发送数据到设备端
     *
     * @param map
     */
    public synchronized void send(final Map map, final ICtrlCallback callback) {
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
     * 发送数据到设备端
     *
     * @param json
     */
    public synchronized void send(final String json, final ICtrlCallback callback) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        // TextUtils.isEmpty rejects both null and "", so neither reaches the server.
        if (TextUtils.isEmpty(json)) {
            callback.onFailed(new Exception("json is null."));
            return;
        }

        Logc.i("大循环发送数据");

        /**
         * 更新控制数据 标志 值
         */
        PacketDataBean packetDataBean = new PacketDataBean();
        packetDataBean.setJson(json);

        if (device != null) {
            packetDataBean.setDeviceType((short) device.getDeviceTypeId());
            packetDataBean.setDeviceSubType((byte) device.getDeviceSubtypeId());
            packetDataBean.setDeviceMac(device.getMacAddress());
        }
        // ProtocolManager gets the JSON plus the device type, subtype and MAC and returns the JSON
        // to send; a null or empty result falls back to the caller's JSON unchanged.
        String pJson = ProtocolManager.getInstance().calcUpdateFlag(packetDataBean);
        String sendJson = (TextUtils.isEmpty(pJson) ? json : pJson);

        Observable<ApiResult<String>> observable;
        // Flag 1 posts through setConfigNew, any other flag through setConfig; both take the
        // device id, the same fixed "4" argument and the final JSON.
        if(device.getProductFlag() ==1){
            //设备版本
            observable = DeviceApi.getApi().setConfigNew(device.getDeviceId(), "4",sendJson);
        }else {
            //单品版本
            observable = DeviceApi.getApi().setConfig(device.getDeviceId(), "4",sendJson);
        }
        observable.subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> s) {
                // Success needs result code 0; a non-zero code fails with the server's message,
                // and a null result calls neither callback method.
                if (s != null && callback != null) {
                    if (s.getCode() == 0) {
                        callback.onSucess();
                    } else {
                        callback.onFailed(new Exception(s.getMsg()));
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Logc.e("大循环发送数据 失败", e.toString());
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    public void setOnUpdateInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
    }

    public void getConfigFromServer(){
        if (device==null)return;
        // One config pull: code 0 with data is re-serialized with GsonUtil and sent to
        // updateConfig, code 100022000 goes to noThisDeviceError with the data's toString as
        // message, other codes are dropped and transport errors are only logged.
        DeviceApi.getApi().getConfig(device.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> s) {
                if (s != null) {
                    if (s.getCode() == 0) {
                        if (onUpdateInView != null && s.getData() != null) {
                            onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(s.getData()));
                        }
                    } else if (s.getCode() == 100022000) {

                        noThisDeviceError(s.getData() != null ? s.getData().toString() : null);
                    }
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Logc.d(TAG, e.toString());
            }
        });
    }

    /**
     * 从服务器获取运行数据并同步设备在线状态
     */
    public void getRunFromServer() {
        if (device==null)return;
        Observable<ApiResult<Object>> observable;
        // Flag 1 reads run data through getRunNew and unpacks it with
        // DeviceApi.getRunFromNewApiResult; other products get the raw data re-serialized to JSON.
        if(device.getProductFlag() ==1){
            //设备版本
            observable = DeviceApi.getApi().getRunNew(device.getDeviceId());
        }else {
            //单品版本
            observable = DeviceApi.getApi().getRun(device.getDeviceId());
        }
        if(observable ==null) return;
        observable.subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> s) {
                if (s != null) {
                    if (s.getCode() == 0) {
                        if (onUpdateInView != null && s.getData() != null) {
                            if(device.getProductFlag() ==1){
                                onUpdateInView.updateRun(DeviceApi.getRunFromNewApiResult(s.getData()));
                            }else {
                                onUpdateInView.updateRun(GsonUtil.getInstance().toJson(s.getData()));
                            }
                        } 
                        //同步设备在线状态
                        if (device!=null){
                            // The status comes from the cached DeviceBean, and only SERVER_ONLINE
                            // and OFFLINE are forwarded. A device cached as OFFLINE has answered,
                            // so it turns SERVER_ONLINE.
                            if (device.getOnlineStatus()==DeviceStatusEnum.SERVER_ONLINE.getStatus()) {
                                if (onUpdateInView != null) {
                                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                                }

                            }else if (device.getOnlineStatus()==DeviceStatusEnum.OFFLINE.getStatus()) {
                                device.setOnlineStatus(DeviceStatusEnum.SERVER_ONLINE.getStatus());
                                if (onUpdateInView != null) {
                                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                                }
                            }
                        }

                    } else if (s.getCode() == 100022006) {//设备离线

                        Logc.w(device.getMacAddress() + " 大循环离线"+" onUpdateInView:"+onUpdateInView+" onlineStatus:"+device.getOnlineStatus());
                        // Only a change to OFFLINE notifies the listener, so repeated offline
                        // responses over later pulls give a single status update.
                        if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                            device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                            if (onUpdateInView != null) {
                                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                            }
                        }
                    } else if (s.getCode() == 100022000) {

                        // Same missing-device handling as getConfigFromServer, with the data's
                        // toString or null as the message.
                        noThisDeviceError(s.getData() != null ? s.getData().toString() : null);
                    }
                }


            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                // Every transport failure is first forwarded as an error; an UnknownHostException
                // also marks the device offline once, and a ServerException is only logged with
                // its code and message.
                if (onUpdateInView != null) {
                    onUpdateInView.updateError(throwable);
                }

                if (throwable instanceof UnknownHostException) {
                    if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                        device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());

                        if (onUpdateInView != null) {
                            onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                        }
                    }
                } else if (throwable instanceof ServerException) {
                    ServerException exception = (ServerException) throwable;
                    int code = exception.getErrCode();
                    String msg = exception.getMessage();

                    Logc.d(TAG, "########## code:" + code + " msg:" + msg);
                }
            }
        });
    }

    /**
     * 获取配置数据
     *
     * @return
     */
    public String getConfigJson() {
        if (device == null) {
            return null;
        }
        String deviceType = device.getDeviceCode();
        // Reads whatever ProtocolManager currently holds for the product id, so the result depends
        // on getProtocolData having loaded this product's protocol first.
        String json = ProtocolManager.getInstance().getConfigJson(device.getProductId());
        if (TextUtils.isEmpty(json)) {

        }
        return json;
    }

    /**
     * 获取运行数据
     *
     * @return
     */
    public String getRunJson() {
        if (device == null) {
            return null;
        }
        String deviceType = device.getDeviceCode();
        // Same lookup as getConfigJson but for the run template, also null when no device is set.
        String json = ProtocolManager.getInstance().getRunJson(device.getProductId());
        return json;
    }

    public DeviceConfigBean getDeviceConfig() {
        // Null until the private getDeviceConfig(int) has parsed a configuration.
        return deviceConfig;
    }

    private void getDeviceConfig(int productId){
        // Each data flag becomes true only when its field is 0, and UDP support becomes false only
        // when datatype is 1; for example configdata 0 with rundata 2 makes the resume task fetch
        // config but skip run data. Failures leave the flags and deviceConfig unchanged.
        DeviceApi.getApi().getDeviceConfig(String.valueOf(productId)).subscribe(new Action1<DigitalBean>() {
            @Override
            public void call(DigitalBean digitalBean) {
                if (digitalBean != null && !TextUtils.isEmpty(digitalBean.getValue())) {
                    String json = digitalBean.getValue();
                    deviceConfig = GsonUtil.getInstance().toObject(json, DeviceConfigBean.class);
                    if (deviceConfig != null) {
                        DeviceConfigBean.DevicedataBean devicedata = deviceConfig.getDevicedata();
                        // Without devicedata the parsed configuration is still stored but every
                        // flag keeps its previous value.
                        if (devicedata != null) {
                            isSupportConfigData = (devicedata.getConfigdata() == 0);
                            isSupportRunData = (devicedata.getRundata() == 0);
                            isSupportErrorData = (devicedata.getErrordata() == 0);
                            isSupportUdp = (devicedata.getDatatype() != 1);
                            if (!isSupportUdp) {
                                return;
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

    private void noThisDeviceError(String errormsg) {
        // Forwards the server's missing-device report; with no listener set it is dropped.
        if (onUpdateInView != null) {
            onUpdateInView.onNoThisDeviceError(errormsg);
        }
    }
}
