/*
 * Manages the connection lifecycle of one BLE device identified by its MAC address. A connect call
 * runs permission checks through PermissionCheck, then ViseBluetooth.connectByMac with this object
 * as the IConnectCallback. On success the gatt is stored and MSG_REGISTER refills pipeCacheQueue
 * from the registered pipes, which are configured one at a time, each reporting back through
 * onInitSuccess. When the queue empties, the state becomes CONNECT_SUCCESS and the caller is
 * notified. Failures and drops spend a shared retry counter and queue MSG_CONNECT until it runs
 * out; all of these steps run on the handler's looper.
 */
package com.calsalio.bluetoothoperate.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothbase.callback.IDeviceConnectCallback;
import com.calsalio.bluetoothbase.callback.parser.Parser;
import com.calsalio.bluetoothbase.common.ConnectState;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.R;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.pipe.Pipe;
import com.calsalio.bluetoothoperate.pipe.listener.InitCallBack;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import rx.functions.Action1;

/**
 * ble device base class
 * <br>description:
 * <br>You can set the maximum number of reconnections: see the function {@link #setMaxReconnectTimes(int)}
 */

public abstract class BaseBluetoothDevice implements IConnectCallback, InitCallBack {

    /**
     * Message codes for the handler built in the constructor; MSG_CONNECT is ignored after
     * disconnect(), while MSG_CHECK_BLUETOOTH starts a connection whatever intentionalDisconnect
     * holds.
     */
    private static final int MSG_INIT = 11;
    private static final int MSG_CONNECT = 12;
    private static final int MSG_CHECK_BLUETOOTH = 13;
    private static final int MSG_REGISTER = 14;
    /**
     * Every registered pipe in registration order; after registration it is only iterated, so
     * pipeCacheQueue can be refilled from it on each successful connection.
     */
    public Queue<Pipe> pipeQueue = new LinkedList<Pipe>();
    /**
     * Working copy drained by init, one pipe per call.
     */
    public Queue<Pipe> pipeCacheQueue = new LinkedList<Pipe>();
    /**
     * Set by disconnect and cleared by connect and reConnect; it makes the handler drop
     * MSG_CONNECT, makes onConnectSuccess close a link that completes late, and picks which
     * notification path onDisconnect takes.
     */
    protected boolean intentionalDisconnect = false;
    public HashMap<String, Pipe> devicePipes = new HashMap<String, Pipe>();
    protected State state = State.DISCONNECT;
    /**
     * Only reConnect reads this flag; the retry paths in onConnectFailure and onDisconnect run
     * regardless of it.
     */
    public boolean noReconnect = false;

    private Handler handler;
    protected String mac;
    private BluetoothGatt gatt;
    private IConnectCallback iConnectCallback;
    private IConnectStatusCallback iConnectStatusCallback;
    protected IOnDataCallback onDataCallback;
    protected Parser parser;
    private static int MAX_RECONNECT_TIMES = 3;
    /**
     * connect retry times
     */
    private int retry = mCustomRetry = MAX_RECONNECT_TIMES;
    /**
     * Retry budget restored into retry by connect and onConnectSuccess; the initializer above
     * starts both at MAX_RECONNECT_TIMES, 3.
     */
    private int mCustomRetry;
    /**
     * the subscribed commands
     */
    protected ArrayList<CmdInfo> subscribers = new ArrayList<>();
    /**
     * Ble MTU
     */
    private int mtu;

    public void setOnDataCallback(IOnDataCallback onDataCallback) {
        this.onDataCallback = onDataCallback;
    }


    public BaseBluetoothDevice(String mac) {
        this.mac = mac;
        // Bound to the constructing thread's looper, so queued steps and posted callbacks run
        // there one after another.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INIT:
                        init(gatt);
                        break;
                    case MSG_CONNECT:
                        if (intentionalDisconnect) {
                            break;
                        }
                        Logc.e("aaron:--------connect-------");
                        dealWithConnect();
                        break;
                    case MSG_CHECK_BLUETOOTH:
                        dealWithConnect();
                        break;

                    // Order matters: services are fetched first, then the cache is rebuilt from
                    // pipeQueue so every pipe is configured again on each connection, then init
                    // starts the chain.
                    case MSG_REGISTER:
                        getAvailableServices(gatt);
                        pipeCacheQueue.clear();
                        pipeCacheQueue.addAll(pipeQueue);
                        init(gatt);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * get ble device connect state
     *
     * @return ble device connect state: disconnect || connect process || connect success
     * @see State
     */
    public State getState() {
        return state;
    }

    /**
     * connect use the default timeout
     *
     * @param connectCallback connect callback
     */
    public void connect(IConnectCallback connectCallback) {
        // A new connect gets the full retry budget; observers see UNCONNECTED now and CONNECTING
        // only once the permission checks pass.
        intentionalDisconnect = false;
        retry = mCustomRetry;
        iConnectCallback = connectCallback;
        state = State.CONNECT_PROCESS;
        Logc.e("aaron:--------first connect-------");
        subscriberToObserver(ConnectState.UNCONNECTED);
        dealWithConnect();
    }

    /**
     * connect with custom timeout
     *
     * @param connectCallback connect callback
     * @param timeOut         connect timeout
     */
    public void connect(IConnectCallback connectCallback, int timeOut) {
        intentionalDisconnect = false;
        retry = mCustomRetry;
        iConnectCallback = connectCallback;
        state = State.CONNECT_PROCESS;
        // A timeout of zero or less keeps ViseBluetooth's current value; a positive one is set on
        // the singleton, so it also applies to later connections.
        if (timeOut > 0) {
            ViseBluetooth.getInstance().setConnectTimeout(timeOut);
        }
        Logc.e("aaron:--------first connect-------");
        subscriberToObserver(ConnectState.UNCONNECTED);
        dealWithConnect();
    }

    /**
     * 自动重连
     */
    protected void reConnect() {
        // Returns early while an attempt is running or a link is up, so only one connection is
        // pursued at a time; retry is not reset here, so failures continue from the remaining
        // budget.
        if (noReconnect) {
            Logc.d("No reconnect since the flag noReconnect has been set to true");
            return;
        }
        if (state == State.CONNECT_PROCESS || state == State.CONNECT_SUCCESS) {
            return;
        }

        state = State.CONNECT_PROCESS;
        Logc.e("aaron:--------reconnect----------");
        subscriberToObserver(ConnectState.UNCONNECTED);
        intentionalDisconnect = false;
        dealWithConnect();
    }

    /**
     * disconnect the device
     */
    public void disconnect() {
        // The flag is set before gatt.disconnect so callbacks triggered by the drop see it as
        // intended; ViseBluetooth is then released for all devices it serves.
        intentionalDisconnect = true;
        if (gatt != null) {
            gatt.disconnect();
            Logc.d("gatt not null, disconnected");
        } else {
            Logc.d("gatt is null, no need to disconnect");
        }

        //销毁vise连接
        ViseBluetooth.getInstance().release();
    }

    /**
     * 断开设备
     */
    public void disConnectDeviceByMac() {
        BluetoothDeviceManager.getInstance().disconnect(mac);
    }

    public abstract void read(CmdInfo cmdInfo);

    public abstract void send(CmdInfo cmdInfo);

    /**
     * register a pipe, unless the name or the pipe is already registered
     *
     * @param name pipe name
     * @param pipe pipe
     * @return whether the pipe was registered
     */
    public boolean registerPipe(final String name, final Pipe pipe) {

        // A second name for the same pipe instance, or a new pipe under a taken name, is rejected.
        if (devicePipes.containsKey(name) || devicePipes.containsValue(pipe)) {
            return false;
        } else {
            pipeQueue.add(pipe);
            devicePipes.put(name, pipe);
            return true;
        }
    }


    @Override
    public void onConnectSuccess(BluetoothGatt gatt, int status) {
        // The link arrived after disconnect() was called, so it is dropped instead of being
        // configured.
        if (intentionalDisconnect) {//此时已经断开
            gatt.disconnect();
            return;
        }
        // The MTU is requested only if setMtu stored a positive value and the platform has
        // requestMtu, which arrived in API 21.
        if (Build.VERSION.SDK_INT >= 21 && mtu > 0) {
            gatt.requestMtu(mtu);
        }
        retry = mCustomRetry;
        // Stored before MSG_REGISTER is sent because the handler reads this field, not the
        // parameter.
        this.gatt = gatt;
        handler.sendEmptyMessage(MSG_REGISTER);
    }

    /**
     * request available all services, used by sub classes and this class
     *
     * @param gatt ble gatt
     */
    protected void getAvailableServices(BluetoothGatt gatt) {
    }


    @Override
    public void onConnectFailure(BleException exception) {
        Logc.e("aaron:--------connect fail-------" + exception.getDescription());
        state = State.DISCONNECT;
        // Retries happen when attempts remain and the drop was not intended, or whenever no
        // callback is set. With a budget of 3 the first three failures leave 2, 1, 0 and each
        // queues MSG_CONNECT; the fourth failure, with a callback set, falls to the bottom and
        // calls onConnectFailure. An intended drop with a callback goes straight to the bottom.
        if ((!intentionalDisconnect && retry > 0) || iConnectCallback == null) {
            if (retry > 0) {//重试机制去连接
                int r = retry - 1;
                retry = r;
                handler.sendEmptyMessage(MSG_CONNECT);
            } else {
                //断开设备(原始连接)
                disConnectDeviceByMac();
                subscriberToObserver(ConnectState.CONNECT_FAILURE);
                onInitFail(exception.getDescription());
            }
            return;
        }
        //断开设备(原始连接)
        disConnectDeviceByMac();
        subscriberToObserver(ConnectState.CONNECT_FAILURE);
        iConnectCallback.onConnectFailure(exception);
    }

    @Override
    public void onDisconnect(String mac) {

        /**
         * 断开设备
         */
        if (intentionalDisconnect && iConnectCallback != null) {
            // An intended disconnect is reported on the handler thread and the gatt is closed,
            // then execution continues into the shared retry logic below.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iConnectCallback.onDisconnect(mac);
                    //断开设备(原始连接)
                    disConnectDeviceByMac();
                    subscriberToObserver(ConnectState.CONNECT_FAILURE);
                }
            });

            if(gatt!=null){
                gatt.close();
            }

            Logc.e("aaron:--------gatt close-------"+retry);
        }
        Logc.e("aaron:--------disconnect-------"+retry);

        // Pipes are released on every drop; MSG_REGISTER configures them again on the next
        // successful connection.
        for (Pipe i : pipeQueue) {
            i.release();
        }
        state = State.DISCONNECT;
        // Every drop spends one attempt, intentional or not. From 3 this leaves 2 and queues a
        // reconnect; at 1 it reaches 0 and reports an unintended loss instead (an intended one is
        // reported above). After disconnect() the queued MSG_CONNECT is dropped by the handler.
        if (--retry > 0) {
            handler.sendEmptyMessage(MSG_CONNECT);
        } else if (!intentionalDisconnect && iConnectCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iConnectCallback.onDisconnect(mac);
                    //断开设备(原始连接)
                    disConnectDeviceByMac();
                    subscriberToObserver(ConnectState.CONNECT_FAILURE);
                }
            });
        }
    }

    public void onDenied(final String reason) {

        // Only an IDeviceConnectCallback hears about denials; a plain IConnectCallback gets
        // nothing.
        if (iConnectCallback != null && iConnectCallback instanceof IDeviceConnectCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((IDeviceConnectCallback) iConnectCallback).onDenied(reason);
                }
            });
        }
    }


    /**
     * init ble device, usually execute some ble command, and you need invoke {@link #onInitSuccess(Pipe)} or {@link #onInitFail(String)}
     * in order to connect process
     */
    protected void init(final BluetoothGatt gatt) {
        // An empty cache means every pipe has been configured, or none was registered, so the
        // connection counts as complete.
        if (pipeCacheQueue.isEmpty()) {
            state = State.CONNECT_SUCCESS;
            subscriberToObserver(ConnectState.CONNECTED);

            // Success is reported 1000 ms later, after stopping ViseBluetooth's connect by MAC;
            // the callback is checked when the runnable runs, not when it is posted.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (iConnectCallback != null) {
                        //不管怎么样，连接成功后，都要停止连接
                        ViseBluetooth.getInstance().stopConnectByMac();
                        iConnectCallback.onConnectSuccess(gatt, 0);
                    }
                }
            }, 1000);

            return;
        }

        // poll removes the pipe, so each one is configured once per connection; the pipe must
        // answer with onInitSuccess or onInitFail, or the chain stops here.
        pipeCacheQueue.poll().config(gatt, this);
    }

    @Override
    public void onInitSuccess(Pipe pipe) {
        // Going through MSG_INIT instead of calling init directly configures the next pipe on the
        // handler thread after the current pipe's callback returns.
        handler.sendEmptyMessage(MSG_INIT);
    }

    @Override
    public void onInitFail(final String err) {
        // A pipe setup failure reaches the caller as onConnectFailure carrying an
        // InitiatedException; state is left unchanged here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (iConnectCallback != null)
                    iConnectCallback.onConnectFailure(new InitiatedException().setDescription(err));
            }
        });
    }

    public boolean isConnected() {
        return state == State.CONNECT_SUCCESS;
    }

    public String getMac() {
        return mac;
    }

    /**
     * subscribe ble observe notify
     *
     * @param cmdInfo command info
     * @return whether subscribe ble observe successfully
     */
    public boolean subscribe(CmdInfo cmdInfo) {
        // Duplicates are judged by CmdInfo.equals, and commands without a task callback are
        // refused.
        if (!subscribers.contains(cmdInfo) && cmdInfo.getBleTaskCallback() != null) {
            subscribers.add(cmdInfo);
            return true;
        }

        return false;
    }

    public BluetoothDevice getDevice() {
        /**
         * 设备断开链接后gatt可能为空
         */
        if (gatt != null) {
            return gatt.getDevice();
        } else {
            return null;
        }
    }

    /**
     * 自定义重连次数
     *
     * @param retry 重连次数，小于0时使用默认值
     * @return this
     */
    public BaseBluetoothDevice setMaxReconnectTimes(int retry) {

        // Zero means no retries and a negative value falls back to 3. The value takes effect at
        // the next connect or successful connection, the only places retry is reloaded.
        mCustomRetry = retry >= 0 ? retry : MAX_RECONNECT_TIMES;

        return this;
    }

    /**
     * @param callback 连接状态监听
     * @return this
     */
    public BaseBluetoothDevice setConnectStatusCallback(IConnectStatusCallback callback) {
        iConnectStatusCallback = callback;
        return this;
    }

    private void dealWithConnect() {
        //权限校验：蓝牙是否拒绝打开请求
        PermissionCheck.getInstance().with("bluetooth_deny", new Action1<Object>() {
            @Override
            public void call(Object o) {
                onDenied(BluetoothDeviceManager.getInstance().getContext().getString(R.string.common_bluetooth_deny_permission));
            }
        });
        //权限校验：蓝牙是否打开请求
        PermissionCheck.getInstance().with("defy_open_bluetooth", new Action1<Object>() {
            @Override
            public void call(Object o) {
                onDenied(BluetoothDeviceManager.getInstance().getContext().getString(R.string.common_bluetooth_deny_permission));
            }
        });
        //权限校验:GPS
        PermissionCheck.getInstance().with("defy_open_gps", new Action1<Object>() {
            @Override
            public void call(Object o) {
                onDenied(BluetoothDeviceManager.getInstance().getContext().getString(R.string.common_deny_gps_permission));
            }
        });
        // The ready path starts the real connection, with this object receiving success, failure
        // and disconnect events.
        PermissionCheck.getInstance().with("bluetooth_ready", new Action1<Object>() {
            @Override
            public void call(Object o) {
                subscriberToObserver(ConnectState.CONNECTING);
                ViseBluetooth.getInstance().connectByMac(mac, false, BaseBluetoothDevice.this);
            }
        });
        // Runs the checks; one of the handlers registered above is then expected to fire.
        PermissionCheck.getInstance().check();
    }

    private void onReconnect() {
        if (iConnectCallback != null && iConnectCallback instanceof IDeviceConnectCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((IDeviceConnectCallback) iConnectCallback).onReconnect(mac);
                }
            });
        }
    }

    public void onReady() {
        // Notification goes through the handler only for IDeviceConnectCallback, but READY is
        // pushed to the status observer in every case.
        if (iConnectCallback != null && iConnectCallback instanceof IDeviceConnectCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((IDeviceConnectCallback) iConnectCallback).onReady();
                }
            });
        }
        subscriberToObserver(ConnectState.READY);
    }


    /**
     * @param mtu 最大传输值
     */
    public void setMtu(int mtu) {
        // MTU修改只在API 21以上
        if (Build.VERSION.SDK_INT > 21) {
            // Applied at once when a link exists; otherwise the stored value is requested in
            // onConnectSuccess.
            if (gatt != null) {
                gatt.requestMtu(mtu);
            }
            this.mtu = mtu;
        }
    }

    public interface IOnDataCallback {
        /**
         * Receives raw bytes tagged with an integer kind; which values of what are used is up to
         * subclasses.
         */
        void onData(int what, byte[] data);
    }


    private void subscriberToObserver(ConnectState state) {
        // Forwards the numeric code of the state; a missing observer or null state is ignored.
        if (iConnectStatusCallback != null && state != null) {
            iConnectStatusCallback.onStatus(state.getCode());
        }
    }
}
