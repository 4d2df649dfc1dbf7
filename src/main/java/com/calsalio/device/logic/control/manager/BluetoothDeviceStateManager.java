/*
 * Manages one Bluetooth device's connection and command traffic. startBleService fills the mac and
 * type fields of a BleConfig, and config() builds the device state, subscribes reply callbacks for
 * several command words and hands the state to the shared BluetoothDeviceManager. Each send
 * registers a SendListener, turns String parameters into bytes with the product's physical model
 * or ProtocolManager, and issues a read or a write. Replies reach writeCallback, which decodes the
 * bytes to JSON, notifies observers through dispatch, and completes and removes the matching
 * listeners. Because send and both callbacks read bleConfig, startBleService must run before any
 * of them.
 */
package com.calsalio.device.logic.control.manager;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.tortanex.sdk.blev5x.PhysicalModelManager;
import cn.tortanex.sdk.blev5x.protocol.PhysicalModel;
import cn.tortanex.sdk.blev5x.utils.ByteUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.IDeviceConnectCallback;
import com.calsalio.bluetoothbase.common.BleExceptionCode;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;
import com.calsalio.bluetoothoperate.device.HetOpenPlatformBluetoothDevice;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.manager.model.BluetoothDeviceState;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.callback.SendListener;
import com.calsalio.device.logic.control.callback.SendListenerEx;
import com.calsalio.device.logic.control.manager.ob.DeviceObservable;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;

public class BluetoothDeviceStateManager extends DeviceObservable implements IDeviceConnectCallback {
    /**
     * Stays empty until config() copies the configured mac, and send reports INITIATED_ERR through
     * the callback while it is empty.
     */
    private String mac = "";
    /**
     * Assigned only in startBleService; most methods dereference it without a null check.
     */
    private BleConfig bleConfig;
    private BluetoothDeviceManager bluetoothDeviceManager = BluetoothDeviceManager.getInstance();

    /**
     * Caller's history listener, stored by the send overload for command 0x31; hetHistoryListener
     * forwards its results here.
     */
    IHetHistoryListener mHetHistoryListener;

    //每个回包只通知一个监听的产品ID集合
    private static final List<Integer> oneByOneResponseProducts = new ArrayList<>();

    /**
     * A copy-on-write list lets writeCallback remove entries while iterating, because each
     * for-each walks a snapshot and never throws ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<SendListener> sendListeners = new CopyOnWriteArrayList<SendListener>();

    /**
     * Shared callback for the reply subscriptions made in config() and for every CmdInfo built by
     * send.
     */
    private IBleCallback<CmdInfo> writeCallback = new IBleCallback<CmdInfo>() {

        @Override
        public void onSuccess(CmdInfo data, int code) {
            if (data == null) {
                return;
            }

            // For a product registered as one-by-one, a success with code 0 is logged and dropped
            // before any decoding, dispatch or listener handling.
            if (code == 0 && oneByOneResponseProducts.contains(bleConfig.getDeviceBean().getProductId())) {
                Logc.d("Ignore custom push " + data);
                return;
            }

            try {
                // Decoders are tried in order: the product's physical model, then ProtocolManager
                // if it is loaded, then the config's data converter. The first one that applies
                // replaces the receive packet with a JSON string; if none applies, the packet is
                // left as it was.
                PhysicalModel model = PhysicalModelManager.getInstance().getModelByProductId(bleConfig.getDeviceBean().getProductId());

                Map<String, Object> objectMap = null;
                if (model != null && data.getRawData() != null) {
                    byte[] rawData = data.getRawData();
                    objectMap = model.decode(data.getCmd(), rawData);
                }

                if (objectMap != null) {
                    String json = new Gson().toJson(objectMap);
                    data.setReceivePacket(json);

                    Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "设备返回JSON(v5x physical model):" + json);
                } else if (ProtocolManager.getInstance().isLoad() && data.getRawData() != null) {
                    String json = ProtocolManager.getInstance().decode(getPackDataBean(mac, data));
                    data.setReceivePacket(json);

                    Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "设备返回JSON:" + json);
                } else if (bleConfig.getDataConverter() != null) {
                    String json = bleConfig.getDataConverter().convertToJson(data.getCmd(), data.getRawData());
                    data.setReceivePacket(json);

                    Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "设备返回JSON:" + json);
                }
            } catch (Exception e) {
                // A decoding error is swallowed, so dispatch and the listeners still run with the
                // undecoded receive packet.
                e.printStackTrace();
            }

            dispatch(data);

            for (SendListener listener : sendListeners) {
                // A listener matches when its command equals the reply's command or differs from
                // it by exactly 0xA000. For example, a listener for 0x0041 matches a reply 0xA041,
                // since 0xA041 - 0x0041 = 0xA000.
                if (Math.abs(listener.getCmd() - data.getCmd()) == 0x0A000 || listener.getCmd() == data.getCmd()) {
                    if (listener instanceof SendListenerEx) {
                        if (data.getReceivePacket() instanceof String) {
                            // For 0xA050 the reply counts as a failure if the JSON text contains
                            // "false" anywhere, and SendListenerEx.onSendFailed receives that text
                            // as the Throwable message.
                            if (data.getCmd() == 0xA050) {
                                if (((String) data.getReceivePacket()).contains("false")) {
                                    ((SendListenerEx) listener).onSendFailed(listener.getCmd(), data.getRawData(), new Throwable((String) data.getReceivePacket()));
                                } else {
                                    ((SendListenerEx) listener).onSendSuccess(listener.getCmd(), data.getRawData(), (String) data.getReceivePacket());
                                }
                            } else {
                                ((SendListenerEx) listener).onSendSuccess(listener.getCmd(), data.getRawData(), (String) data.getReceivePacket());
                            }
                        } else {
                            ((SendListenerEx) listener).onSendSuccess(listener.getCmd(), data.getRawData(), String.valueOf(data.getReceivePacket()));
                        }
                    } else {
                        // A plain SendListener gets only the command and the raw bytes, not the
                        // decoded text.
                        listener.onSendSuccess(listener.getCmd(), data.getRawData());
                    }
                    // Removing the listener after notifying it means it fires only once. Without
                    // the break below, every pending listener that matches receives the same
                    // reply.
                    sendListeners.remove(listener);

                    if (oneByOneResponseProducts.contains(bleConfig.getDeviceBean().getProductId())) {
                        Logc.d("Already notify. ONE response for ONE listener. BREAK");
                        break;
                    }

                }
            }
        }

        @Override
        public void onFailure(BleException e) {
            // Expects the exception's tag to be the CmdInfo; send sets that tag on the errors it
            // raises itself.
            CmdInfo cmdInfo = (CmdInfo) e.getTag();
            for (SendListener listener : sendListeners) {
                // Only exact command equality is checked here, without the 0xA000 offset, and the
                // loop stops at the first listener it fails.
                if (listener.getCmd() == cmdInfo.getCmd()) {
                    listener.onSendFailed(listener.getCmd(), cmdInfo, new Throwable(e.getDescription()));
                    sendListeners.remove(listener);
                    return;
                }
            }
        }
    };

    /**
     * Subscribed in config() for 0x3f3 and 0x3f9, and forwards the raw reply bytes to the power
     * observers.
     */
    private IBleCallback<CmdInfo> powerCallback = new IBleCallback<CmdInfo>() {
        @Override
        public void onSuccess(CmdInfo data, int code) {
            if (data == null) {
                return;
            }

            notifyBlePowerObserver(mac, data.getRawData());
        }

        @Override
        public void onFailure(BleException e) {
            Logc.e(Logc.HetLogRecordTag.INFO_BLUETOOTH, "电量更新" + e.getDescription());
        }
    };

    public boolean getConnected() {
        return isConnected;
    }

    //-------------------------------------------------------------
    public void config() {
        // The exception is caught in startBleService, so an invalid config only prints a stack
        // trace there.
        if (null == bleConfig || !bleConfig.checkValidity()) {
            throw new IllegalArgumentException("try a invalid config !");
        }
        mac = bleConfig.getMac();
        // Each call to config() builds a new device object with the configured reconnect limit.
        BaseBluetoothDevice baseBluetoothDevice = new HetOpenPlatformBluetoothDevice(bleConfig.getMac()).setMaxReconnectTimes(bleConfig.getMaxReconnect());
        baseBluetoothDevice.setOnDataCallback(bleConfig.getOnDataCallback());

        // Passing this as the connect callback is what routes connection events to
        // onConnectSuccess, onDisconnect and the other overrides below.
        BluetoothDeviceState bluetoothDeviceState = new BluetoothDeviceState(baseBluetoothDevice).setConnectCallback(this).setConnectStatusCallback(bleConfig.getConnectStatusCallback());
        // Every subscription uses a fresh CmdInfo. Commands 0xA041, 0xA057 and 0xA050 reply to
        // writeCallback, and 0x3f3 and 0x3f9 reply to powerCallback.
        CmdInfo info = new CmdInfo().setMac(bleConfig.getMac());
        info.setBleTaskCallback(writeCallback);
        info.setCmd(0xA041);
        bluetoothDeviceState.getBaseBluetoothDevice().subscribe(info);

        info = new CmdInfo().setMac(bleConfig.getMac());
        info.setBleTaskCallback(powerCallback);
        info.setCmd(0x3f3);
        bluetoothDeviceState.getBaseBluetoothDevice().subscribe(info);

        info = new CmdInfo().setMac(bleConfig.getMac());
        info.setBleTaskCallback(powerCallback);
        info.setCmd(0x3f9);
        bluetoothDeviceState.getBaseBluetoothDevice().subscribe(info);

        info = new CmdInfo().setMac(bleConfig.getMac());
        info.setBleTaskCallback(writeCallback);
        info.setCmd(0xA057);
        bluetoothDeviceState.getBaseBluetoothDevice().subscribe(info);
        //申请监听0xA050命令字回包
        info = new CmdInfo().setMac(bleConfig.getMac());
        info.setBleTaskCallback(writeCallback);
        info.setCmd(0xA050);
        bluetoothDeviceState.getBaseBluetoothDevice().subscribe(info);

        // Only after monitor registers the state with the shared manager do connection callbacks
        // and subscribed replies start to arrive.
        bluetoothDeviceManager.monitor(bluetoothDeviceState);
    }

    /**
     * 启动蓝牙服务
     */

    public void startBleService(BleConfig config) {
        try {
            bleConfig = config;
            // A product flag of 1 selects the physical address as the mac; any other flag uses the
            // device's MAC address.
            if (config.getDeviceBean().getProductFlag() == 1) {
                Logc.d("New product, use physicalAddr " + config.getDeviceBean().getPhysicalAddr());
                bleConfig.setMac(config.getDeviceBean().getPhysicalAddr());
            } else {
                bleConfig.setMac(config.getDeviceBean().getMacAddress());
            }

            // The casts keep only the low bits. For example, a subtype id of 300 becomes 44 as a
            // byte (300 - 256).
            bleConfig.setDeviceType((short) config.getDeviceBean().getDeviceTypeId());
            bleConfig.setDeviceSubType((byte) config.getDeviceBean().getDeviceSubtypeId());

            config();
        } catch (Exception e) {
            // Any failure, including an invalid config thrown by config(), is only printed, so the
            // caller gets no error.
            e.printStackTrace();
        }
    }

    public void stopBleService() {
        try {
            disconnect(mac);
            // Runs after disconnect so that pending listeners are cleared before the shared
            // manager is destroyed.
            onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.onDestroy();
        }
    }

    public void send(String mac, int type, byte[] data, SendListener onSendListener) throws Exception {
        // The listener is registered before the command goes out, so a reply that arrives quickly
        // can find it; addSendListener ignores null.
        addSendListener(onSendListener);
        CmdInfo info = new CmdInfo(writeCallback);
        info.setCmd(type);
        // A byte array goes out unchanged, since send(CmdInfo) repacks only String parameters.
        info.setSendParameter(data);
        info.setMac(mac);
        send(info);
    }

    public <T> void send(int cmd, T data, String mac, SendListener listener) throws Exception {
        addSendListener(listener);
        CmdInfo info = new CmdInfo(writeCallback);
        info.setCmd(cmd);
        listener.setCmd(cmd);
        // For 0x31, data must be an IHetHistoryListener. It is stored for forwarding, while the
        // internal hetHistoryListener rides along as the receive packet and intercepts the
        // results.
        if (cmd == 0x31) {
            mHetHistoryListener = (IHetHistoryListener) data;
            info.setReceivePacket(hetHistoryListener);
        }
        info.setSendParameter(data);
        info.setMac(mac);
        send(info);
    }

    IHetHistoryListener hetHistoryListener = new IHetHistoryListener() {
        @Override
        public void receiveFinish(byte[] bytes) {
            // An empty or null result goes straight to the caller; a non-empty result is uploaded
            // first and reported only after the upload finishes.
            if (bytes == null || bytes.length == 0) {
                if (mHetHistoryListener != null) {
                    mHetHistoryListener.receiveFinish(bytes);
                }
                return;
            }
            uploadHistoryData(bytes);
        }

        @Override
        public void onFail(String message) {
            if (mHetHistoryListener != null) {
                mHetHistoryListener.onFail(message);
            }
        }

        @Override
        public void onProgress(int progress) {
            if (mHetHistoryListener != null) {
                mHetHistoryListener.onProgress(progress);
            }
        }
    };

    /**
     * If bleConfig or its device bean is null, nothing is uploaded and the caller's listener is
     * never called.
     */
    private void uploadHistoryData(byte[] bytes) {
        if (bleConfig != null && bleConfig.getDeviceBean() != null) {
            DeviceApi.getApi().uploadBleData(bleConfig.getDeviceBean().getDeviceId(), bytes, 1).subscribe(new Action1<ApiResult<String>>() {
                @Override
                public void call(ApiResult<String> stringApiResult) {
                    try {
                        // Sends 0x35 with null data and no listener after a successful upload.
                        // Because null is not a String, it is written without any packing.
                        send(bleConfig.getMac(), 0x35, null, null);
                        if (mHetHistoryListener != null) {
                            mHetHistoryListener.receiveFinish(bytes);
                        }
                    } catch (Exception e) {
                        if (mHetHistoryListener != null) {
                            mHetHistoryListener.onFail(e.getMessage());
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (mHetHistoryListener != null && throwable != null) {
                        mHetHistoryListener.onFail(throwable.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Commands 1011 to 1020 expect the receive packet to be a byte array.
     */
    public void dispatch(CmdInfo data) {
        if (data == null) {
            return;
        }

        int cmdType = data.getCmd();
        switch (cmdType) {
            case 1011:
                // The packet's hex text is parsed as a base-16 number; for example, "64" becomes
                // "100". After the break, the generic notification below also runs, so observers
                // see 1011 twice.
                notifyBleDataObserver(cmdType, mac, data.getRawData(), String.valueOf(Integer.parseInt(HexUtil.encodeHexStr((byte[]) data.getReceivePacket()), 16)));
                break;

            case 1012:
            case 1013:
            case 1014:
            case 1015:
            case 1016:
            case 1017:
            case 1018:
            case 1019:
            case 1020:
                // Commands 1012 to 1020 notify once with null raw data and the packet's hex
                // decoded by ConvertUtil, then return.
                notifyBleDataObserver(cmdType, mac, null, ConvertUtil.convertHexToString(HexUtil.encodeHexStr((byte[]) data.getReceivePacket())));
                return;

            default:
                break;
        }

        if (data.getReceivePacket() instanceof String) {
            notifyBleDataObserver(cmdType, mac, data.getRawData(), (String) data.getReceivePacket());
        } else {
            notifyBleDataObserver(cmdType, mac, data.getRawData(), null);
        }
    }

    /**
     * 设备回包解析用的数据封装
     */
    public PacketDataBean getPackDataBean(String mac, CmdInfo info) {
        PacketDataBean packBean = new PacketDataBean();
        packBean.setBody(info.getRawData());
        // The command is cast to short, so 0xA041 (41025) is stored as -24511.
        packBean.setCommand((short) info.getCmd());
        packBean.setDeviceMac(mac);
        packBean.setDeviceType(bleConfig.getDeviceType());
        packBean.setDeviceSubType(bleConfig.getDeviceSubType());
        packBean.setDataVersion(bleConfig.getDataVersion());
        return packBean;
    }

    /**
     * CmdInfo类里面封装了命令字等私有字段,,,,
     * 主要是将指定type指令发给指定蓝牙设备mac,,,
     *
     * @param cmdInfo 要发送的指令
     */

    public void send(CmdInfo cmdInfo) throws Exception {
        if (null == cmdInfo) {
            throw new Exception("cmdInfo can't be null !");
        }

        // mac为空时回调错误
        if (TextUtils.isEmpty(mac)) {
            // Tagging the exception with the CmdInfo lets writeCallback.onFailure find the
            // listener by command. Execution still continues past this point.
            cmdInfo.getBleTaskCallback().onFailure(new BleException(BleExceptionCode.INITIATED_ERR, "mac can`t be null!").setTag(cmdInfo));
        }

        //字符串参数先按协议打包成字节
        if (cmdInfo.getSendParameter() instanceof String) {
            short cmd = (short) cmdInfo.getCmd();
            PacketDataBean packetDataBean = getPackDataBean(mac, (String) cmdInfo.getSendParameter(), cmd);
            byte[] rawData = null;

            // The physical-model encoder is tried first.
            PhysicalModel model = PhysicalModelManager.getInstance().getModelByProductId(bleConfig.getDeviceBean().getProductId());
            if (model != null) {
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                // LONG_OR_DOUBLE makes Gson read whole JSON numbers as Long and others as Double,
                // so "1" becomes 1L and "1.5" becomes 1.5.
                Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
                Map<String, Object> map = gson.fromJson(packetDataBean.getJson(), type);
                rawData = model.encode(cmd, map);
                Logc.d(packetDataBean.getJson() + " encoded to " + ByteUtils.bytes2HexString(rawData, "0x", "_"));
            }

            // ProtocolManager encodes when there is no model or the model returned null; if
            // ProtocolManager is not loaded, the error below is reported and encode is still
            // called.
            if (rawData == null) { // Fallback 流程.
                if (!ProtocolManager.getInstance().isLoad()) {
                    cmdInfo.getBleTaskCallback().onFailure(new BleException(BleExceptionCode.INITIATED_ERR, "ProtocolManager is not init...").setTag(cmdInfo));
                }
                rawData = ProtocolManager.getInstance().encode(packetDataBean);
            }

            cmdInfo.setSendParameter(rawData);
        }

        //配置了操作时间则设置超时
        if (bleConfig.getOperationTime() > 0) {
            // A non-positive operation time leaves the CmdInfo's own limit in place.
            cmdInfo.setLimitTime(bleConfig.getOperationTime());
        }

        // The same 1011 to 1020 range that dispatch special-cases is read from the device; every
        // other command is written.
        switch (cmdInfo.getCmd()) {
            case 1011:
            case 1012:
            case 1013:
            case 1014:
            case 1015:
            case 1016:
            case 1017:
            case 1018:
            case 1019:
            case 1020:
                bluetoothDeviceManager.read(cmdInfo);
                break;
            default:
                bluetoothDeviceManager.write(cmdInfo);
                break;
        }


    }

    /**
     * 设备通用交互外发指令封装
     */
    public PacketDataBean getPackDataBean(String mac, String json, short cmd) {
        PacketDataBean packBean = new PacketDataBean();
        // Without a config, the bean comes back empty, with no JSON or command.
        if (bleConfig == null) {
            return packBean;
        }

        packBean.setJson(json);
        packBean.setCommand(cmd);
        packBean.setDeviceMac(mac);
        packBean.setDeviceType(bleConfig.getDeviceType());
        packBean.setDeviceSubType(bleConfig.getDeviceSubType());
        packBean.setDataVersion(bleConfig.getDataVersion());
        return packBean;
    }

    private boolean isConnected;

    /**
     * 断开连接
     */
    public void disconnect(String mac) {
        // Pending listeners are dropped without onSendFailed, so their callers are never told the
        // outcome.
        sendListeners.clear();
        bluetoothDeviceManager.disconnect(mac);
    }

    /**
     * 设备成功连接回调
     */
    @Override
    public void onConnectSuccess(BluetoothGatt gatt, int status) {
        isConnected = true;
        notifyDeviceOnLineObserver(true, gatt.getDevice().getAddress());
        if (null != extraConnectCallback) {
            extraConnectCallback.onConnectSuccess(gatt, status);
        }
    }

    /**
     * 设备连接失败回调
     */
    @Override
    public void onConnectFailure(BleException exception) {
        isConnected = false;
        disconnect(mac);
        // Notifies with the configured mac, which config() also copied into the mac field.
        notifyDeviceOnLineObserver(false, bleConfig.getMac());
    }

    @Override
    public void onDenied(String message) {
        isConnected = false;
        disconnect(mac);

        notifyBleDeviceErrorObserver(mac, message);
    }

    @Override
    public void onDisconnect(String address) {
        isConnected = false;
        // Uses the address supplied by the callback rather than the stored mac.
        disconnect(address);
        notifyDeviceOnLineObserver(false, address);
    }

    @Override
    public void onReconnect(String address) {
        isConnected = false;
        //先断开地址
        disconnect(mac);
        notifyDeviceReconnectObserver(address);
    }

    @Override
    public void onReady() {
        notifyDeviceReadyObserver(mac);
    }

    /**
     * Synchronized, and the contains check means one listener instance is registered once however
     * often it is sent with.
     */
    private synchronized void addSendListener(SendListener listener) {
        if (listener != null) {
            if (!sendListeners.contains(listener)) {
                Logc.d("Add listener " + listener);
                sendListeners.add(listener);

                // 5秒内该监听仍未收到回包，则清空全部监听
                if (oneByOneResponseProducts.contains(bleConfig.getDeviceBean().getProductId())) {
                    // Runs on the main looper. Because a duplicate add returns early, a listener
                    // that is still pending never gets a second timer. On timeout, all listeners
                    // are cleared without failure callbacks.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (sendListeners.contains(listener)) {
                            Logc.d("WARNING!! Removing all listeners for timeout " + listener);
                            sendListeners.clear();
                        }
                    }, 5000);
                }
            }
        }
    }

    /**
     * Receives only onConnectSuccess; no other connection event is forwarded to it.
     */
    private IConnectCallback extraConnectCallback;

    public void setExtraConnectCallback(IConnectCallback extraConnectCallback) {
        this.extraConnectCallback = extraConnectCallback;
    }

    /**
     * 指定productId注册成为ONE response for ONE listener模式。
     *
     * @param productId 产品ID
     */
    public static void registerOneByOneResponseProduct(int productId) {
        // Duplicate product IDs are skipped, and the list is static, so a registration applies to
        // every manager instance.
        if (!oneByOneResponseProducts.contains(productId)) {
            oneByOneResponseProducts.add(productId);
        }
    }
}
