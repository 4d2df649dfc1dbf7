/*
 * Drives one BLE device for a UI. onCreate takes the device and a BaseBleNsdManager from a
 * BleNsdConfig and routes the manager's read statuses to an OnUpdateInView. getMac resolves an
 * identifier through a backend API, and connect hands it to the manager one second later on the
 * main thread. The public send overloads check their input and queue a SendPacketData in a
 * DeviceSendDataStrategy, which calls back into the private send; that send passes the payload to
 * the manager and reports the result on the main thread. A static set of live delegates means the
 * manager is destroyed only when the last delegate is destroyed.
 */
package com.meltezo.common.ble.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meltezo.ble.base.callback.IBleManager;
import com.meltezo.ble.base.callback.SendListener;
import com.meltezo.ble.base.manager.BaseBleNsdManager;
import com.meltezo.common.ClinkSDK;
import com.meltezo.common.api.TortanexApi;
import com.meltezo.common.api.CommonApi;
import com.meltezo.common.ble.control.bean.BleNsdConfig;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.device.logic.control.bean.SendPacketData;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.ISendDataStrategyCb;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.device.logic.control.manager.DeviceSendDataStrategy;
import com.calsalio.device.logic.control.manager.ob.IBleDeviceObserver;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.ProtocolBean;
import com.calsalio.xml.protocol.model.ProtocolDataModel;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BleNsdControlDelegate implements IBleDeviceObserver {

    private static final String TAG = "BleNsdControlDelegate";
    /**
     * Shared by all instances; it holds each delegate from onCreate until onDestroy so that
     * onDestroy can tell whether it is the last one.
     */
    private static Set<BleNsdControlDelegate> delegateSets = new HashSet<>();
    private DeviceBean<?, ?> device = null;
    private OnUpdateInView onUpdateInView;
    private DeviceSendDataStrategy deviceSendDataStrategy;
    /**
     * Milliseconds (5000) that the update-view flag stays set after a tagged send before
     * updateViewFlagRunnable clears it.
     */
    private int intervalUpdateViewDelay = 5 * 1000;
    /**
     * Bound to the main looper, so delayed connects, send results and the flag reset all run on
     * the UI thread.
     */
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private BaseBleNsdManager bleManager;
    private Context context;

    public BleNsdControlDelegate(Context context) {
        this.context = context;
    }

    /**
     * 初始化设备与蓝牙管理对象
     */
    public void onCreate(BleNsdConfig bleConfig) {
        Logc.i("### Delegate..实例化对象 " + this);
        // Added first so that onDestroy's last-instance check counts this delegate.
        delegateSets.add(this);
        this.device = bleConfig.getDeviceBean();
        bleManager = bleConfig.getBleManager();
        bleManager.setDeviceBean(device);
        // 注册数据监听
        setDataListener(bleManager);
        // Runs after the manager already has the device and the listener; an empty MAC aborts with
        // IllegalArgumentException before the send strategy is created.
        if (TextUtils.isEmpty(device.getMacAddress())) {
            throw new IllegalArgumentException("bluetooth mac can't be null!");
        }
        // iSendDataStrategyCb is a field initializer, so it is already set here; the strategy
        // hands each packet it releases to it, and it forwards the packet to the private
        // send(SendPacketData).
        deviceSendDataStrategy = new DeviceSendDataStrategy(iSendDataStrategyCb);
    }

    /**
     * 设备数据回调监听
     *
     * @param manager
     */
    private void setDataListener(IBleManager manager) {
        // Each status the manager reads for this device goes to the view callback if one is set,
        // and is dropped otherwise.
        manager.setReadListener(device, status -> {
            if (onUpdateInView != null) {
                onUpdateInView.updateRun(status);
            }
        });
    }

    /**
     * 蓝牙设备mac地址
     */
    public void getMac() {
        // Uses the serial from CommonApi unless the Clink BLE API is disabled or this product
        // skips saving to Clink. In that case it uses the TortanexApi identifier.
        if (!ClinkSDK.getInstance().isDisableClinkBleApi()
                && !ClinkSDK.getInstance().isSkipSaveToClink(device.getProductId())) {
            // The response data must be JSON with a deviceSerialNumber. A missing key, invalid
            // JSON or an empty value falls through to connect with an empty string, and so does a
            // request error.
            CommonApi.getInstance().getSerial(device.getDeviceId()).subscribe(apiResult -> {
                String data = apiResult.getData();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String identy = jsonObject.getString("deviceSerialNumber");
                    Logc.hetMobLogInfo("ble control====: identifier " + identy);
                    if (!TextUtils.isEmpty(identy)) {
                        connect(identy);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                connect("");
            }, throwable -> {
                Logc.e(TAG, throwable);
                connect("");
            });
        } else {
            TortanexApi tortanexApi = new TortanexApi.Builder().build();
            // The identifier from result.data goes straight to connect with no emptiness check; a
            // request error connects with an empty string.
            tortanexApi.getDeviceIdentifier(device.getDeviceId()).subscribe(result -> connect(result.data.deviceIdentifier), throwable -> {
                Logc.e(TAG, throwable);
                connect("");
            });
        }
    }


    /**
     * 蓝牙连接
     *
     * @param mac
     */
    public void connect(String mac) {
        // The 1000 ms delay on the main handler defers the manager call, and onDestroy's
        // removeCallbacksAndMessages cancels a connect that is still pending.
        mDelivery.postDelayed(() -> {
            bleManager.connect(mac);
        }, 1000);
    }


    /**
     * 摧毁实例，释放相关对象
     */
    public void onDestroy() {
        delegateSets.remove(this);
        // Clears this handler's pending connects, flag resets and result deliveries even when
        // other delegates are still alive.
        mDelivery.removeCallbacksAndMessages(null);
        // Only the last live delegate destroys its manager; earlier ones return and leave the
        // manager as it is.
        if (!delegateSets.isEmpty()) {
            return;
        }
        if (bleManager != null) {
            bleManager.onDestroy();
        }
    }

    /**
     * 蓝牙是否连接
     *
     * @return
     */
    public boolean getConnected() {
        // False before onCreate, and whenever the manager reports any state other than
        // CONNECT_SUCCESS.
        return bleManager != null && bleManager.getState() == State.CONNECT_SUCCESS;
    }

    private void setUpdateViewStatus(boolean status) {
        if (onUpdateInView != null) {
            onUpdateInView.setUpdateViewStatus(status);
        }
    }

    /**
     * 发送control 的集合
     *
     * @param map
     * @param callback
     */
    public synchronized void send(Map map, int type, ICtrlCallback callback) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (map == null) {
            callback.onFailed(new Exception("map is null."));
            return;
        }
        // Serialises the map with Gson, so a map of power to 1 becomes {"power":1}, and then goes
        // through the JSON overload with tag false.
        String json = GsonUtil.getInstance().toJson(map);
        send(json, type, callback);
    }

    /**
     * 发送control 的json数据
     *
     * @param json
     * @param callback
     */
    public synchronized void send(String json, ICtrlCallback callback) {
        // Uses packet type 0 and leaves the update-view flag alone.
        send(json, 0, callback, false);
    }

    public synchronized void send(String json, int type, ICtrlCallback callback) {
        send(json, type, callback, false);
    }

    /**
     * 发送control 的json数据，且需要在回调时tag时固件上报数据回调
     *
     * @param json
     * @param callback
     */
    public synchronized void send(String json, int type, ICtrlCallback callback, boolean tag) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (TextUtils.isEmpty(json)) {
            callback.onFailed(new Exception("json is null."));
            return;
        }

        // A tagged send marks the view as waiting for a device report and restarts the 5 s timer
        // that clears the mark, so repeated tagged sends keep pushing the reset back.
        if (tag) {
            setUpdateViewStatus(true);
            postUpdateViewDelay();
        }

        SendPacketData packetData = new SendPacketData<>(json, callback);
        packetData.setType(type);
        // Only queues the packet; the strategy decides when it reaches send(SendPacketData), and
        // the callback fires later from there.
        deviceSendDataStrategy.addFilter(packetData);
    }

    /**
     * 发送control 的顺序指令
     *
     * @param data
     * @param callback
     * @param tag
     */
    public synchronized <T> void send(int type, T data, ICtrlCallback callback, boolean tag) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (tag) {
            setUpdateViewStatus(true);
            postUpdateViewDelay();
        }
        // No JSON is attached, so the private send parses "{}" in its place and hands the data
        // object itself to the manager.
        SendPacketData packetData = new SendPacketData(null, callback);
        packetData.setType(type);
        packetData.setData(data);
        deviceSendDataStrategy.addFilter(packetData);
    }

    /**
     * A field initializer, so it exists before onCreate builds the strategy that uses it.
     */
    ISendDataStrategyCb iSendDataStrategyCb = (ISendDataStrategyCb<SendPacketData>) packetData -> send(packetData);


    private void send(SendPacketData packetData) {
        if (packetData == null) {
            return;
        }
        String json = packetData.getJson();

        Logc.d(TAG, "send json = " + json);
        ICtrlCallback callback = packetData.getCallback();
        if (device == null) {
            if (callback != null) {
                callback.onFailed(new Exception("device is null."));
            }
            return;
        }
        if (bleManager == null) {
            callback.onFailed(new Exception("bleManager is null."));
            Logc.i("Should not control before init completely!");
            return;
        }
        // An empty json is accepted only when a data object is present. send(type, data, cb, tag),
        // for example, yields a null json with data set, so json becomes "{}" and passes parsing.
        if (TextUtils.isEmpty(json)) {
            if (packetData.getData() == null) {
                callback.onFailed(new Exception("data is null."));
                return;
            }
            json = "{}";
        }

        // Any exception here, such as a non-integer updateFlag, is logged and reported to the
        // callback.
        try {
            // Anything that is not a JSON object, such as a bare array "[1]", throws here, and the
            // catch below reports it to the callback.
            JSONObject jsondata0 = new JSONObject(json);
            if (json.contains("updateTime") && jsondata0.has("updateTime")) {
                jsondata0.remove("updateTime");
            }
            if (json.contains("userId") && jsondata0.has("userId")) {
                jsondata0.remove("userId");
            }
            // An updateFlag of 0, or no updateFlag at all, turns on automatic calculation in
            // ProtocolManager; a non-zero value leaves that setting as it was.
            if (json.contains("updateFlag")) {

                int flag = jsondata0.getInt("updateFlag");
                if (flag == 0) {
                    // updateFlag为0时，下发的时候自动计算；
                    jsondata0.remove("updateFlag");
                    ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);
                }
            } else {
                // 默认自动计算；
                ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);
            }
            jsondata0.toString();

            // When a data object is set, the manager sends that object; otherwise it sends the
            // original json string.
            Object sendData = packetData.getData();
            if (sendData == null) {
                sendData = json;
            }

            // Both outcomes are posted to the main handler, so the callback runs on the UI thread
            // whatever thread the manager reports on.
            bleManager.send(sendData, new SendListener() {
                @Override
                public void onSendSuccess(int cmd, Object object) {
                    mDelivery.post(() -> {
                        if (callback != null) {
                            callback.onSucess();
                        }
                        Logc.i("onSendSuccess");
                    });
                }

                @Override
                public void onSendFailed(int cmd, Object object, Throwable throwable) {
                    mDelivery.post(() -> {
                        if (callback != null) {
                            // An EncodeException from the protocol coder is reported as a protocol
                            // error rather than a plain failure.
                            if (throwable instanceof EncodeException) {
                                callback.onProtocolError(throwable);
                            } else {
                                callback.onFailed(throwable);
                            }
                        }
                        Logc.i("onSendFailed:" + throwable);
                    });
                }
            });
        } catch (Exception e) {
            Logc.d(TAG, e.toString());
            if (callback != null) {
                callback.onFailed(e);
            }
        }
    }

    /**
     * Keeping a single Runnable instance lets postUpdateViewDelay remove the pending reset before
     * posting a new one.
     */
    private Runnable updateViewFlagRunnable = () -> setUpdateViewStatus(false);

    private void postUpdateViewDelay() {
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        mDelivery.postDelayed(updateViewFlagRunnable, intervalUpdateViewDelay);
    }


    /**
     * 获取协议列表
     *
     * @param deviceBean
     */
    private void getProtocolData(DeviceBean deviceBean) {
        //协议时间戳
        String tempTime = ProtocolManager.getInstance().getProtocolDate(AppDelegate.getAppContext(), deviceBean);
        //获取数据
        DeviceApi.getApi().getProtocolListByProductId(String.valueOf(deviceBean.getProductId()), tempTime, 0).subscribe(data -> {
            // A null model or an empty protocol list is reported as "no xml protocol!" and a
            // request error as "error on get xml protocol!"; a non-empty list reports nothing.
            if (data != null) {
                ProtocolDataModel protocolDataModel = ProtocolManager.getInstance()
                        .loadFromJson(AppDelegate.getAppContext(), data);
                if (protocolDataModel == null) {
                    if (onUpdateInView != null) {
                        onUpdateInView.updateError(new Throwable("no xml protocol!"));
                    }
                } else {
                    List<ProtocolBean> protocolBeanList = protocolDataModel.getList();
                    if (protocolBeanList == null || protocolBeanList.size() <= 0) {
                        if (onUpdateInView != null) {
                            onUpdateInView.updateError(new Throwable("no xml protocol!"));
                        }
                    }
                }
            }
        }, throwable -> {
            if (onUpdateInView != null) {
                onUpdateInView.updateError(new Throwable("error on get xml protocol!"));
            }
        });
    }

    @Override
    public void onDeviceOnlineListener(boolean online, String mac) {
        // Compares MACs case-insensitively and only logs; the online state is not stored.
        if (!TextUtils.isEmpty(mac) && device.getMacAddress().equalsIgnoreCase(mac)) {
            Logc.e("[" + mac + (online ? "] 设备在线" : "]sheb离线"));
        }
    }

    @Override
    public void onDeviceReconnect(String mac) {
        // An empty mac skips the match check entirely; a matching mac is logged only while a view
        // callback is set.
        if (!TextUtils.isEmpty(mac)) {
            if (!device.getMacAddress().equalsIgnoreCase(mac)) {
                return;
            }
            if (onUpdateInView != null) {
                Logc.e("[" + mac + ":重连]");
            }
        }
    }

    @Override
    public String getTargetDeviceMacAddress() {
        // Null until onCreate sets the device.
        return device == null ? null : device.getMacAddress();
    }

    @Override
    public void onReceive(int type, byte[] data, String json) {
        if (onUpdateInView == null) {
            return;
        }
    }

    @Override
    public void onDeviceError(String reason) {
    }

    @Override
    public void onDeviceReady(String mac) {
    }

    @Override
    public void onPower(int power) {
    }

    /**
     * Replaces any earlier view callback; read statuses, the update-view flag and protocol errors
     * all go to the one set here.
     */
    public void setOnUpdateDataInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
    }
}
