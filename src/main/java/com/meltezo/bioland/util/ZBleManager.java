/*
 * Wraps BluetoothKit's BluetoothClient for the meters: it switches Bluetooth on, scans, connects,
 * enables indications and writes commands, and translates each result into the module's own
 * listener interfaces. The singleton keeps the application context and one client, which initBle
 * creates; until then every method returns quietly or reports failure. connect keeps one link
 * listener per address in connectStatusListeners, shared with its callbacks and
 * unregisterConnectStatus, so disconnect notices reach only the latest caller and stop once the
 * link ends. The meter answers a written command by indication, so indicate must have succeeded
 * before write, or the answer reaches no listener.
 */
package com.meltezo.bioland.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.meltezo.bioland.interFace.IBleConnectStatusListener;
import com.meltezo.bioland.interFace.IBleIndicateListener;
import com.meltezo.bioland.interFace.IBleScanListener;
import com.meltezo.bioland.interFace.IBleStateListener;
import com.meltezo.bioland.interFace.IBleWriteListener;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Bioland 蓝牙操作封装（基于 BluetoothKit 的 BluetoothClient）
 * <p>
 * One client for the process; initBle must run before any other call.
 */
public class ZBleManager {

    private static final String TAG = "ZBleManager";
    /**
     * 单次扫描时长（毫秒）
     */
    private static final int SCAN_DURATION = 10 * 1000;
    /**
     * Retry counts and timeouts in milliseconds, passed to BleConnectOptions in connect for the
     * connect and service-discovery phases.
     */
    private static final int CONNECT_RETRY = 3;
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int SERVICE_DISCOVER_RETRY = 3;
    private static final int SERVICE_DISCOVER_TIMEOUT = 10 * 1000;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ZBleManager instance;

    /**
     * Holds the application context when one is available, so the singleton does not keep an
     * activity alive; null until initBle runs.
     */
    private Context context;
    /**
     * Created once by initBle; every public method checks it for null first.
     */
    private BluetoothClient mClient;
    /**
     * The only on/off listener registered by openBluetooth, kept so the next call can unregister
     * it.
     */
    private BluetoothStateListener stateListener;
    /**
     * Link listeners registered per address, so a new connect replaces the previous one.
     */
    private final Map<String, BleConnectStatusListener> connectStatusListeners = new HashMap<>();

    private ZBleManager() {
    }

    public static ZBleManager getInstance() {
        if (instance == null) {
            synchronized (ZBleManager.class) {
                if (instance == null) {
                    instance = new ZBleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化蓝牙客户端
     */
    public void initBle(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A second initBle keeps the existing client and only refreshes the stored context.
        if (mClient == null) {
            mClient = new BluetoothClient(this.context);
        }
    }

    /**
     * 手机是否支持BLE
     */
    public boolean isSupportBle() {
        // Reports false before initBle, because there is no context yet, and also on phones
        // without a Bluetooth adapter.
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * 蓝牙是否打开
     */
    public boolean isBlueOpen() {
        return mClient != null && mClient.isBluetoothOpened();
    }

    /**
     * 打开蓝牙，打开或关闭时通知监听
     */
    public void openBluetooth(final IBleStateListener listener) {
        if (mClient == null) {
            return;
        }
        // Replacing the previous state listener means only the most recent caller hears about
        // later on/off changes.
        if (stateListener != null) {
            mClient.unregisterBluetoothStateListener(stateListener);
        }
        stateListener = new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {
                Log.i(TAG, "bluetooth " + (openOrClosed ? "opened" : "closed"));
                if (listener == null) {
                    return;
                }
                if (openOrClosed) {
                    listener.onBleOpen();
                } else {
                    listener.onBleClose();
                }
            }
        };
        mClient.registerBluetoothStateListener(stateListener);
        // The listener is registered before the request to open, so the state change caused by
        // this request is not missed.
        mClient.openBluetooth();
    }

    /**
     * 扫描BLE设备
     */
    public void scan(final IBleScanListener listener) {
        if (mClient == null) {
            return;
        }
        // Searches for BLE devices for SCAN_DURATION; every found device is passed on unfiltered,
        // so the listener must pick out the meters itself.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(SCAN_DURATION, 1)
                .build();
        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                if (listener != null) {
                    listener.onScanStarted();
                }
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                if (listener != null) {
                    listener.onDeviceFounded(device);
                }
            }

            @Override
            public void onSearchStopped() {
                if (listener != null) {
                    listener.onScanStop();
                }
            }

            @Override
            public void onSearchCanceled() {
                if (listener != null) {
                    listener.onScanCanceled();
                }
            }
        });
    }

    /**
     * 停止扫描
     */
    public void cancelScan() {
        if (mClient != null) {
            mClient.stopSearch();
        }
    }

    /**
     * 连接设备；连接结果及之后的断开都通知监听
     */
    public void connect(final String mac, final IBleConnectStatusListener listener) {
        // Without a client the failure is reported at once, and onStartConnect is never called.
        if (mClient == null) {
            if (listener != null) {
                listener.onConnectFail();
            }
            return;
        }
        BleConnectStatusListener statusListener = new BleConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String address, int status) {
                // Only the disconnected status is acted on; the listener then unregisters itself,
                // so one connect produces at most one onDisConnected.
                if (status == Constants.STATUS_DISCONNECTED) {
                    unregisterConnectStatus(address);
                    if (listener != null) {
                        listener.onDisConnected(address);
                    }
                }
            }
        };
        // Any listener left from an earlier connect to the same address is unregistered first, so
        // two listeners never report the same drop.
        unregisterConnectStatus(mac);
        synchronized (connectStatusListeners) {
            connectStatusListeners.put(mac, statusListener);
        }
        // The status listener goes in before connecting, so a drop during or right after the
        // connect is still reported.
        mClient.registerConnectStatusListener(mac, statusListener);

        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(CONNECT_RETRY)
                .setConnectTimeout(CONNECT_TIMEOUT)
                .setServiceDiscoverRetry(SERVICE_DISCOVER_RETRY)
                .setServiceDiscoverTimeout(SERVICE_DISCOVER_TIMEOUT)
                .build();
        // onStartConnect fires before the request; the result arrives later through the response
        // below.
        if (listener != null) {
            listener.onStartConnect();
        }
        mClient.connect(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                Log.i(TAG, "connect " + mac + " code " + code);
                if (listener == null) {
                    return;
                }
                if (code == Constants.REQUEST_SUCCESS) {
                    listener.onConnectSuccess(code, data, mac);
                } else {
                    // A failed connect leaves no status listener behind, so a later drop event for
                    // this address is not forwarded.
                    unregisterConnectStatus(mac);
                    listener.onConnectFail();
                }
            }
        });
    }

    /**
     * Removes the map entry under the lock but unregisters from the client outside it; it does
     * nothing when no listener was stored for the address.
     */
    private void unregisterConnectStatus(String mac) {
        BleConnectStatusListener old;
        synchronized (connectStatusListeners) {
            old = connectStatusListeners.remove(mac);
        }
        if (old != null && mClient != null) {
            mClient.unregisterConnectStatusListener(mac, old);
        }
    }

    /**
     * 断开设备
     */
    public void disConnectDevice(String mac) {
        if (mClient != null && mac != null) {
            mClient.disconnect(mac);
        }
    }

    /**
     * 设备连接状态，2 为已连接（Constants.STATUS_DEVICE_CONNECTED）
     */
    public int getConnectStatus(String mac) {
        if (mClient == null || mac == null) {
            // -1 means the state could not be asked because there is no client or no address.
            return -1;
        }
        return mClient.getConnectStatus(mac);
    }

    /**
     * 使能 indicate，设备上报的数据经 onCharacteristicChanged 回调
     */
    public void indicate(String mac, String service, String character, final IBleIndicateListener listener) {
        if (mClient == null) {
            return;
        }
        // UUID.fromString throws IllegalArgumentException for a malformed service or
        // characteristic string, so pass the Contast constants.
        mClient.indicate(mac, UUID.fromString(service), UUID.fromString(character), new BleNotifyResponse() {
            @Override
            public void onNotify(UUID serviceUUID, UUID characterUUID, byte[] value) {
                if (listener != null) {
                    listener.onCharacteristicChanged(value);
                }
            }

            @Override
            public void onResponse(int code) {
                if (listener == null) {
                    return;
                }
                if (code == Constants.REQUEST_SUCCESS) {
                    listener.onIndicateSuccess();
                } else {
                    listener.onIndicateFailure(code);
                }
            }
        });
    }

    /**
     * 关闭 indicate
     */
    public void unIndicate(String mac, String service, String character) {
        if (mClient == null) {
            return;
        }
        // The result is only logged, and callers get no notice of success or failure.
        mClient.unindicate(mac, UUID.fromString(service), UUID.fromString(character), new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {
                Log.i(TAG, "unindicate code " + code);
            }
        });
    }

    /**
     * 写数据
     */
    public void write(String mac, String service, String character, byte[] data, final IBleWriteListener listener) {
        // A missing client or null data is reported as failure code -1 right away, without
        // touching the device.
        if (mClient == null || data == null) {
            if (listener != null) {
                listener.onWriteFailure(-1);
            }
            return;
        }
        // This only reports that the write completed; the meter's answer arrives through the
        // indicate listener, not here.
        mClient.write(mac, UUID.fromString(service), UUID.fromString(character), data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (listener == null) {
                    return;
                }
                if (code == Constants.REQUEST_SUCCESS) {
                    listener.onWriteSuccess();
                } else {
                    listener.onWriteFailure(code);
                }
            }
        });
    }
}
