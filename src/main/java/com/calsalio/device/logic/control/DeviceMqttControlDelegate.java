/*
 * Connects one device screen to one device over two channels: the local network, through the
 * shared DeviceStateManager, and the server, through MQTT pushes and DeviceApi HTTP calls.
 * onCreate records the instance, loads the protocol and the product settings, and starts the MQTT
 * listener; the settings reply then decides whether the local-network observer and keep-alive are
 * registered. Every public send overload queues a SendPacketData into DeviceSendDataStrategy,
 * which hands packets back through filterData to the private send. The private send uses the local
 * network when the manager reports the MAC online and both UDP flags allow it, and posts JSON to
 * the server otherwise. Incoming config, run, error and status data from both channels reach the
 * OnUpdateInView listener, with isUdp muting MQTT data and isPause muting local-network data. The
 * host drives onCreate, onResume, onPause and onDestroy in that order.
 */
package com.calsalio.device.logic.control;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.base.RxManage;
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
import com.calsalio.library.mqtt.bean.MqttDataBean;
import com.calsalio.library.mqtt.callback.OnMqttDataListener;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;
import com.calsalio.mqtt.sdk.manager.HeTDevMqttSDK;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;
import com.calsalio.udp.wifi.callback.OnSendListener;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * Implements IDeviceObserver so that the shared DeviceStateManager can deliver local-network data
 * and online changes; each instance serves one DeviceBean and one optional OnUpdateInView.
 */
public class DeviceMqttControlDelegate implements IDeviceObserver {

    private final String TAG = DeviceMqttControlDelegate.class.getSimpleName();

    /**
     * 控制代理集合
     */
    private static Set<DeviceMqttControlDelegate> delegateSets = new HashSet<>();
    /**
     * When set, converts between JSON and protocol bytes in both directions: outgoing JSON in the
     * private send, incoming bytes in the three receive callbacks. When null, onCreate downloads
     * the protocol and the receive callbacks pass on the JSON the manager supplies.
     */
    private IDataConver dataConver; //数据转换
    private DeviceBean device = null;

    private Thread check = null;
    private Thread wake = null;
    private boolean running = true;

    //同步目标
    private byte[] lock = new byte[0];
    /**
     * True while the manager reports this device online on the local network; written only through
     * switchMode. While true, MQTT config, run and error pushes are dropped so local-network data
     * is not overwritten, but MQTT status pushes still pass.
     */
    private boolean isUdp = false;

    /**
     * Set by onPause and noThisDeviceError and cleared by checkDeviceStatus from onResume. While
     * true, the three local-network receive callbacks drop their data; MQTT pushes and server
     * polling replies are not affected.
     */
    private boolean isPause = false;

    private long interval = 5000;
    /**
     * UI latency refresh time, default: 5000ms
     */
    private int intervalUpdateViewDelay = 5000;

    /**
     * Handler on the main looper: local-network send results are posted here so ICtrlCallback runs
     * on the UI thread, and it also holds the delayed reset of the update-view flag.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());

    /**
     * The product-level local-network switch, overwritten by getDeviceConfig: false when the
     * product settings report datatype 1. Together with supportUdp it gates local-network sending,
     * and onDestroy uses it to decide whether observer and keep-alive must be removed.
     */
    private boolean isSupportUdp = true;
    /**
     * These three start true and are replaced by the product settings, where a value of 0 means
     * supported. They gate both server polling in getDataFromServer and the matching local-network
     * receive callback.
     */
    private boolean isSupportConfigData = true;
    private boolean isSupportRunData = true;
    private boolean isSupportErrorData = true;
    private DeviceConfigBean deviceConfig;

    /**
     * Runtime local-network switch, separate from the product flag: cleared by the "loginout" bus
     * event and by a failed protocol download, and settable through setSupportUdp. A false value
     * stops onUdpInit and sends every packet through the server path.
     */
    private boolean  supportUdp = true;

    /**
     * Both marks are cleared in onCreate and set only when the matching server reply reached the
     * listener; getProtocolData reads them so that template JSON arriving later cannot replace
     * real values already shown.
     */
    private boolean isRunDataFromServer = false; //标记运行数据是否通过网络获取
    private boolean isConfigDataFromServer = false; //标记配置数据是否通过网络获取

    /**
     * The instance joins delegateSets before the null check, so onDestroy must be called even when
     * the device was null. The protocol download and the product-settings request both finish
     * asynchronously; UDP registration happens only in the settings reply.
     */
    public void onCreate(DeviceBean nDevice, IDataConver idc) {
        delegateSets.add(this);
        Logc.d("### DeviceMqttControlDelegatee.onCreate..实例化对象 "+this+" delegateSets:"+ delegateSets.toString());
        if (nDevice == null) {
            return;
        }
        this.device = nDevice;
        this.dataConver = idc;
        // The protocol is needed only when no converter is supplied, because without a converter
        // ProtocolManager must build the template JSON and the update flag; it is skipped once
        // supportUdp is already false.
        if(idc == null&&supportUdp)
        getProtocolData(nDevice);
        getDeviceConfig(device.getProductId());

        // Without a MAC the method stops here, so deviceSendDataStrategy stays null, no MQTT
        // listener is registered, and the send overloads pass their checks but queue nothing,
        // leaving the callback uncalled.
        if(TextUtils.isEmpty(device.getMacAddress())){
            return;
        }
        // The strategy must exist before any send call, since every public overload queues through
        // it; accepted packets come back through iSendDataStrategyCb.
        deviceSendDataStrategy =new DeviceSendDataStrategy(iSendDataStrategyCb);
        // A "loginout" event on the bus only clears supportUdp, so later commands go through the
        // server path; the subscription is keyed by this class and cleared by class in onDestroy.
        RxBus.getInstance().register("loginout",new Action1<Object>() {
            @Override
            public void call(Object o) {
                supportUdp = false;
            }
        },getClass());
        startMqtt();
        isRunDataFromServer = false;
        isConfigDataFromServer = false;
    }

    public void setSupportUdp(boolean supportUdp) {
        this.supportUdp = supportUdp;
    }

    /**
     * Reached from both outcomes of the product-settings request, possibly after onDestroy has
     * run; the membership check in delegateSets keeps a destroyed instance from registering itself
     * again with the shared manager.
     */
    private void onUdpInit() {
        if(!supportUdp || !delegateSets.contains(this)){
            return;
        }
        // The UDP service is shared by all instances through the singleton; starting it again for
        // a second screen is left to the manager, and only the last onDestroy stops it.
        DeviceStateManager.getInstance().startUdpService();
        DeviceStateManager.getInstance().registerObserver(this);     // 添加到观察者
        if (device != null && !TextUtils.isEmpty(device.getMacAddress())) {
            // The MAC joins the manager's keep-alive pool only when present, and onDestroy removes
            // it again through unRegisterKeepAlive.
            DeviceStateManager.getInstance().registerKeepAlive(device.getMacAddress());   //添加进心跳池
        }
    }

    private OnUpdateInView onUpdateInView;

    /**
     * Milliseconds the update-view flag stays raised after a send made with the delay option; read
     * each time postUpdateViewDelay schedules the reset.
     */
    public void setIntervalUpdateViewDelay(int intervalUpdateViewDelay) {
        this.intervalUpdateViewDelay = intervalUpdateViewDelay;
    }

    /**
     * Zero and negative values are ignored, leaving the previous interval (5000 ms by default).
     */
    public void setInterval(long interval) {
        if (interval > 0)
            this.interval = interval;
    }

    /**
     * Clears isPause and queues a server refresh first, then reports the cached online status at
     * once; a status matching neither SERVER_ONLINE nor OFFLINE reports nothing until the server
     * replies.
     */
    public void onResume() {
        Logc.d(TAG,"### Delegate..onResume ");
        checkDeviceStatus();
        if (device != null) {
            if(device.getOnlineStatus()== DeviceStatusEnum.SERVER_ONLINE.getStatus()){
                if (onUpdateInView != null)
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
            }else if(device.getOnlineStatus()==DeviceStatusEnum.OFFLINE.getStatus()){
                if (onUpdateInView != null)
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
            }
        }
    }

    //返回当前界面不需要访问
    public void onPause() {
        // Only raises isPause, which mutes local-network data; MQTT listening, keep-alive and
        // queued sends continue until onDestroy.
        Logc.d(TAG,"### Delegate..onPause "+this+" isPause:"+isPause);
        isPause = true;
        switchMode( isUdp);
    }

    /**
     * Leaving delegateSets first matters twice: onUdpInit from a late settings reply then does
     * nothing, and the isEmpty check below counts only the screens still alive.
     */
    public void onDestroy() {
        delegateSets.remove(this);
        Logc.d(TAG,"### DeviceMqttControlDelegate.onDestroy..实例化对象 "+this+" delegateSets:"+ delegateSets.toString());
        if (check != null) {
            running = false;
            switchMode( false);
            wake = null;
            check.interrupt();
            check = null;
        }

        // Teardown mirrors onUdpInit and is skipped when the product settings disabled UDP. The
        // shared UDP service stops only when this was the last delegate, so other open device
        // screens keep their connection.
        if (isSupportUdp) {
            if (device != null)
                DeviceStateManager.getInstance().unRegisterKeepAlive(device.getMacAddress());    //从心跳池中移除
            DeviceStateManager.getInstance().unregisterObserver(this);
            if(delegateSets.isEmpty()){
                DeviceStateManager.getInstance().stopUdpService();
            }
        }

        // stopMqtt also shuts the polling executor; getDataFromServer creates a new one if this
        // instance is resumed again.
        stopMqtt();
        RxBus.getInstance().clear(getClass());
    }

    public void setOnUpdateInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
    }

    /**
     * Forwards the busy flag raised by delayed sends so the view can ignore incoming state until
     * updateViewFlagRunnable lowers it.
     */
    private void setUpdateViewStatus(boolean isUpdate) {
        if (onUpdateInView != null)
            onUpdateInView.setUpdateViewStatus(isUpdate);
    }

    /**
     * The SDK listener receives messages for every registered device, so each message is first
     * matched by device id, ignoring case. A message is accepted when either id is empty; for
     * example a device "A1" accepts a message for "a1" and drops one for "B2".
     */
    private OnMqttDataListener onDevMqttListener = new OnMqttDataListener() {
        @Override
        public void onMqttReceive(MqttDataBean mqttMsgData) {
            if (mqttMsgData==null){
                return;
            }
            //数据隔离 不是同一个设备的数据不处理
            if (device != null) {
                String deviceId =device.getDeviceId();
                if (!TextUtils.isEmpty(mqttMsgData.getDeviceId())&&!TextUtils.isEmpty(deviceId)
                        &&!deviceId.equalsIgnoreCase(mqttMsgData.getDeviceId())){
                    return;
                }
            }
            Logc.i("mqtt.recv:"+mqttMsgData.toString());
            int code = mqttMsgData.getCode();
            // Codes 100, 101 and 102 carry config, run and warning JSON and are shown only while
            // isUdp is false. Code 110 carries status, and every other code is reported through
            // updateError with the message's error text.
            if (code == 100) {
                String jsonConfig = mqttMsgData.getJsonData();
                Logc.d(TAG + " mqtt config data:" + mqttMsgData.toString());
                if (onUpdateInView != null && !isUdp) onUpdateInView.updateConfig(jsonConfig);
            } else if (code == 101) {
                String jsonRun = mqttMsgData.getJsonData();
                Logc.d(TAG + " mqtt run data:" + mqttMsgData.toString());
                if (onUpdateInView != null && !isUdp) onUpdateInView.updateRun(jsonRun);
            } else if (code == 102) {
                String jsonError = mqttMsgData.getJsonData();
                Logc.d(TAG + " mqtt error data:" + mqttMsgData.toString());
                if (onUpdateInView != null && !isUdp) onUpdateInView.updateWarm(jsonError);
            } else if (code == 110) {
                String json = mqttMsgData.getJsonData();
                // The status is read by substring: "onlineStatus=1" is checked first and gives
                // SERVER_ONLINE, then "onlineStatus=2" gives OFFLINE, and any other content
                // changes nothing.
                if (json.contains("onlineStatus=1")) {
                    if (onUpdateInView != null)
                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                } else if (json.contains("onlineStatus=2")) {
                    if (onUpdateInView != null)
                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                }
            }  else {
                if (onUpdateInView != null)
                    onUpdateInView.updateError(new Throwable(mqttMsgData.getErrMsg()));
            }
        }
    };

    /**
     * device remote command
     * <p>
     * 启动远控
     */
    private void startMqtt() {
        Logc.d(TAG,"startMqtt");
        if (device != null) {
            String deviceId = device.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                registerMqttMessage(deviceId);
                HetMqttManager.getInstances().registerDevice(deviceId, "TYPE_DEVICE_CONTROL");
            }
        }
    }

    /**
     * 停止远控
     */
    public void stopMqtt() {
        Logc.d(TAG,"stopMqtt");
        if (device != null) {
            String deviceId = device.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                HetMqttManager.getInstances().unRegisterDevice(deviceId, "TYPE_DEVICE_CONTROL");
                String rxMsgTopic = deviceId + "TYPE_DEVICE_CONTROL";
                HeTDevMqttSDK.getInstance().unregisterObserver(onDevMqttListener);
                if(singleThreadExecutor!=null&&!singleThreadExecutor.isShutdown())
                singleThreadExecutor.shutdown();
            }
        }
    }

    /**
     * Clearing isPause here is what lets local-network data flow again after onPause or
     * noThisDeviceError; server polling runs only for a device with an id.
     */
    private void checkDeviceStatus() {
        isPause = false;
        if (device != null) {
            String deviceId = device.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                getDataFromServer();
            }
        }
    }

    /**
     * 通过 RxManage 订阅远控消息
     *
     * @param deviceId
     */
    private void registerMqttMessage1(String deviceId) {
        String rxMsgTopic = deviceId + "TYPE_DEVICE_CONTROL";
        Logc.d("mqtt", rxMsgTopic);
        RxManage.getInstance().register(rxMsgTopic, new Action1<Object>() {
            @Override
            public void call(Object msg) {
                if (msg != null) {
                    Logc.e(TAG, msg.toString());
                    MqttMsgData mqttMsgData = (MqttMsgData) msg;
                    int code = mqttMsgData.getCode();
                    if (code == 100) {
                        String jsonConfig = mqttMsgData.getJsonData();
                        Logc.d(TAG + "mqtt config data", jsonConfig);
                        if (onUpdateInView != null && !isUdp) onUpdateInView.updateConfig(jsonConfig);
                    } else if (code == 101) {
                        String jsonRun = mqttMsgData.getJsonData();
                        Logc.d(TAG + "mqtt run data", jsonRun);
                        if (onUpdateInView != null && !isUdp) onUpdateInView.updateRun(jsonRun);
                    } else if (code == 102) {
                        String jsonError = mqttMsgData.getJsonData();
                        Logc.d(TAG + "mqtt error data", jsonError);
                        if (!isUdp) onUpdateInView.updateWarm(jsonError);
                    } else if (code == 110) {
                        String json = mqttMsgData.getJsonData();
                        if (json.contains("onlineStatus=1")) {
                            if (onUpdateInView != null)
                                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                        } else if (json.contains("onlineStatus=2")) {
                            if (onUpdateInView != null)
                                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                        }
                    }  else {
                        if (onUpdateInView != null)
                            onUpdateInView.updateError(new Throwable(mqttMsgData.getErrMsg()));
                    }
                }
            }
        });

    }

    /**
     * The topic string is only logged; delivery goes through the single onDevMqttListener
     * registered with the SDK, which filters by device id itself.
     */
    private void registerMqttMessage(String deviceId) {
        String rxMsgTopic = deviceId + "TYPE_DEVICE_CONTROL";
        Logc.i("mqtt", rxMsgTopic);
        HeTDevMqttSDK.getInstance().registerObserver(onDevMqttListener);
    }

    /**
     * Created lazily by getDataFromServer with three core and maximum threads and an unbounded
     * queue, and replaced with a new pool after stopMqtt shuts it down.
     */
    private ExecutorService singleThreadExecutor;

    /**
     * Each call queues one task that asks for config, run and error data in that order, each only
     * when the product settings mark it supported; replies reach the listener from the request
     * callbacks.
     */
    private void getDataFromServer() {
        if(singleThreadExecutor == null || singleThreadExecutor.isShutdown()){
            singleThreadExecutor =  new ThreadPoolExecutor(3,3,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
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
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * The map is serialised with Gson and sent as JSON with no view delay; device and map are
     * checked here because the JSON overload cannot report a null map.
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
     * 发送数据
     *
     * @param json
     * @param callback
     */
    public synchronized void send(String json, ICtrlCallback callback) {
        send(json, callback, false);
    }

    /**
     * 发送数据
     *
     * @param json
     * @param type
     * @param callback
     */
    public synchronized void send(String json, int type, ICtrlCallback callback) {
        send(json, type, callback, false);
    }

    /**
     * 发送数据 增加延迟
     *
     * @param json
     * @param callback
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
        if (isDeleyUpdateView) {
            setUpdateViewStatus(true);
            postUpdateViewDelay();
        }
        if(deviceSendDataStrategy!=null)//添加发送过滤器
            deviceSendDataStrategy.addFilter(new SendPacketData<String>(json,callback));
    }

    /**
     * 发送数据
     *
     * @param json
     * @param type
     * @param callback
     */
    public synchronized void send(String json, int type,
                                  ICtrlCallback callback, boolean isDeleyUpdateView) {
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
        if(deviceSendDataStrategy!=null)//添加发送过滤器
            deviceSendDataStrategy.addFilter((new SendPacketData<String>(json,callback)).setType(type));
    }

    /**
     * 发送byte数据
     *
     * @param type
     * @param data
     * @param callback
     */
    public synchronized void send(int type, byte[] data,
                                  final ICtrlCallback callback, boolean isDeleyUpdateView) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (isDeleyUpdateView) {
            setUpdateViewStatus(true);
            postUpdateViewDelay();
        }
        if(deviceSendDataStrategy!=null)//添加发送过滤器
            deviceSendDataStrategy.addFilter((new SendPacketData<byte[]>(null,callback)).setType(type).setData(data));
    }

    /**
     * 请求设备配置数据
     */
    public void requestConfigData() {
        if (device != null && device.getUserKey() != null) {
            try {
                DeviceStateManager.getInstance().
                        requestConfigData(device.getUserKey().getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                Logc.e(e.getMessage());
            }
        }
    }

    /**
     * 下发数据
     * @param packetData
     */
    private void send(SendPacketData packetData){
        if(packetData==null) {
            return;
        }
        String json = packetData.getJson();
        final ICtrlCallback callback  = packetData.getCallback();
        if (device == null) {
            if(callback!=null)
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (TextUtils.isEmpty(json) && packetData.getData() == null) {
            if(callback!=null)
            callback.onFailed(new Exception("json is null."));
            return;
        }
        // Asked for each packet rather than read from isUdp, so a command sent right after the
        // device drops off the local network goes to the server at once.
        boolean isUdpOnline = DeviceStateManager.getInstance().isUdp(device.getMacAddress());
        if (isUdpOnline&&isSupportUdp&&supportUdp) {
            Logc.d("小循环发送数据");
            Object data = packetData.getData() != null ? packetData.getData() : json;
            try {
                if (dataConver != null && packetData.getData() == null) {
                    // With a converter the JSON becomes protocol bytes. Without one the JSON
                    // string itself goes to the manager, as raw data from the byte overload does.
                    // A null result fails the command before anything is sent.
                    data = dataConver.toConfigBytes(json);
                }
                if (data == null) {
                    if(callback!=null)
                    callback.onFailed(new Exception("data is null."));
                    return;
                }
                // Fired without waiting for its reply; its only effect is noThisDeviceError when
                // the server reports code 100022000, while the local send continues regardless.
                getDeviceInfo();//暂时通过该接口 获取该设备是否绑定  用来验证UserCode
                // A null user key throws inside the try and is reported through the catch below.
                // Both outcomes are posted to the main thread; an EncodeException goes to
                // onProtocolError and every other failure to onFailed.
                DeviceStateManager.getInstance().send(data, device.getUserKey().getBytes(), device.getMacAddress(), new OnSendListener() {
                    @Override
                    public void onSendSucess(int i, Object o) {
                        Logc.i("小循环发送数据 成功");
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback!=null)
                                    callback.onSucess();
                            }
                        });

                    }

                    @Override
                    public void onSendFailed(int i, Object o, final Throwable throwable) {
                        Logc.e("小循环发送数据 失败" + (throwable == null ? "null" : throwable.getMessage()));
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback!=null)
                                    if (throwable instanceof EncodeException) {
                                        callback.onProtocolError(throwable);
                                    } else {
                                        callback.onFailed(throwable);
                                    }
                            }
                        });
                        // A failed local send clears isUdp, so MQTT config, run and error pushes
                        // reach the view again until the manager reports the device online.
                        switchMode( false);
                    }
                });
            }catch (final Exception e){
                Logc.e("小循环发送数据 失败", e.toString());
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onFailed(e);
                    }
                });
                switchMode( false);
            }
        } else if (TextUtils.isEmpty(json)) {
            // Raw data goes only over the LAN; the server takes JSON.
            if(callback!=null)
            callback.onFailed(new Exception("json is null."));
        } else {
            Logc.i("大循环发送数据");
            // The server wants JSON tagged with type, subtype and MAC; calcUpdateFlag may return a
            // rewritten JSON, which replaces the original only when it is non-empty.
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
            DeviceApi.getApi().setConfig(device.getDeviceId(), "4", json)
                    .subscribe(new Action1<ApiResult<String>>() {
                                   @Override
                                   public void call(ApiResult<String> result) {
                                       // Code 0 counts as success and any other code fails with
                                       // the server's message; a null result or null callback
                                       // reports nothing. These callbacks are not posted to
                                       // mDelivery.
                                       if (result != null&&callback!=null) {
                                           if (result.getCode() == 0) {
                                               Logc.i("大循环发送数据 成功");
                                               callback.onSucess();
                                           } else {
                                               Logc.e("大循环发送数据 失败");
                                               callback.onFailed(new Exception(result.getMsg()));
                                           }
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    Logc.e("大循环发送数据 失败", e.toString());
                                    if (callback != null)
                                        callback.onFailed(e);
                                }
                            });
        }
    }

    /**
     * Created in onCreate only for a device with a MAC; null otherwise, so the public send
     * overloads queue nothing.
     */
    private DeviceSendDataStrategy deviceSendDataStrategy;
    /**
     * Every packet the strategy releases is passed to the private send, which chooses the channel
     * and reports to the packet's own callback.
     */
    ISendDataStrategyCb iSendDataStrategyCb = new ISendDataStrategyCb<SendPacketData>() {
        @Override
        public void filterData(SendPacketData o) {
            send(o);
        }
    };
    /**
     * Lowers the busy flag raised by a delayed send; scheduled only through postUpdateViewDelay.
     */
    private Runnable updateViewFlagRunnable = new Runnable() {

        @Override
        public void run() {
            setUpdateViewStatus(false);
        }
    };

    /**
     * Set the flag to avoid UI immediately after transmission
     */
    private void postUpdateViewDelay() {
        // Removing first leaves one pending reset at most. Example: with the 5000 ms default,
        // sends at 0 ms and 3000 ms clear the flag at 8000 ms, not at 5000 ms.
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        mDelivery.postDelayed(updateViewFlagRunnable,
                intervalUpdateViewDelay);
    }

    /**
     * 获取设备详情信息， 暂时用来判断UserCode是否已经绑定上设备了
     */
    private void getDeviceInfo() {
        if(device == null){
            return;
        }
        DeviceApi.getApi().getDeviceInfo(device.getDeviceId())
                .subscribe(new Action1<ApiResult<DeviceBean>>() {
                    @Override
                    public void call(ApiResult<DeviceBean> result) {
                        if (result != null) {
                            if (result.getCode() != 0) {
                                if (result.getCode() == 100022000) {
                                    noThisDeviceError((result.getData() != null) ? result.getData().toString() : null);
                                }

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
     * 获取设备的配置状态
     */
    public void getConfigFromServer() {
        if(device == null){
            return;
        }
        DeviceApi.getApi().getConfig(device.getDeviceId())
                .subscribe(new Action1<ApiResult<Object>>() {
                    @Override
                    public void call(ApiResult<Object> result) {
                        if (result != null) {
                            if (result.getCode() == 0) {
                                if (result.getData() != null) {
                                    if (onUpdateInView != null) {
                                        onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(result.getData()));
                                        isConfigDataFromServer = true;
                                    }
                                }
                            } else if (result.getCode() == 100022000) {
                                noThisDeviceError((result.getData() != null) ? result.getData().toString() : null);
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
     * 获取设备的错误状态
     */
    public void getErrorFromServer() {
        if(device == null){
            return;
        }
        DeviceApi.getApi().getErrorData(device.getDeviceId())
                .subscribe(new Action1<ApiResult<Object>>() {
                    @Override
                    public void call(ApiResult<Object> result) {
                        if (result != null) {
                            if (result.getCode() == 0) {
                                if (result.getData() != null) {
                                    if (onUpdateInView != null) {
                                        onUpdateInView.updateWarm(GsonUtil.getInstance().toJson(result.getData()));
                                    }
                                }
                            } else if (result.getCode() == 100022000) {
                                noThisDeviceError((result.getData() != null) ? result.getData().toString() : null);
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
     * 获取设备的运行状态
     */
    public void getRunFromServer() {
        if(device == null){
            return;
        }
        DeviceApi.getApi().getRun(device.getDeviceId())
                .subscribe(new Action1<ApiResult<Object>>() {
                    @Override
                    public void call(ApiResult<Object> result) {
                        if (result != null) {
                            if (result.getCode() == 0) {
                                // The status changes before the run data is shown, so the view
                                // learns the device is reachable even when the reply has no data.
                                if(device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()){
                                    device.setOnlineStatus(DeviceStatusEnum.SERVER_ONLINE.getStatus());
                                    if (onUpdateInView != null) {
                                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                                    }
                                }
                                if (onUpdateInView != null && result.getData() != null) {
                                    onUpdateInView.updateRun(GsonUtil.getInstance().toJson(result.getData()));
                                    isRunDataFromServer = true;
                                }
                            } else if (result.getCode() == 100022006) {
                                Logc.w(device.getMacAddress()+ " 大循环离线 onUpdateInView:"+onUpdateInView+" onlineStatus:"+device.getOnlineStatus());
                                device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                                if (onUpdateInView != null) {
                                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                                }
                            } else if (result.getCode() == 100022000) {
                                noThisDeviceError((result.getData() != null) ? result.getData().toString() : null);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Every failure reaches updateError first; an UnknownHostException also
                        // marks the device OFFLINE, while a ServerException is only logged with
                        // its code and message.
                        throwable.printStackTrace();
                        if (onUpdateInView != null)
                            onUpdateInView.updateError(throwable);
                        if (throwable instanceof UnknownHostException) {
                            device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                            if (onUpdateInView != null) {
                                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                            }
                        } else if (throwable instanceof ServerException) {
                            ServerException serverException = (ServerException) throwable;
                            int code = serverException.getErrCode();
                            String msg = serverException.getMessage();
                            Logc.d(TAG, "########## code:" + code + " msg:" + msg);
                        }
                    }
                });
    }

    /**
     * Raising isPause mutes local-network data until the next onResume, and the listener receives
     * the server's data text, possibly null.
     */
    private void noThisDeviceError(String errormsg) {
        isPause = true;
        if (onUpdateInView != null)
            onUpdateInView.onNoThisDeviceError(errormsg);
    }

    /**
     * The only writer of isUdp; callers are onPause, onDestroy, failed local sends and
     * onDeviceOnlineListener.
     */
    private void switchMode(boolean bUDP) {
        this.isUdp = bUDP;
    }

    /**
     * Returns the template config JSON that ProtocolManager holds for the product id, or null
     * without a device; getProtocolData calls it after loading the protocol.
     */
    public String getConfigJson() {
        if (device == null) {
            return null;
        }
        String deviceCode = device.getDeviceCode();
        String json = ProtocolManager.getInstance().getConfigJson(device.getProductId());

        return json;
    }

    /**
     * Run-data counterpart of getConfigJson, also looked up by product id.
     */
    public String getRunJson() {
        if (device == null) {
            return null;
        }
        String deviceCode = device.getDeviceCode();
        String json = ProtocolManager.getInstance().getRunJson(device.getProductId());

        return json;
    }

    /**
     * Get device configuration information, used to configure the relevant components and device support capabilities
     * @return
     */
    public DeviceConfigBean getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * 根据产品ID获取配置设备配置信息
     */
    private void getDeviceConfig(int productId) {
        DeviceApi.getApi()
                .getDeviceConfig(String.valueOf(productId))
                .subscribe(new Action1<DigitalBean>() {
                    @Override
                    public void call(DigitalBean digitalBean) {
                        if (digitalBean!=null&&!TextUtils.isEmpty(digitalBean.getValue())){
                            String json = digitalBean.getValue();
                            deviceConfig = GsonUtil.getInstance().toObject(json, DeviceConfigBean.class);
                            if(deviceConfig!=null) {
                                DeviceConfigBean.DevicedataBean devicedataBean = deviceConfig.getDevicedata();
                                if (devicedataBean != null) {
                                    isSupportConfigData = devicedataBean.getConfigdata() == 0;//0：是 1：否
                                    isSupportRunData = devicedataBean.getRundata() == 0;
                                    isSupportErrorData = devicedataBean.getErrordata() == 0;
                                    isSupportUdp =devicedataBean.getDatatype()!= 1;
                                    if (!isSupportUdp) {//忽略UDP初始化
                                        return;
                                    }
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
     * Receives the template run and config JSON once the protocol download completes; set it
     * before onCreate for it to catch the first reply.
     */
    private IDevProtocolComplete devProtocolComplete;
    public void setDevProtocolComplete(IDevProtocolComplete devProtocolComplete) {
        this.devProtocolComplete = devProtocolComplete;
    }


    /**
     * Sends the locally stored protocol date with the product id, loads a non-null reply into
     * ProtocolManager, then reports the templates. A failed download clears supportUdp, which
     * stops UDP initialisation and local sending for this instance.
     */
    private void getProtocolData(DeviceBean deviceBean){
        String protocolDate = ProtocolManager.getInstance().getProtocolDate(AppDelegate.getAppContext(), deviceBean);
        DeviceApi.getApi().getProtocolListByProductId(String.valueOf(deviceBean.getProductId()), protocolDate, 0)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String result) {
                        if (result!=null){
                            ProtocolManager.getInstance().loadFromJson(AppDelegate.getAppContext(), result);
                            if (devProtocolComplete != null) {
                                //已从服务器获取到数据时不再回调，避免状态被改回去
                                if(!isRunDataFromServer) devProtocolComplete.onDevRunProtocolComplete(getRunJson());
                                if(!isConfigDataFromServer) devProtocolComplete.onDevConfigProtocolComplete(getConfigJson());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable!=null) {
                            throwable.printStackTrace();
                        }
                        supportUdp = false;
                    }
                });
    }

    /**
     * Skipped for products without config data and while paused. With a converter, its output from
     * the raw bytes replaces the JSON supplied by the manager.
     */
    @Override
    public void onConfigReceive(byte[] data, String json) {
        if (!isSupportConfigData) {
            // 不请求配置数据
            return;
        }
        if (isPause) return;
        String configJson = json;
        if (dataConver != null) {
            configJson = dataConver.toConfigJson(data);
        }
        Logc.d(getClass().getSimpleName(),"onConfigReceive:"+configJson);
        if (onUpdateInView != null)
            onUpdateInView.updateConfig(configJson);
    }

    /**
     * Same gating and conversion as onConfigReceive. Run data arriving while the cached status is
     * OFFLINE triggers a server poll, whose success raises the status to SERVER_ONLINE.
     */
    @Override
    public void onRunReceive(byte[] data, String json) {
        if (!isSupportRunData) {
            // 不请求运行数据
            return;
        }
        if (isPause) return;
        String runJson = json;
        if (dataConver != null) {
            runJson = dataConver.toRunJson(data);
        }
        Logc.d(getClass().getSimpleName(),"onRunReceive:"+runJson);
        if (onUpdateInView != null)
            onUpdateInView.updateRun(runJson);
        // 离线切换
        if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
            getRunFromServer();
        }
    }

    /**
     * Same gating and conversion as the other receive callbacks, with the result going to
     * updateWarm.
     */
    @Override
    public void onErrorReceive(byte[] data, String json) {
        if (!isSupportErrorData) {
            // 不请求错误数据
            return;
        }
        if (isPause) return;
        String errorJson = json;
        if (dataConver != null) {
            errorJson = dataConver.toErrorJson(data);
        }
        Logc.d(getClass().getSimpleName(),"onErrorReceive:"+errorJson);

        if (onUpdateInView != null)
            onUpdateInView.updateWarm(errorJson);
    }

    @Override
    public void onDeviceOnlineListener(boolean online, String macAddr) {
        if(TextUtils.isEmpty(macAddr)|| !device.getMacAddress().equalsIgnoreCase(macAddr)){
            return;
        }
        Logc.e("[" + macAddr + (online ? "] 小循环在线" : "]小循环离线") + "===当前小循环标志:" + isUdp);
        if (online) {
            if (!isUdp) {
                Logc.i("#### 切换成小循环");
                switchMode( true);
            }
        } else {
            if (isUdp) {
                Logc.i("#### 切换大循环");
                switchMode( false);
            }
        }
    }

    @Override
    public String getTargetDeviceMacAddress() {
        if (device == null) return null;
        return device.getMacAddress();
    }
}
