/*
 * Drives one bluetooth device for a view: it prepares the data format, starts a state manager,
 * queues outgoing commands and forwards device events back to the view. onCreate must run first;
 * when no converter is supplied it loads a legacy protocol or a physical model, possibly
 * asynchronously, and only then creates the manager. Each public send starts a thread that blocks
 * on a shared lock until the manager exists or the delegate is destroyed, then hands a packet to
 * the send strategy, which calls back into the private send that talks to the manager. Send
 * results reach callbacks on the main thread, while received data, status and errors reach the
 * view through the observer methods. All live delegates sit in a static set, so the bluetooth
 * service stops only when the last one is destroyed.
 */
package com.calsalio.device.logic.control;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.tortanex.sdk.blev5x.PhysicalModelManager;
import cn.tortanex.sdk.blev5x.protocol.PhysicalModel;

import com.google.gson.Gson;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.bean.SendPacketData;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.ICtrlCallbackEx;
import com.calsalio.device.logic.control.callback.IDataConverter;
import com.calsalio.device.logic.control.callback.ISendDataStrategyCb;
import com.calsalio.device.logic.control.callback.OnUpdateBleDataInView;
import com.calsalio.device.logic.control.callback.SendListenerEx;
import com.calsalio.device.logic.control.manager.BleStatusEnum;
import com.calsalio.device.logic.control.manager.BluetoothDeviceStateManager;
import com.calsalio.device.logic.control.manager.DeviceSendDataStrategy;
import com.calsalio.device.logic.control.manager.ob.IBleDeviceObserver;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.ProtocolBean;
import com.calsalio.xml.protocol.model.ProtocolDataModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BleControlDelegate implements IBleDeviceObserver {

    //统一管理BleControlDelegate 信息
    private static Set<BleControlDelegate> delegateSets = new HashSet<>();

    /**
     * Set by onDestroy and cleared by onCreate; waiting senders stop waiting on it, and onBleInit
     * skips creating the manager when it is set.
     */
    public boolean isDestroy;
    /**
     * Taken from the config in onCreate; its MAC must be non-empty, and its product flag picks
     * which address commands go to.
     */
    private DeviceBean device = null;
    protected SendListenerEx sendListenerEx;
    private IDataConverter dataConverter;
    private OnUpdateBleDataInView onUpdateBleDataInView;
    /**
     * Null until onBleInit runs; senders block in getBluetoothDeviceStateManager while it is null.
     */
    private BluetoothDeviceStateManager bluetoothDeviceStateManager;
    /**
     * How long, in milliseconds, the view-update flag stays set after a delayed-update send; each
     * new such send restarts the 5000 ms timer.
     */
    private int intervalUpdateViewDelay = 5000;// ms
    /**
     * Main-thread handler that delivers send results and clears the view-update flag.
     */
    private Handler mDelivery;
    /**
     * Empty array used only as a monitor: senders wait on it, and onBleInit and onDestroy notify
     * all waiters.
     */
    byte[] lock = new byte[0];

    /**
     * Packets added here come back through iSendDataStrategyCb to the private send.
     */
    private DeviceSendDataStrategy deviceSendDataStrategy;

    /**
     * Clone of the caller's config; later steps set the data version on this object and pass it to
     * the manager.
     */
    private BleConfig config;

    /**
     * Handed to the manager only inside onBleInit, so it must be set before the manager is created
     * to take effect.
     */
    private IConnectCallback extraConnectCallback;

    public BleControlDelegate() {
        // Bound to the main looper, so callbacks posted from worker threads run on the UI thread.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public byte[] softwareRevision;//设备软件版本

    public void setSendListenerEx(SendListenerEx sendListenerEx) {
        this.sendListenerEx = sendListenerEx;
    }

    /**
     * Registers this delegate, reads the device and converter, and starts the path that ends in
     * onBleInit. The config's device bean must be non-null, and an empty MAC throws
     * IllegalArgumentException.
     */
    public void onCreate(BleConfig bleConfig) {

        isDestroy = false;
        Logc.i("### Delegate..实例化对象 " + BleControlDelegate.this);
        delegateSets.add(this);

        device = bleConfig.getDeviceBean();
        dataConverter = bleConfig.getDataConverter();
        if (TextUtils.isEmpty(device.getMacAddress())) {
            throw new IllegalArgumentException("bluetooth mac  can't be null!");
        }

        config = bleConfig.clone();

        // With no converter, the manager is created only once the protocol or physical model
        // lookup ends, found or not. That may happen asynchronously, so sends queued before then
        // keep waiting.
        if(dataConverter == null) {
            // Legacy devices use a protocol from assets or the platform; all others use a physical
            // model keyed by product id.
            if (bleConfig.isLegacyDevice()) {
                getProtocolData(device);
            } else {
                // A model already registered for the product id is used at once; otherwise it is
                // fetched from the platform and handled in the subscriber.
                PhysicalModel model = PhysicalModelManager.getInstance().getModelByProductId(bleConfig.getDeviceBean().getProductId());
                if (model != null) {
                    processPhysicalModel(bleConfig.getDeviceBean().getProductId(), model);
                } else {
                    DeviceApi.getApi().getPhysicalModel(bleConfig.getDeviceBean().getProductId())
                            .subscribe(result -> {
                                if (result != null && result.isOK() && result.getData() != null) {
                                    processPhysicalModel(bleConfig.getDeviceBean().getProductId(), result.getData());
                                } else {
                                    // The view is told of the error, and the manager is created
                                    // without a physical model.
                                    Logc.e("ERROR in getting physical model from platform: " + result);
                                    onPhysicalModelError();
                                }
                            }, throwable -> {
                                throwable.printStackTrace();
                                onPhysicalModelError();
                            });

                }
            }
        } else {
            // With a converter, the manager is created at once from the cloned config.
            onBleInit(config);
        }

        deviceSendDataStrategy = new DeviceSendDataStrategy(iSendDataStrategyCb);

    }


    /**
     * Creates and starts the manager, attaches the extra connect callback and this observer, then
     * wakes every waiting sender. It does nothing after onDestroy, so a late protocol or model
     * result starts no manager.
     */
    private void onBleInit(BleConfig bleConfig){
        if (isDestroy) {
            return;
        }

        bluetoothDeviceStateManager = new BluetoothDeviceStateManager();
        bluetoothDeviceStateManager.startBleService(bleConfig);

        bluetoothDeviceStateManager.setExtraConnectCallback(extraConnectCallback);

        bluetoothDeviceStateManager.registerObserver(this);

        // Wakes every sender blocked in getBluetoothDeviceStateManager; each rechecks the field,
        // finds the manager set and goes on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }).start();
    }


    /**
     * Marks the delegate destroyed and removes it from the shared set. The bluetooth service is
     * stopped only when no delegate remains: with two open delegates, the first destroy leaves it
     * running and the second stops it.
     */
    public void onDestroy() {

        isDestroy = true;
        delegateSets.remove(this);
        if(delegateSets.isEmpty()){
            // Only this delegate's manager is stopped, and only if it was ever created.
            if (bluetoothDeviceStateManager != null) {
                bluetoothDeviceStateManager.stopBleService();
            }
        }
        // Wakes all waiting senders. They stop waiting because isDestroy is set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }).start();

    }


    /**
     * False until the manager exists, then whatever the manager reports.
     */
    public boolean getConnected() {
        return bluetoothDeviceStateManager != null && bluetoothDeviceStateManager.getConnected();
    }

    /**
     * Called by the strategy with each packet it releases, routing it to the private send.
     */
    ISendDataStrategyCb iSendDataStrategyCb = new ISendDataStrategyCb<SendPacketData>() {
        @Override
        public void filterData(SendPacketData sendPacketData) {
            send(sendPacketData);
        }
    };

    /**
     * Posted with a delay by postUpdateViewDelay to clear the view-update flag.
     */
    private Runnable updateViewFlagRunnable = new Runnable() {

        @Override
        public void run() {
            setUpdateViewStatus(false);
        }
    };

    /**
     * 控制界面更新标志
     */
    private void setUpdateViewStatus(boolean status) {
        // Ignored when no view listener is set.
        if (onUpdateBleDataInView != null) {
            onUpdateBleDataInView.setUpdateViewStatus(status);
        }
    }

    /**
     * Serializes the map with GsonUtil and forwards the JSON. A null device or map fails the
     * callback right away on the caller's thread, whereas the later checks run on a worker thread.
     */
    public synchronized void send(Map map, int mType, ICtrlCallback callback) {

        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }

        if (map == null) {
            callback.onFailed(new Exception("map is null."));
            return;
        }

        String json = GsonUtil.getInstance().toJson(map);

        send(json, mType, callback);
    }


    /**
     * Same as the four-argument form, without delaying view updates.
     */
    public synchronized void send(final String json, final int mType, final ICtrlCallback callback) {
        send(json, mType, callback, false);
    }

    /**
     * Returns at once; the checks, the wait for the manager and the queueing run on a new thread.
     * Early failures therefore reach the callback on that thread, and send results reach it on the
     * main thread. The synchronized modifier covers only starting the thread.
     */
    public synchronized void send(final String json, final int mType, final ICtrlCallback callback,
                                  final boolean isDeleyUpdateView) {
        new Thread() {
            @Override
            public void run() {

                if (device == null) {
                    callback.onFailed(new Exception("device is null."));
                    return;
                }

                if (TextUtils.isEmpty(json)) {
                    callback.onFailed(new Exception("json is null."));
                    return;
                }

                // Wait until the bluetooth manager has been created
                getBluetoothDeviceStateManager();

                // Sets the view flag and restarts the timer that clears it after
                // intervalUpdateViewDelay ms.
                if (isDeleyUpdateView) {
                    setUpdateViewStatus(true);
                    postUpdateViewDelay();
                }

                // The packet carries the JSON and leaves its data null, so the private send builds
                // the payload from the JSON.
                SendPacketData sendPacketData = (SendPacketData) new SendPacketData<String>(json, callback).setType(mType);

                deviceSendDataStrategy.addFilter(sendPacketData);

            }
        }.start();
    }


    /**
     * Variant that sends a ready object instead of JSON; the packet's JSON is null and data is
     * passed through as given.
     */
    public synchronized <T> void send(final int mType, final T data, final ICtrlCallback callback,
                                      final boolean isDeleyUpdateView) {
        new Thread() {
            @Override
            public void run() {

                if (device == null) {
                    callback.onFailed(new Exception("device is null."));
                    return;
                }

                // Wait until the bluetooth manager has been created
                getBluetoothDeviceStateManager();

                if (isDeleyUpdateView) {
                    setUpdateViewStatus(true);
                    postUpdateViewDelay();
                }

                SendPacketData sendPacketData = new SendPacketData<>(null, callback);

                sendPacketData.setType(mType);
                sendPacketData.setData(data);
                deviceSendDataStrategy.addFilter(sendPacketData);

            }
        }.start();
    }


    private BluetoothDeviceStateManager getBluetoothDeviceStateManager() {

        // Several threads may wait here, so onBleInit and onDestroy wake all of them. Waiting
        // stops once the delegate is destroyed. If interrupted or destroyed, this returns the
        // field as it is, possibly null.
        try {
            // The loop rechecks after every wake-up, so a notify that leaves the manager null just
            // leads to another wait.
            while (bluetoothDeviceStateManager == null && !isDestroy) {
                synchronized (lock) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
        }

        return bluetoothDeviceStateManager;
    }


    /**
     * Called by the strategy for each packet: it resolves the payload, picks the target address
     * and sends through the manager. The result is posted to the packet's callback on the main
     * thread and also passed to sendListenerEx on the thread of the manager's callback.
     */
    private void send(final SendPacketData sendPacketData) {

        if (sendPacketData == null) {
            return;
        }

        final String json = sendPacketData.getJson();
        final ICtrlCallback callback = sendPacketData.getCallback();

        if (device == null) {

            if (callback != null) {
                callback.onFailed(new Exception("device is null."));
            }
            return;
        }
        // Explicit data wins; otherwise the JSON is sent, converted to bytes when a converter
        // exists. For example, a JSON send with a converter sends bytes, and without one sends the
        // JSON string.
        Object data = sendPacketData.getData();
        if (data == null) {
            data = json;
            if (dataConverter != null) {
                data = dataConverter.convertToBytes(json);
            }
        }

        try {
            // Reached if the wait ended through destroy or interrupt before the manager existed.
            if (bluetoothDeviceStateManager == null) {
                if (callback != null) {
                    callback.onFailed(new Exception("bluetoothDeviceStateManager is null."));
                }
                return;
            }

            Logc.i("send" + sendPacketData.getType() + ",data=" + data);

            String tarMac=null;

            // Product flag 1 targets the physical address and any other value targets the MAC, as
            // in getTargetDeviceMacAddress.
            if (device.getProductFlag() == 1) {
                tarMac=device.getPhysicalAddr();
            } else {
                tarMac=device.getMacAddress();
            }

            bluetoothDeviceStateManager.send(sendPacketData.getType(), data,tarMac, new SendListenerEx() {
                @Override
                public void onSendSuccess(final int type, final Object data, final String decodePacketJson) {
                    Logc.i("onSendSuccess:" + type);
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            // Extended callbacks receive the decoded reply JSON; plain ones
                            // receive only onSucess.
                            if (callback instanceof ICtrlCallbackEx) {
                                ((ICtrlCallbackEx) callback).onSuccess(decodePacketJson);
                            } else if (callback != null) {
                                callback.onSucess();
                            }
                            Logc.i("onSendSuccess " + decodePacketJson);
                        }
                    });


                    // The outer listener runs on the manager's callback thread and is not posted
                    // to the main thread.
                    if (sendListenerEx != null) {
                        sendListenerEx.onSendSuccess(type, data, decodePacketJson);
                    }
                }

                @Override
                public void onSendFailed(final int type, final Object data, final Throwable throwable) {
                    Logc.i("onSendFailed:" + type);
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                if (throwable instanceof EncodeException) {
                                    callback.onFailed(throwable);
                                } else {
                                    callback.onFailed(throwable);
                                }
                            }
                            Logc.i("onSendFailed:" + String.valueOf(throwable));
                        }
                    });

                    if (sendListenerEx != null) {
                        sendListenerEx.onSendFailed(type, data, throwable);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown by the manager's send are only printed, and the packet's callback
            // is not called.
            e.printStackTrace();
        }
    }


    /**
     * 延时更新界面标志
     */
    private void postUpdateViewDelay() {
        // Removing first keeps a single pending timer, so the flag clears intervalUpdateViewDelay
        // ms after the most recent delayed send.
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        mDelivery.postDelayed(updateViewFlagRunnable, intervalUpdateViewDelay);
    }

    /**
     * 获取协议数据
     */
    public void getProtocolData(DeviceBean deviceBean) {
        // Stored protocol date for this device, sent along with the platform request.
        String version = ProtocolManager.getInstance().getProtocolDate(AppDelegate.getAppContext(), deviceBean);

        // Prefer a protocol bundled in the assets, otherwise fetch it from the platform.
        try {
            // The asset path is built from the product id; for example, product 12 reads
            // 3A/12.json.
            final String localProtocolAssetPath = "3A/" + deviceBean.getProductId() + ".json";
            InputStream ins = AppDelegate.getAppContext().getResources().getAssets().open(localProtocolAssetPath);
            byte[] buffer = new byte[1024];
            int len = -1;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the asset in 1024-byte chunks until read returns -1.
            while ((len = ins.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            ins.close();
            out.close();
            final String localProtocol = out.toString();
            if (!TextUtils.isEmpty(localProtocol)) {
                Logc.d("Using protocol from assets " + localProtocolAssetPath);
                process3AProtocolJson(localProtocol, deviceBean.getProductId());
                return;
            }
        } catch (IOException e) {
            // A missing asset throws IOException, which is printed and falls through to the
            // platform fetch.
            e.printStackTrace();
        }

        Logc.d("Retrieving protocol from platform.");
        // Asynchronous: onBleInit runs inside process3AProtocolJson on success or in the error
        // handler, so the manager appears only after the request completes.
        DeviceApi.getApi().getProtocolListByProductId(deviceBean.getProductId() + "", version, 0)
                .subscribe(protocolJson -> {

                    if (protocolJson != null) {
                        process3AProtocolJson(protocolJson, deviceBean.getProductId());
                    }
                }, throwable -> {

                    // On failure the view is told, and the manager is still created without a data
                    // version being set here.
                    if (onUpdateBleDataInView != null) {
                        onUpdateBleDataInView.updateDeviceError("error on get xml protocol!");
                    }
                    onBleInit(config);

                });

    }

    /**
     * Parses the protocol JSON. With a non-empty list, the first entry's product version becomes
     * the config data version before the manager starts, and the view then receives the device
     * JSON for the product.
     */
    private void process3AProtocolJson(String protocolJson, int productId) {
        ProtocolDataModel model = ProtocolManager.getInstance().loadFromJson(AppDelegate.getAppContext(), protocolJson);

        // A null model still creates the manager, so pending sends do not keep waiting.
        if (model == null) {
            if (onUpdateBleDataInView != null) {
                onUpdateBleDataInView.updateDeviceError("no xml protocol!");
            }
            onBleInit(config);
        } else {
            List<ProtocolBean> list = model.getList();
            if (list == null || list.size() <= 0) {
                if (onUpdateBleDataInView != null) {
                    onUpdateBleDataInView.updateDeviceError("no xml protocol!");
                }
                onBleInit(config);
            } else {
                ProtocolBean protocolBean = list.get(0);
                config.setDataVersion(protocolBean.getProductVersion());
                onBleInit(config);
                // The view gets the protocol only after the manager has been started.
                onUpdateBleDataInView.onProtocolReady(ProtocolManager.getInstance().getDeviceJson(productId, (short) 0x40));
            }
        }
    }

    /**
     * Registers the model so later lookups by this product id find it without a platform call,
     * sets data version 0, starts the manager, then passes the model's control protocol to the
     * view as JSON.
     */
    private void processPhysicalModel(int productId, PhysicalModel model) {
        PhysicalModelManager.getInstance().registerModel(productId, model);
        config.setDataVersion(0);
        onBleInit(config);
        onUpdateBleDataInView.onProtocolReady(new Gson().toJson(model.getControlProtocol()));
    }

    /**
     * Reports the failure and still starts the manager, so waiting senders are released.
     */
    private void onPhysicalModelError() {
        if (onUpdateBleDataInView != null) {
            onUpdateBleDataInView.updateDeviceError("error on get physical model!");
        }
        onBleInit(config);
    }

    @Override
    public void onDeviceOnlineListener(boolean isOnline, String mac) {
        if (!TextUtils.isEmpty(mac) && device.getMacAddress().equalsIgnoreCase(mac)) {
            Logc.e("[" + mac + (isOnline ? "] 设备在线" : "]sheb离线"));
            if (isOnline) {
                if (onUpdateBleDataInView != null) {
                    onUpdateBleDataInView.updateDeviceStatus(BleStatusEnum.ONLINE);
                }
            } else {
                if (onUpdateBleDataInView != null) {
                    onUpdateBleDataInView.updateDeviceStatus(BleStatusEnum.OFFLINE);
                }
            }
        }
    }

    @Override
    public void onDeviceReconnect(String mac) {
        // Uses the same MAC filter and reports RECONNECT.
        if (!TextUtils.isEmpty(mac) && device.getMacAddress().equalsIgnoreCase(mac)) {
            if (onUpdateBleDataInView != null) {
                Logc.e("[" + mac + ":重连]");
                onUpdateBleDataInView.updateDeviceStatus(BleStatusEnum.RECONNECT);
            }
        }
    }

    @Override
    public String getTargetDeviceMacAddress() {
        // Physical address for product flag 1, MAC otherwise; null before onCreate sets the
        // device.
        if (device == null) {
            return  null;
        }
        if (device.getProductFlag() == 1) {
            return device.getPhysicalAddr();
        }
        return device.getMacAddress();
    }

    @Override
    public void onReceive(int type, byte[] data, String json) {
        if (onUpdateBleDataInView == null) {
            return;
        }
        // JSON takes precedence over raw bytes, and the bytes are cloned so the view gets its own
        // array.
        if (!TextUtils.isEmpty(json)) {
            onUpdateBleDataInView.updateJson(type, json);
        } else if (data != null) {
            onUpdateBleDataInView.updateData(type, data.clone());
        }
    }


    @Override
    public void onDeviceError(String msg) {
        // Device errors, readiness and power are forwarded to the view only when one is set.
        if (onUpdateBleDataInView != null) {
            onUpdateBleDataInView.updateDeviceError(msg);
        }
    }

    @Override
    public void onDeviceReady(String mac) {
        if (onUpdateBleDataInView != null) {
            onUpdateBleDataInView.updateDeviceReady(mac);
        }
    }

    @Override
    public void onPower(int power) {
        if (onUpdateBleDataInView != null) {
            onUpdateBleDataInView.updateDevicePower(power);
        }
    }

    /**
     * Events that arrive while this is null are dropped by the null checks.
     */
    public void setOnUpdateBleDataInView(OnUpdateBleDataInView onUpdateBleDataInView) {
        this.onUpdateBleDataInView = onUpdateBleDataInView;
    }


    public void setExtraConnectCallback(IConnectCallback extraConnectCallback) {
        this.extraConnectCallback = extraConnectCallback;
    }
}
