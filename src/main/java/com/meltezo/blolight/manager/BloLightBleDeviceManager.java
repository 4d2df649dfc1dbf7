/*
 * Drives the BLE lifecycle for one device: scanning through the presenter, connecting to the first
 * device that matches the optional MAC identifier, reporting connection state codes and retrying
 * failed connections on a timer. initConvert picks the data module from the product id and wraps
 * it in a BloLightConvert. initData then sets up Bluetooth and builds the data callback around
 * that convert, so initConvert has to run first. The flags hasFound, reConnect and isRelease and
 * the counter reconnectCount are shared by the scan, connect and retry paths.
 */
package com.meltezo.blolight.manager;

import com.meltezo.ble.base.callback.IBleSendCmd;
import com.meltezo.ble.base.callback.IConnectionCallback;
import com.meltezo.ble.base.callback.IScanCallback;
import com.meltezo.ble.base.manager.BaseBleNsdManager;
import com.meltezo.ble.base.model.BleScanDevice;
import com.meltezo.ble.base.util.ThreadUtils;
import com.meltezo.ble.base.util.Util;
import com.meltezo.blolight.common.BloLightModule;
import com.meltezo.blolight.impl.BloLightConvert;
import com.meltezo.blolight.impl.BloLightDataCallbackImpl;
import com.meltezo.blolight.impl.BloLightSendCmdImpl;
import com.meltezo.blolight.module.m70c.M70CModule;
import com.meltezo.blolight.module.wbp.WBP202Module;
import com.meltezo.blolight.module.wt1.WT1Module;
import com.example.tohet.bluetoothlibrary.BluetoothLeClass;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.log.Logc;

public class BloLightBleDeviceManager extends BaseBleNsdManager<BloLightDataCallbackImpl, BloLightSendCmdImpl> {

    private static final String TAG = "BloLightManager";


    private BluetoothLeClass mBLE;

    /**
     * Created along with the manager; initData wires it to the Bluetooth object before scan or
     * connect use it.
     */
    BloLightPresenter presenter = new BloLightPresenter();


    @Override
    public void initBleCallback() {
        /** scan callback **/
        scanCallback = new IScanCallback() {
            @Override
            public void scanTimeout() {
                Logc.hetMobLogInfo("ble====: onScanFail timeout");
                // A timeout after a device has been found is ignored; otherwise it marks a connect
                // failure and enters the retry path.
                if (!hasFound.get()) {
                    state = State.CONNECT_FAILURE;
                    reConnect();
                }
            }

            @Override
            public void onDeviceFound(final BleScanDevice device) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            Logc.hetMobLogInfo("ble====: found device : " + device.getName() + ", " + device.getAddress());
                            // With a non-empty identifier, only a device with that address
                            // (compared case-insensitively) is accepted; without one, any found
                            // device is accepted.
                            if (identifier != null && !identifier.isEmpty()
                                    && !identifier.equalsIgnoreCase(device.getAddress()))
                                return;
                            // Lets only one found device trigger a connect, even when several scan
                            // results arrive.
                            if (hasFound.get())
                                return;
                            hasFound.set(true);
                            stopScan();
                            /** connect device **/
                            presenter.connect(Util.formatMac(device.getAddress()));
                        }
                    }
                });
            }

            @Override
            public void onScanFail(String errMsg) {
                Logc.hetMobLogError("ble====: onScanFail " + errMsg);
                if (!hasFound.get()) {
                    state = State.CONNECT_FAILURE;
                    reConnect();
                }
            }
        };

        /** connect callback **/
        connectionCallback = new IConnectionCallback() {
            @Override
            public void onConnectionState(State connectionState) {
                state = connectionState;
                // A success sets the reConnect flag, so a later failure that calls reConnect
                // reports state 0 instead of scheduling a retry. Any other state goes through
                // reConnect.
                if (connectionState == State.CONNECT_SUCCESS) {
                    reConnect.set(true);
                    sendConnectState(1, true);
                    Logc.hetMobLogInfo("ble====: 蓝牙连接状态改变----->连接成功");
                    Logc.saveException(new Throwable("ble====: connect success"));
                } else {
                    reConnect();
                    Logc.hetMobLogInfo("ble====: 蓝牙连接状态改变----->断开连接或连接失败");
                    Logc.saveException(new Throwable("ble====: connect failed"));
                }
            }

            @Override
            public void onDiscovered(boolean result) {
                if (result) {
                    Logc.hetMobLogInfo("ble====: 读写通道建立成功----->");
                    IBleSendCmd sendCmd = BloLightBleDeviceManager.this.sendCmd;
                } else {
                    // A failed service discovery is reported as state 0, and no retry is
                    // scheduled.
                    sendConnectState(0, true);
                    Logc.hetMobLogInfo("ble====: 读写通道建立失败----->");
                }
            }
        };
    }

    @Override
    public void initConvert() {
        BloLightModule module;
        // Any product id other than the three listed gets the base module. Callbacks that cast to
        // WT1Module, WBP202Module or M70CModule need the matching product.
        if (productId == 6920) {
            module = new WT1Module();
        }else if(productId == 7063){  // WBP202
            module = new WBP202Module();
        }
        else if(productId == 7214){  // M70C
            module = new M70CModule();
        }
        else {
            module = new BloLightModule();
        }
        convert = new BloLightConvert(module, this);
    }

    @Override
    public void initData() {
        mBLE = new BluetoothLeClass(context);
        mBLE.setBluetoothGattCallback();
        // On failure the error is only logged, and the data callback and command sender stay
        // unset.
        if (!mBLE.initialize()) {
            Logc.e(TAG, "Unable to initialize Bluetooth");
            try {
                throw new Throwable("Unable to initialize Bluetooth");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            presenter.init(context, this, mBLE);
            dataCallback = new BloLightDataCallbackImpl(convert);
            sendCmd = new BloLightSendCmdImpl(presenter);
        }
    }

    @Override
    public void reConnect() {
        /** 非配对中断线重连**/
        if (reConnect.get()) {
            sendConnectState(0, true);
            return;
        }
        if (isRelease.get()) {
            return;
        }
        reConnect.set(true);
        // Post-increment: calls made while the count is 0 to 3 schedule a retry, so four retries
        // happen. The fifth call (count 4) gives up: it drops pending retries, reports 3 after a
        // connect failure or 0 after a disconnect, and resets the count.
        if (reconnectCount++ > 3) {
            handler.removeCallbacksAndMessages(null);
            if (state == State.CONNECT_FAILURE) {
                sendConnectState(3, true);
            } else if (state == State.DISCONNECT) {
                sendConnectState(0, true);
            }
            reconnectCount = 0;
        } else {
            Logc.hetMobLogInfo("ble====: reConnect: " + reconnectCount);
            // Each retry waits 2000 ms, then clears the flag and connects to the saved identifier,
            // unless the connection came up in the meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state != State.CONNECT_SUCCESS) {
                        reConnect.set(false);
                        connect(identifier);
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void scan(int overTime) {
        if (context == null) {
            throw new IllegalArgumentException("manage is not init");
        }
        // -1 selects the default timeout of 10000.
        if (overTime == -1)
            overTime = 10000;
        presenter.scanLeDevice(overTime);
    }

    @Override
    public void stopScan() {
        if (mBLE != null) {
            mBLE.scanLeDevice(false);
        }
    }

    @Override
    public void connect(String mac) {
        // The base class sees the mac first. The connect then needs initBleCallback to have run
        // and Bluetooth to be on, and it reports state 2 before handing the formatted mac to the
        // presenter.
        super.connect(mac);
        if (connectionCallback == null) {
            ToastUtil.showToast(context, "未初始化");
            return;
        }

        if (!isOpenBle()) return;
        sendConnectState(2, true);
        if (mac != null)
            presenter.connect(Util.formatMac(mac));
        else
            presenter.connect(null);
    }

    @Override
    public void disconnect(String mac) {
        if (presenter != null) {
            presenter.disconnect(mac == null ? null : Util.formatMac(mac));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mBLE stays null until initData runs.
        if (mBLE != null) {
            mBLE.close();

        }
    }

}
