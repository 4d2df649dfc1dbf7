/*
 * Abstract base for a BLE device manager that tracks connection state, owns the convert object
 * moving data between the device model and the caller, and listens on an event bus for scan,
 * connect, callback-data and notify events. init must run first: it stores the context, builds a
 * main-thread handler, calls initBleCallback, initConvert and initData in that order, then
 * registers the event handlers. Connect events update state and call onConnectSuccess or
 * onConnectFailed; send parses a JSON string and routes it through convert; onDestroy stops
 * scanning, disconnects, resets the model and unregisters.
 */
package com.meltezo.ble.base.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltezo.ble.base.BaseModule;
import com.meltezo.ble.base.callback.IBleDataCallback;
import com.meltezo.ble.base.callback.IBleManager;
import com.meltezo.ble.base.callback.IBleReadListener;
import com.meltezo.ble.base.callback.IBleSendCmd;
import com.meltezo.ble.base.callback.IConnectionCallback;
import com.meltezo.ble.base.callback.IScanCallback;
import com.meltezo.ble.base.callback.SendListener;
import com.meltezo.ble.base.convert.BaseConvert;
import com.meltezo.ble.base.event.CallbackDataEvent;
import com.meltezo.ble.base.event.ConnectEvent;
import com.meltezo.ble.base.event.NotifyDataEvent;
import com.meltezo.ble.base.event.ScanEvent;
import com.meltezo.ble.base.model.ClinkBleLocalBean;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.log.Logc;
import com.vise.baseble.core.DeviceMirror;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * <p/>
 * 蓝牙设备和星联设备管理类基类
 *
 *
 */
public abstract class BaseBleNsdManager<T extends IBleDataCallback, K extends IBleSendCmd> implements IBleManager {

    /**
     * Simple name of the runtime subclass, used as the log tag.
     */
    public final String TAG = this.getClass().getSimpleName();
    protected Context context;
    protected String identifier;// 蓝牙为mac，星联为设备的identifier
    public K sendCmd;// 不同实现类的发送对象
    /**
     * Starts at DISCONNECT; written by connect events, scan, setState and sendConnectState, and
     * read by the convert layer to decide whether to connect or disconnect.
     */
    protected State state = State.DISCONNECT;
    protected int timeout = -1;
    public T dataCallback;// 不同实现类的数据回调
    public IScanCallback scanCallback;// 不同实现类的扫描设备回调
    public IConnectionCallback connectionCallback;// 不同实现类的连接回调

    /**
     * Raw type; initConvert must assign it, or send fails at once, getModule returns null and
     * getConfigProtocol returns an empty string.
     */
    public BaseConvert convert; // 不同实现类的数据转换类
    /**
     * Cleared by connect and onDestroy, and set by the convert layer just before a requested
     * disconnect.
     */
    public AtomicBoolean isManualDisconn = new AtomicBoolean(false); // 是否是主动断开连接的

    protected Handler handler; // 主线程handler
    protected AtomicBoolean hasFound = new AtomicBoolean(false); // 是否已经扫描到目标设备
    protected AtomicBoolean reConnect = new AtomicBoolean(false); // 是否需要重连
    protected AtomicBoolean isRelease = new AtomicBoolean(false); // 是否已经释放
    /**
     * Volatile so a write on one thread is seen by reads on others; each status report here clears
     * it before forwarding.
     */
    protected volatile boolean uploadFlag = false;
    protected DeviceBean deviceBean;
    protected int productId;

    public static final int RECONNECT_COUNT = 3; // 异常断开，重连次数3次
    /**
     * Static, so the count is shared by every manager instance in the process; onDestroy resets it
     * to 0.
     */
    protected static int reconnectCount = 0; // 重连次数
    public IBleReadListener readListener; // 读取蓝牙数据接口
    protected ClinkBleLocalBean localBean; // 星联设备类
    /**
     * Set only by a successful connect event and cleared at the start of every connect event;
     * sendCmd and disconnect do nothing while it is null.
     */
    private DeviceMirror deviceMirror;

    public BaseBleNsdManager() {

    }


    /**
     * Keeps the local bean; context, handler and callbacks still come from init.
     */
    public BaseBleNsdManager(ClinkBleLocalBean localBean) {
        this.localBean = localBean;
    }


    @Override
    public Context getContext() {
        if (context == null) {
            return null;
        }
        return context;
    }


    @Override
    public void init(Context context) {
        this.context = context;
        // Handler bound to the main looper so posted work runs on the UI thread; onDestroy empties
        // its queue.
        handler = new Handler(Looper.getMainLooper());
        // Cleared here so a manager destroyed earlier counts as live again after a fresh init.
        isRelease.set(false);
        initBleCallback();
        initConvert();
        initData();
        // Registered last, so events are handled only after callbacks, convert and data are in
        // place.
        register();
    }

    /**
     * 初始化ConnectionCallback和dataCallback
     */
    public abstract void initBleCallback();


    /**
     * 初始化convert数据结构转换类
     */
    public abstract void initConvert();

    /**
     * 初始化各种数据类型
     */
    public abstract void initData();

    /**
     * 注册相关事件
     */
    private void register() {
        // Each subscription is keyed by the event class name and tagged with getClass(), the same
        // key onDestroy passes to unregister.
        RxBus.getInstance().register(ScanEvent.class.getName(), new Action1<ScanEvent>() {
            @Override
            public void call(ScanEvent event) {
                onScanEvent(event);
            }
        }, getClass());
        RxBus.getInstance().register(ConnectEvent.class.getName(), new Action1<ConnectEvent>() {
            @Override
            public void call(ConnectEvent event) {
                onConnectEvent(event);
            }
        }, getClass());
        RxBus.getInstance().register(CallbackDataEvent.class.getName(), new Action1<CallbackDataEvent>() {
            @Override
            public void call(CallbackDataEvent event) {
                onCallbackDataEvent(event);
            }
        }, getClass());
        RxBus.getInstance().register(NotifyDataEvent.class.getName(), new Action1<NotifyDataEvent>() {
            @Override
            public void call(NotifyDataEvent event) {
                onNotifyDataEvent(event);
            }
        }, getClass());
    }

    /**
     * 扫描事件回调
     *
     * @param event
     */
    public void onScanEvent(ScanEvent event) {
        // 收到此event，可以进行调用scanCallback的相关方法，返回不同的扫描结果
    }

    /**
     * CONNECT, DISCONNECT
     * 连接事件回调
     *  @param event
     */

    private void onConnectEvent(ConnectEvent event) {
        // Cleared on every connect event, so a failure or disconnect leaves no stale device for
        // sendCmd or disconnect.
        deviceMirror = null;
        // 收到此event，可以进行调用connectionCallback的相关方法，返回不同的连接状态

        if (event == null) {
            // A null event is treated as a connection failure and logged.
            state = State.CONNECT_FAILURE;
            onConnectFailed(state);
            Logc.hetMobLogError("ble====: ConnectEvent is null!");
            Logc.saveException(new Throwable("ble====: connect failed"));
            return;
        }
        if (event.isSuccess()) {
            // 连接成功
            state = State.CONNECT_SUCCESS;
            deviceMirror = event.getDeviceMirror();
            Logc.hetMobLogInfo("ble====: Connect Success!");
            Logc.saveException(new Throwable("ble====: connect success"));
            // State is already CONNECT_SUCCESS, but onConnectSuccess is skipped when the mirror or
            // its GATT is missing.
            if(deviceMirror==null || deviceMirror.getBluetoothGatt()==null){
                return;
            }
            // 可根据具体需求初始化蓝牙数据
            onConnectSuccess(deviceMirror);

        } else {
            // 连接失败和断开连接
            if (event.isDisconnected()) {
                // 异常断开是status值为62
                if (event.getStatus() == 62) {
                    // Status 62 maps to TERMINATED and is logged as a reconnect; any other
                    // disconnect status maps to DISCONNECT.
                    state = State.TERMINATED;
                    Logc.e(TAG, "ble====: reconnect...");
                } else {
                    state = State.DISCONNECT;
                    Logc.hetMobLogError("ble====: Disconnect!");
                    Logc.saveException(new Throwable("ble====: disconnect"));
                }
            } else {
                // A failed event that is not a disconnect counts as CONNECT_FAILURE.
                state = State.CONNECT_FAILURE;
                Logc.hetMobLogError("ble====: Connect Failure!");
                Logc.saveException(new Throwable("ble====: connect failed"));
            }

            // All three failure states reach onConnectFailed, so subclasses tell them apart by the
            // state argument.
            onConnectFailed(state);
        }
    }

    /**
     * 连接失败回调
     *
     * @param state
     */
    protected void onConnectFailed(State state) {
    }

    /**
     * 连接成功回调
     *
     * @param deviceMirror
     */
    protected void onConnectSuccess(DeviceMirror deviceMirror) {

    }

    /**
     * 回调数据回调
     *
     */
    public void onCallbackDataEvent(CallbackDataEvent event) {
    }

    /**
     * 通知数据回调
     *
     * @param event
     */
    private void onNotifyDataEvent(NotifyDataEvent event) {
        // 收到此event，可以进行对数据解析，并调用dataCallback的相关方法，返回数据
        onNotifyData(event);
    }

    /**
     * 自定义通知数据回调
     *
     * @param event
     */
    protected void onNotifyData(NotifyDataEvent event) {

    }

    /**
     * 发送数据
     *
     * @param pdu 需要下发的指令
     */
    public void sendCmd(byte[] pdu) {
        // Writes are dropped with a log line unless a connected device mirror is held.
        if (deviceMirror == null || deviceMirror.getBluetoothLeDevice() == null) {
            Logc.e(TAG, "deviceMirror is null or bleDevice is null!");
            return;
        }
        BluetoothDeviceManager.getInstance().write(deviceMirror.getBluetoothLeDevice(), pdu);
    }

    /**
     * 如果是蓝牙：返回mac地址，如果是星联：返回identifier
     *
     * @return
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * 开始扫描
     */
    @Override
    public void scan(int timeout, IScanCallback scanCallback) {
        Logc.hetMobLogInfo("ble====: start scan...");
        if (scanCallback != null) {
            this.scanCallback = scanCallback;
        }
        // Scanning resets state to DISCONNECT and clears the found, released and reconnect flags
        // before the subclass scan starts; a null callback keeps the previous one.
        state = State.DISCONNECT;
        hasFound.set(false);
        isRelease.set(false);
        reConnect.set(false);
        scan(timeout);
    }

    /**
     * 开始连接
     */
    @Override
    public void connect(String identifier) {
        Logc.hetMobLogInfo("ble====: start connect : " + identifier);
        // A null identifier keeps the stored one, as when the convert layer calls
        // connect(getIdentifier()).
        if (identifier != null) {
            this.identifier = identifier;
        }
        // This base only records the identifier and resets flags; it opens no link itself.
        hasFound.set(false);
        isRelease.set(false);
        reConnect.set(false);
        isManualDisconn.set(false);
    }

    /**
     * 开始连接
     */
    @Override
    public void connect(String identifier, IConnectionCallback connectionCallback) {
        Logc.hetMobLogInfo("ble====: start connect & callback : " + identifier);
        if (connectionCallback != null) {
            this.connectionCallback = connectionCallback;
        }
        // The callback is stored first, so a null one keeps the previous callback.
        connect(identifier);
    }

    /**
     * 手动重新扫描，搜索Identifier对应的设备
     */
    public void reScan() {

    }

    /**
     * 手动重连
     */
    public void reConnect() {

    }


    /**
     * 开始断开连接
     */
    @Override
    public void disconnect(String identifier) {
        // Ignores the identifier argument and disconnects the currently held device, if there is
        // one.
        if (deviceMirror != null && deviceMirror.getBluetoothLeDevice() != null) {
            BluetoothDeviceManager.getInstance().disconnect(deviceMirror.getBluetoothLeDevice());
        }
    }

    /**
     * 获取当前状态
     */
    @Override
    public State getState() {
        return state;
    }

    /**
     * 设置连接状态
     */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * 模型转换发送
     */
    @Override
    public <T> void send(T data, final SendListener listener) {
        // With no convert the listener is told of failure at once, carrying the original data.
        if (convert == null) {
            listener.onSendFailed(0, data, new Throwable("convert is null"));
            return;
        }
        try {
            // data must be a String holding a JSON object; another type throws ClassCastException,
            // which is not caught here, while malformed JSON reports failure with a null message.
            JSONObject jsonObject = new JSONObject((String) data);
            // Result comes from baseToThirdProtocol, e.g. {"Base_Null_OnOff_Null":1} triggers a
            // connect when not connected and counts as success.
            boolean sendResult = convert.baseToThirdProtocol(jsonObject);
            if (sendResult) {
                listener.onSendSuccess(0, data);
            } else {
                listener.onSendFailed(0, data, new Throwable("send failed"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onSendFailed(0, null, e);
            }
        }

    }

    /**
     * release all variable
     */
    @Override
    public void onDestroy() {
        Logc.hetMobLogInfo("ble====: onDestroy: release");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Marks the manager released first, then resets the shared reconnect count and the
        // reconnect flag.
        isRelease.set(true);
        reconnectCount = 0;
        reConnect.set(false);
        // Stopping the scan, disconnecting, resetting the model and unregistering only happen if
        // init stored a context.
        if (context != null) {
            stopScan();
            if (identifier != null) {
                disconnect(identifier);
            }
            if (convert != null) {
                convert.cleanModule();
            }
            RxBus.getInstance().unregister(getClass());
        }
        // Cleared last so a later connect starts without the manual-disconnect mark.
        isManualDisconn.set(false);
    }


    @Override
    public void setReadListener(DeviceBean deviceBean, IBleReadListener readListener) {
        // deviceBean must not be null, since its product id is read at once.
        this.deviceBean = deviceBean;
        this.productId = deviceBean.getProductId();
        this.readListener = readListener;
    }

    public boolean getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    /**
     * Subclass scan that does the actual work; the public scan(int, IScanCallback) resets state
     * and flags before calling it.
     */
    public abstract void scan(int timeout);

    /**
     * Called by onDestroy whenever a context is set.
     */
    public abstract void stopScan();

    public BaseModule getModule() {
        if (convert != null)
            return (BaseModule) convert.getModule();
        else
            return null;
    }

    /**
     * 配网数据，给上层去处理
     *
     * @return
     */

    public String getConfigProtocol() {
        // Falls back to an empty string when there is no convert or no model.
        if (convert != null && convert.getModule() != null)
            return convert.getModule().getConfigProtocol();
        else
            return "";
    }

    public DeviceBean getDeviceBean() {
        return this.deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
        // Same as setReadListener without the listener, so deviceBean must be non-null.
        this.productId = deviceBean.getProductId();
    }

    public int getProductId() {
        return this.productId;
    }

    /**
     * 发送设备连接状态
     *
     * @param status
     */
    protected void sendConnectState(int status) {
        // Any code outside 0, 1 and 2 maps to CONNECT_FAILURE, e.g. status 3 from isOpenBle.
        if (status == 0) {
            state = State.DISCONNECT;
        } else if (status == 1) {
            state = State.CONNECT_SUCCESS;
        } else if (status == 2) {
            state = State.CONNECT_PROCESS;
        } else {
            state = State.CONNECT_FAILURE;
        }
        uploadFlag = false;
        if (convert != null) {
            // The numeric status is written into the model and the whole model is reported, not
            // just the status key.
            convert.getModule().setBase_Null_Status_Connect(status);
            setUploadFlag(false);
            convert.to3AProtocol();
        }
    }

    /**
     * 浮动窗口设备连接状态
     *
     * @param state 连接状态
     * @param isTip 是否是浮动窗口
     */
    public void sendConnectState(int state, boolean isTip) {
        // Without the tip flag this defers to the protected overload, which reports the whole
        // model.
        if(!isTip){
            sendConnectState(state);
            return ;
        };
        if (state == 0) {
            this.state = State.DISCONNECT;
        } else if (state == 1) {
            this.state = State.CONNECT_SUCCESS;
        } else if (state == 2) {
            this.state = State.CONNECT_PROCESS;
        } else {
            this.state = State.CONNECT_FAILURE;
        }
        // Only the status key is reported here, e.g. state 3 sends {"Base_Null_Status_Connect":3}.
        convert.getModule().setBase_Null_Status_Connect(state);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("Base_Null_Status_Connect", state);
            setUploadFlag(false);
            convert.to3AProtocol(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断系统蓝牙是否打开，未打开时提示并上报连接失败
     *
     * @return
     */
    protected boolean isOpenBle() {
        if (openSysBle()) {
            return true;
        } else {
            // Shows a toast and reports status 3, which maps to CONNECT_FAILURE, through the
            // status-only path.
            ToastUtil.showToast(context, "系统蓝牙未打开");
            sendConnectState(3, true);
            return false;
        }
    }

    /**
     * 系统蓝牙是否打开
     *
     * @return
     */
    private boolean openSysBle() {
        // Throws if init has not stored a context.
        if (getContext() == null) {
            throw new NullPointerException("Please init bluetooth sdk");
        }
        BluetoothManager mBluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager != null) {
            BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
            // A missing Bluetooth manager or adapter counts as Bluetooth being off.
            return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }
}
