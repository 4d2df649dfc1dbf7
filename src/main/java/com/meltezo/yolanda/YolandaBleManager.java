/*
 * Connects the base BLE manager to a YolandaSDK for a scale. initBleCallback creates the SDK and
 * the scan and connection callbacks, initConvert installs a YolandaConvert, and initData hands the
 * SDK a YolandaDelegate built with the current User. initData calls mSdk directly, so
 * initBleCallback must run before it. scan, stopScan, connect and disconnect forward to the SDK
 * after their checks, and outcomes are reported through sendConnectState using the CONNECT_STATE
 * codes. When connect gets no address, getMac asks the Tortanex API for the device identifier and
 * then connects to it.
 */
package com.meltezo.yolanda;

import android.text.TextUtils;
import android.util.Log;

import com.meltezo.ble.base.callback.IConnectionCallback;
import com.meltezo.ble.base.callback.IScanCallback;
import com.meltezo.ble.base.manager.BaseBleNsdManager;
import com.meltezo.ble.base.model.BleScanDevice;
import com.meltezo.ble.base.util.ThreadUtils;
import com.meltezo.common.ClinkSDK;
import com.meltezo.common.api.TortanexApi;
import com.meltezo.yolanda.bean.User;
import com.meltezo.yolanda.convert.YolandaConvert;
import com.meltezo.yolanda.delegate.YolandaDelegate;
import com.meltezo.yolanda.helper.PermissionHelper;
import com.meltezo.yolanda.sdk.YolandaSDK;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.bluetoothbase.common.State;

/**
 * 独立封装的clink 设备sdk(蓝牙类)
 *
 */

public class YolandaBleManager extends BaseBleNsdManager {


    /**
     * Stays null until initBleCallback runs; setUser checks for null, but initData, scan,
     * stopScan, connect and disconnect use it directly.
     */
    private YolandaSDK mSdk = null;


    /**
     * Matched case-insensitively as a prefix, so "qn-scale-01" becomes "QN-SCALE-01" and matches
     * "QN-SCALE".
     */
    public static final String BLE_PRE_FIX_NAME = "QN-Scale";

    /**
     * Kept so that initData can build the delegate with it; a default User is created there if
     * none was set.
     */
    private User mUser;
    /**
     * Connection codes passed to sendConnectState; the scan and connection callbacks use only
     * DISCONNECT and CONNECTED, while connect and getMac send CONNECTING.
     */
    public static final int CONNECT_STATE_DISCONNECT = 0x00;
    public static final int CONNECT_STATE_CONNECTED = 0x01;
    public static final int CONNECT_STATE_CONNECTING = 0x02;

    @Override
    public String getConfigProtocol() {
        Log.e("yolanda",">>>>>>>>>> getConfigProtocol");
        return super.getConfigProtocol();
    }

    public YolandaSDK getYolandaSdk(){
        return mSdk;
    }

    /**
     * 上报数据
     */
    public void uploadToTortanex(String content) {

        // The upload flag is set before the content goes to the converter, and the string the
        // converter returns is ignored.
        setUploadFlag(true);
        convert.to3AProtocol(content);
    }




    @Override
    public void initBleCallback() {

        Log.i(TAG, "initBleCallback()");

        // The SDK is created here, so this method must run before initData, scan or connect.
        mSdk = new YolandaSDK(context);

        //扫描蓝牙回调
        scanCallback = new IScanCallback() {
            @Override
            public void scanTimeout() {
                //扫描蓝牙超时
                Log.i(TAG,"ble====: onScanFail timeout");
                // A timeout reports disconnected only while no matching device has been recorded;
                // once one has matched, the timeout is ignored.
                if (!hasFound.get()) {
                    sendConnectState(CONNECT_STATE_DISCONNECT, true);
                }
            }

            @Override
            public void onDeviceFound(final BleScanDevice device) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            //有扫描到蓝牙设备
                            Log.i(TAG,"ble====: found device : "+device.getName() + ", " + device.getAddress());
                            // Only the first matching device is handled; later found-device events
                            // return here without doing anything.
                            if(hasFound.get()){
                                //已经找到了
                                return;
                            }
                            String name = device.getName();
                            // A null name becomes an empty string, which never matches the prefix.
                            name = name == null ? "" : name.toUpperCase();

                            String bleName = BLE_PRE_FIX_NAME.toUpperCase();

                            if (name.startsWith(bleName)) {
                                //设备名称是 QN-Scale 开头的蓝牙，认定是该设备
                                Log.i(TAG,"ble====: found device starts with "+BLE_PRE_FIX_NAME+": "+device.getName() + ", " + device.getAddress());
                                // Setting the flag before stopScan makes later found-device,
                                // timeout and failure callbacks skip their work; the matched
                                // device's address is only logged here and is not connected.
                                hasFound.set(true);
                                // 扫描到设备，停止扫描
                                stopScan();

                            }

                        }
                    }
                });

            }

            @Override
            public void onScanFail(String msg) {
                //扫描蓝蓝牙失败
                Log.i(TAG,"ble====: onScanFail "+msg);
                if (!hasFound.get()) {
                    sendConnectState(CONNECT_STATE_DISCONNECT, true);
                }//失败打印错误
            }
        };

        //连接事件回调
        connectionCallback = new IConnectionCallback() {
            @Override
            public void onConnectionState(State state) {
                // Any state other than CONNECT_SUCCESS, whether a failure or a drop, is reported
                // as disconnected.
                if (state != State.CONNECT_SUCCESS) {
                    sendConnectState(CONNECT_STATE_DISCONNECT, true);
                    Log.i(TAG,"ble====: 蓝牙连接状态改变----->断开连接或连接失败");
                    Log.i(TAG,"ble====: connect failed");

                } else {
                    sendConnectState(CONNECT_STATE_CONNECTED, true);
                    Log.i(TAG,"ble====: 蓝牙连接状态改变----->连接成功");
                    Log.i(TAG,"ble====: connect success");
                }
            }

            @Override
            public void onDiscovered(boolean success) {
                if (success) {
                    //通道建立成功
                    Log.i(TAG,"ble====: 读写通道建立成功----->");
                } else {
                    // A failed service discovery is reported as disconnected; a successful one is
                    // only logged.
                    sendConnectState(CONNECT_STATE_DISCONNECT, true);
                    Log.i(TAG,"ble====: 读写通道建立失败----->");
                }

            }
        };


    }

    @Override
    public void initConvert() {
        Log.i(TAG, "initConvert");
        //初始化转换实现类
        convert = new YolandaConvert(this);
    }

    @Override
    public void initData() {
        Log.i(TAG, "initData");
        // Falls back to a default User when setUser was not called before initialization.
        if (null == mUser) {
            mUser = new User();
        }

        YolandaDelegate yolandaDelegate = new YolandaDelegate(this, mUser);

        mSdk.initSDK(yolandaDelegate, this);
    }

    @Override
    public void scan(int timeout) {
        Log.i(TAG, "scan(" + timeout + ")");
        if (context == null) {
            // A null context means the manager was not initialized, so scanning is refused with an
            // exception.
            throw new IllegalArgumentException("manage is not init");
        }

        // A stored timeout of -1 is replaced by 10 * 1000 = 10000; the SDK's scan call takes no
        // timeout argument.
        if (this.timeout == -1) {
            this.timeout = 10 * 1000;
        }


        mSdk.scan();

    }

    @Override
    public void stopScan() {
        Log.i(TAG, "stopScan");
        mSdk.stopScan();
    }


    @Override
    public void connect(String address) {
        Log.i(TAG, "connect:"+address);
        // A null connection callback means initBleCallback has not run, so the user sees a toast
        // and no connection is attempted.
        if (connectionCallback == null) {
            //未初始化

            ToastUtil.showToast(context, "未初始化");
            return;
        }

        // When Bluetooth is off, the method returns silently and sends no state.
        if (!isOpenBle()) {
            //未开启蓝牙

            return;
        }
        if (!PermissionHelper.checkBlePermission(context)) {
            //未开启蓝牙定位权限
            ToastUtil.showToast(context, "请到开启蓝牙定位权限");
            return;
        }

        // TextUtils.isEmpty covers both null and "", and in either case the address is looked up
        // asynchronously by getMac.
        if(TextUtils.isEmpty(address)){
            getMac();
            return;
        }

        // The state is set to in-progress and CONNECTING is reported before the SDK call, so
        // listeners see the attempt begin.
        state = State.CONNECT_PROCESS;
        sendConnectState(CONNECT_STATE_CONNECTING, true);


        mSdk.connDevice(address);

    }

    public void getMac(){

        // The lookup runs only when the Clink BLE API is disabled or the product skips saving to
        // Clink; otherwise nothing happens and no state is sent.
        if (ClinkSDK.getInstance().isDisableClinkBleApi() || ClinkSDK.getInstance().isSkipSaveToClink(deviceBean.getProductId())) {
            // On success the device is connected using model.data.deviceIdentifier as its address;
            // on error the failure is logged and reported as disconnected.
            new TortanexApi.Builder().build().getDeviceIdentifier(deviceBean.getDeviceId()).subscribe(model -> {
                state = State.CONNECT_PROCESS;
                sendConnectState(CONNECT_STATE_CONNECTING, true);

                mSdk.connDevice(model.data.deviceIdentifier);
            }, throwable -> {
                Log.e(TAG, "getDeviceIdentifier failed", throwable);
                sendConnectState(CONNECT_STATE_DISCONNECT, true);
            });
        }
    }



    /**
     * The user is stored for a later initData, and it is pushed to the SDK right away if the SDK
     * already exists.
     */
    public void setUser(User user) {
        mUser = user;
        if (mSdk != null) {
            mSdk.setUser(user);
        }
    }




    @Override
    public void disconnect(String address) {
        Log.i(TAG, "disconnect:"+address);
        // The base class is told to disconnect first, even when the checks below then return
        // early.
        super.disconnect(address);
        if (connectionCallback == null) {
            //未初始化
            Log.d(TAG, "未初始化");

            return;
        }

        if (!isOpenBle()) {
            //未开启蓝牙

            return;
        }
        // The state is set and DISCONNECT is reported before the SDK is told to disconnect.
        state = State.DISCONNECT;
        sendConnectState(CONNECT_STATE_DISCONNECT, true);

        mSdk.disconnect();

    }

}
