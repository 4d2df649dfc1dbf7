/*
 * Queues read and write commands for Bluetooth devices and runs them one at a time on a Handler,
 * first starting a connection when the monitored device is not connected. write and read check a
 * CmdInfo, append it to cmdQueue and post MSG_FILL_DATA. The handler then either calls monitor to
 * connect or removes the head command and hands it to the device's send or read. The connect
 * callbacks clear isConnecting and post MSG_FILL_DATA again so the queue keeps draining, and
 * onSuccess and onFail let callers trigger the next step. init must run before getContext, and
 * connections live in a static map keyed by MAC address.
 */
package com.calsalio.bluetoothoperate.manager;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.common.BleExceptionCode;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;
import com.calsalio.bluetoothoperate.manager.model.BluetoothDeviceState;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.log.Logc;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton; the handler field binds to the looper of whichever thread first calls getInstance, so
 * queue steps run on that thread.
 */
public class BluetoothDeviceManager implements IConnectCallback {
    private   BaseBluetoothDevice baseBluetoothDevice;
    private  Context context;
    /**
     * Maps a MAC address to the state passed to monitor. An entry is added the first time that MAC
     * is monitored and removed by disconnect, so while it exists a repeated monitor for that MAC
     * only logs.
     */
    private  static HashMap<String, BluetoothDeviceState> connectionMap = new HashMap<>();
    private static volatile BluetoothDeviceManager deviceManager;
    /**
     * State from the latest monitor call; the handler reads its device whenever the queue is
     * non-empty and no connection is pending, so monitor must run before commands are queued.
     */
    BluetoothDeviceState mState;
    /**
     * Head command while a connection is being made for it; onConnectFailure fails it and drops
     * the queue head, and onDisconnect clears it.
     */
    public CmdInfo currentCmdInfo;

    /**
     * Commands wait here in arrival order; the handler always takes index 0, so they run first in,
     * first out.
     */
    protected CopyOnWriteArrayList<CmdInfo> cmdQueue = new CopyOnWriteArrayList<>();

    /**
     * True from the moment monitor starts a connection until a connect callback arrives; while it
     * is set the handler leaves the queue alone.
     */
    boolean isConnecting = false;
    /**
     * Set once monitor has started a connection; only after that does the handler reconnect on its
     * own.
     */
    boolean isInited = false;

    private BluetoothDeviceManager() {

    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static BluetoothDeviceManager getInstance() {
        if (deviceManager == null) {
            synchronized (BluetoothDeviceManager.class) {
                if (deviceManager == null) {
                    deviceManager = new BluetoothDeviceManager();

                }
            }
        }
        return deviceManager;
    }


    public Context getContext() {
        // Stays null until init has stored the application context.
        if (context == null) {
            throw new NullPointerException("Please init bluetooth sdk");
        }
        return context;
    }
    public void init(Context context) {
        // Keeps the application context so this long-lived singleton holds no reference to an
        // activity; call before connecting.
        this.context = context.getApplicationContext();
        PermissionCheck.init(context);
        ViseBluetooth.getInstance().init(context.getApplicationContext());


    }


    /**
     * The only message code posted in this class; each one runs a single queue step.
     */
    private final int MSG_FILL_DATA = 1;



    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FILL_DATA) {
                // Checks the device in mState, not the device of the head command. When it is
                // disconnected and monitor has run, monitor is called again and the head is marked
                // current without being removed. When it is connected, the head is removed and
                // sent or read.
                if (cmdQueue.size() > 0 && !isConnecting) {
                    //未连接时，已初始化则重新连接
                    if (!isConnected(mState.getBaseBluetoothDevice().getMac())) {
                        if (isInited) {
                            // Once the MAC has an entry in connectionMap, this call only logs,
                            // unless disconnect has removed the entry.
                            monitor(mState);
                            currentCmdInfo = cmdQueue.get(0);
                        }

                    } else {
                        //如果连接好了
                        CmdInfo currentCmdInfo = cmdQueue.remove(0);
                        // Removed before it is sent, so a failed send is not retried from the
                        // queue.
                        BaseBluetoothDevice targetDevice = getDevice(currentCmdInfo.getMac());
                        // Falls back to the device from the last successful connection when the
                        // command's MAC has no map entry.
                        if (targetDevice == null) targetDevice = baseBluetoothDevice;
                        if (currentCmdInfo.isWrite()) {
                            if (targetDevice != null) {
                                targetDevice.send(currentCmdInfo);
                            }
                        } else {
                            if (targetDevice != null) {
                                targetDevice.read(currentCmdInfo);
                            }
                        }

                    }
                }


            }
        }
    };



    /**
     * synchronized so two callers can't both pass the containsKey check and start two connections
     * for one MAC.
     */
    public synchronized void monitor(BluetoothDeviceState state) {
        if (state==null){
            return;
        }
        mState = state;
        state.checkValid();

        if (!connectionMap.containsKey(state.getBaseBluetoothDevice().getMac())) {
            isConnecting = true;
            isInited = true;
            connectionMap.put(state.getBaseBluetoothDevice().getMac(), state);
            int limitTime = state.getConnectTimeOut();
            // A timeout of 0 means unset and falls back to 20000 ms; the value is set on the
            // shared ViseBluetooth instance, so it applies to every later connection.
            if (limitTime != 0) ViseBluetooth.getInstance().setConnectTimeout(limitTime);
            else ViseBluetooth.getInstance().setConnectTimeout(20000);
            // The device runs the connection and reports back through this manager's
            // IConnectCallback methods.
            state.getBaseBluetoothDevice()
                    .setMaxReconnectTimes(state.getMaxReconnectTimes())
                    .setConnectStatusCallback(state.getConnectStatusCallback())
                    .connect(this);
        } else {
            Logc.e("device connected already");
        }
    }


    /**
     * 成功连接设备
     *
     * @param gatt
     * @param status
     */
    @Override
    public void onConnectSuccess(BluetoothGatt gatt, int status) {
        // Forwards to the caller's callback first, then keeps the connected device as the send
        // fallback and waits 2000 ms before the next queue step.
        if (mState != null && mState.getConnectCallback() != null) {
            mState.getConnectCallback().onConnectSuccess(gatt, status);
        }
        baseBluetoothDevice = mState.getBaseBluetoothDevice();
        isConnecting = false;
        handler.sendEmptyMessageDelayed(MSG_FILL_DATA,2000);
    }

    /**
     * 设备连接失败
     *
     * @param exception
     */
    @Override
    public void onConnectFailure(BleException exception) {
        if (mState != null && mState.getConnectCallback() != null) {
            mState.getConnectCallback().onConnectFailure(exception);
        }
        // Fails the command that was waiting on this connection through its task callback and,
        // when its receive packet is a history listener, through that listener too. It then drops
        // the queue head, which the handler had set as this same command.
        if (currentCmdInfo != null) {
            if (currentCmdInfo.getBleTaskCallback() != null) {
                currentCmdInfo.getBleTaskCallback().onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "connect_error," + currentCmdInfo.getCmd()).setTag(currentCmdInfo));
            }
            if (currentCmdInfo.getReceivePacket() != null && currentCmdInfo.getReceivePacket() instanceof IHetHistoryListener) {
                ((IHetHistoryListener) currentCmdInfo.getReceivePacket()).onFail("connect_error," + currentCmdInfo.getCmd());
            }
            currentCmdInfo = null;
            if (cmdQueue.size() > 0) {
                cmdQueue.remove(0);
            }
        }
        isConnecting = false;
        // Posts at once so the next queued command gets its own connection attempt.
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    /**
     * 断开设备
     *
     * @param nearByMac
     */
    @Override
    public void onDisconnect(String nearByMac) {
        isConnecting = false;
        if (mState != null && mState.getConnectCallback() != null) {
            mState.getConnectCallback().onDisconnect(nearByMac);
        }
        // Only the current command is cleared; queued commands stay and run once a later message
        // finds the device connected.
        currentCmdInfo = null;
    }


    public void onSuccess() {
        // Called after a command completes; waits 2000 ms before sending the next one.
        handler.sendEmptyMessageDelayed(MSG_FILL_DATA,2000);
    }

    public void onFail() {
        // After a failed command, the next queue step runs without delay.
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }


    //是否已连接
    public boolean isConnected(String mac) {
        // True only when the MAC has a map entry whose device reports itself connected; an unknown
        // MAC gives false.
        if (connectionMap!=null && connectionMap.get(mac) != null) {
            BluetoothDeviceState state = connectionMap.get(mac);
            if (state.getBaseBluetoothDevice() != null) {
                return state.getBaseBluetoothDevice().isConnected();
            }
        }

        return false;
    }


    public static void disConnectAll() {
        // Only marks each state that is not already DISCONNECT and notifies its callback; it calls
        // no device's disconnect and leaves the map entries in place.
        for(BluetoothDeviceState state:connectionMap.values()){
            if(state.getState()== State.DISCONNECT){
                continue;
            }else{
                state.setState(State.DISCONNECT);
                state.getConnectCallback().onDisconnect(state.getBaseBluetoothDevice().getMac());
            }
        }

    }

    //断开设备连接
    public  void disconnect(String mac) {
        // An unknown MAC is ignored; otherwise the link closes and the entry is removed, so a
        // later monitor for that MAC can connect again.
        BaseBluetoothDevice baseBluetoothDevice =getDevice(mac);
        if (baseBluetoothDevice != null) {
            baseBluetoothDevice.disconnect();
            connectionMap.remove(mac);
        }
    }

    public void onDestroy() {
        // Drops pending commands and every posted or delayed message, so nothing queued runs
        // afterwards; connectionMap is kept.
        currentCmdInfo = null;
        if (cmdQueue != null) cmdQueue.clear();
        if (handler != null) handler.removeCallbacksAndMessages(null);

    }

    public  BaseBluetoothDevice getDevice(String mac) {
        BaseBluetoothDevice baseBluetoothDevice = null;
        // Returns null when the MAC has no map entry.
        if (connectionMap.get(mac) != null) {
            baseBluetoothDevice=connectionMap.get(mac).getBaseBluetoothDevice();
        }
        return baseBluetoothDevice;
    }

    /**
     * 向指定设备写数据
     *
     * @param cmdInfo
     */
    public synchronized void write(CmdInfo cmdInfo) {
        // Validation throws NullPointerException before queueing, so a command without a MAC or
        // callback never enters cmdQueue.
        cmdInfo.checkSendPacket();
        cmdInfo.setWrite(true);
        cmdQueue.add(cmdInfo);
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    /**
     * 向指定设备读数据
     */
    public synchronized void read(CmdInfo cmdInfo) {
        // Unlike write, a read also requires a non-zero cmd.
        cmdInfo.checkReadPacket();
        cmdInfo.setWrite(false);
        cmdQueue.add(cmdInfo);
        handler.sendEmptyMessage(MSG_FILL_DATA);

    }

    /**
     * 订阅
     */
    public void subscribe(CmdInfo cmdInfo) {

        // Subscriptions bypass the queue and go straight to the device; a null MAC, or one with no
        // map entry, is ignored.
        if (cmdInfo.getMac() != null) {
            BluetoothDeviceState state = connectionMap.get(cmdInfo.getMac());
            if (state != null) {
                state.getBaseBluetoothDevice().subscribe(cmdInfo);
            }
        }

    }


    /**
     * 获取电池电量
     */
    public  void getBatteryLevel(String mac, IBleCallback<HetOpenPlatformCmdInfo> batteryCallback) {
        // Sent through read, so checkReadPacket requires the MAC and the callback to be non-null.
        this.read(new HetOpenPlatformCmdInfo(batteryCallback).setMac(mac).setCmd(1011));
    }


    /**
     * 获取实时数据
     */
    public  void getRealData(String mac, IBleCallback<HetOpenPlatformCmdInfo> realDataCallback) {
        // Queued as a write, which checks only the MAC and the callback.
        this.write(new HetOpenPlatformCmdInfo(realDataCallback).setMac(mac).setCmd(0x037));

    }

    /**
     * 获取设备时间
     */
    public  void getDeviceTime(String mac, IBleCallback<HetOpenPlatformCmdInfo> deviceTimeCallback) {
        this.write(new HetOpenPlatformCmdInfo(deviceTimeCallback).setMac(mac).setCmd(34));
    }


    /**
     * 获取历史数据
     */
    public void getHistoryData(String mac, IBleCallback<HetOpenPlatformCmdInfo> historyCallback, IHetHistoryListener historyListener) {
        // The listener is stored as the receive packet, so onConnectFailure can also notify it.
        this.write(new HetOpenPlatformCmdInfo(historyCallback).setMac(mac).setCmd(49).setReceivePacket(historyListener));

    }

}
