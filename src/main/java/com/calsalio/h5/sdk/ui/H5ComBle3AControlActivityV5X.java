/*
 * Bridges an H5 page and a BLE device through a BleControlDelegate. initBleManagerCom builds the
 * delegate from a BleConfig with 5 s scan and connect timeouts. Connection status then flows
 * through the status callback into newestStatus and sendBleState, which pushes the device's
 * protocol JSON to the page once the link is READY. Page requests (real-time data, get/set time,
 * history) first store the page's callback in a field, then send a numbered command. Replies
 * return through ICtrlCallback objects and through the onUpdateBleDataInView listener, which
 * routes pushed data by command id; real-time data is also uploaded through the bridge's HTTP
 * proxy.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothbase.common.ConnectState;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.bluetoothoperate.utils.HetModelUtil;
import com.calsalio.device.logic.control.BleControlDelegate;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateBleDataInView;
import com.calsalio.device.logic.control.callback.OnUpdateBleDataInViewImpl;
import com.calsalio.device.logic.control.callback.SendListenerEx;
import com.calsalio.device.logic.detail.upgrade.DeviceUpgradeManager;
import com.calsalio.device.logic.detail.upgrade.ble.BleMultiplierRomsUpgradeModule;
import com.calsalio.h5.sdk.base.H5BaseBleControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IH5BleCallBack;
import com.calsalio.h5.sdk.callback.IH5BleHistroyCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.hetbleotasdk.model.OtaType;
import com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau.Csr1024a06Manager;
import com.calsalio.log.Logc;
import com.calsalio.mcuota.manager.McuOtaManager;
import com.calsalio.nordicupgrade.Nordic52840Manager;
import com.calsalio.xml.protocol.ProtocolManager;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

public class H5ComBle3AControlActivityV5X extends H5BaseBleControlActivity {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComBle3AControlActivityV5X.class.getSimpleName();
    /**
     * Only the latest page callback is kept for each request type: a new request overwrites the
     * field, so an earlier caller still waiting gets no further replies.
     */
    protected IH5BleCallBack bleRealTimeDataCallback;
    protected IH5BleCallBack bleGetTimeDataCallback;
    protected IH5BleCallBack bleSetTimeDataCallback;
    protected IH5BleHistroyCallBack curh5BleHistroyCallBack;
    /**
     * Set to null by destroyBleManagerCom; every request method checks for null, so requests made
     * after teardown are silently dropped.
     */
    protected BleControlDelegate deviceControlDelegate;
    protected SendListenerEx sendListenerEx;
    protected BleConfig bleConfig;
    /**
     * Holds the last non-null protocol text received in onProtocolReady.
     */
    protected String configProtocol;

    /**
     * The bean is stored under the exact key "HH5_PACK_PARAM_BEAN= ", trailing characters
     * included, so any reader must use that same string. FLAG_ACTIVITY_NEW_TASK lets this be
     * called with a non-activity context.
     */
    public static void startH5Ble3AControlActivity(Context context, H5PackParamBean h5PackParamBean) {
        Intent intent = new Intent(context, H5ComBle3AControlActivityV5X.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", h5PackParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Last connection status code from the status callback, starting at 0; initControlData replays
     * it so a page that loads after the connection changed still learns the current state.
     */
    protected int newestStatus = 0;

    @Override
    public void sendBleState(int status) {
        // The base class handles the status first. Only a READY status with a bridge present also
        // fetches the product's device JSON (type 0x40) from ProtocolManager. A null result means
        // the protocol is not loaded yet; onProtocolReady is the other path that delivers config
        // to the page.
        super.sendBleState(status);

        //获取最新状态，通知到H5
        if (h5BridgeManager != null && status == ConnectState.READY.getCode()) {

            String json = ProtocolManager.getInstance().getDeviceJson(deviceBean.getProductId(), (short) 0x40);
            if (json != null) {
                h5BridgeManager.updateConfigData(json);
                Logc.d("updateConfigData to H5:" + json);

            } else {
                Logc.e("Protocol not ready yet");
            }
        }
    }

    @Override
    protected void send(final String cmdId, final IMethodCallBack stringCallBack) {
        // Behaviour is the base class's; this override only adds a log of the raw command text.
        super.send(cmdId, stringCallBack);
        Logc.d("Config data from H5=" + cmdId);
    }

    /**
     * Builds a sorted parameter map (deviceId, the JSON, dataType "2", empty protocolVersion) and
     * posts it to "/" + the V5x HTTP version + "/device/data/common/upload" through the bridge's
     * HTTP proxy. The outcome is only logged. Nothing is sent when deviceBean or h5BridgeManager
     * is null. The method is synchronized, so two uploads never build their requests at the same
     * time.
     */
    protected synchronized void uploadRealData(String data) {
        if (null != deviceBean) {
            String method = "/" + AppNetDelegate.getHttpVersionV5x() + "/device/data/common/upload";
            String deviceId = deviceBean.getDeviceId();
            TreeMap<String, String> params = new TreeMap();
            params.put("deviceId", deviceId);
            params.put("json", data);
            params.put("dataType", "2");
            params.put("protocolVersion", "");


            if (h5BridgeManager != null) {
                IMethodCallBack iMethodCallBack = new IMethodCallBack() {
                    @Override
                    public void onSucess(int requestCode, Object object) {
                        Logc.d(TAG, requestCode + "");

                    }

                    @Override
                    public void onFailed(int requestCode, Object object) {
                        Logc.e(TAG, requestCode + "");

                    }
                };
                h5BridgeManager.relNativeProxyHttp(method, params, 0, 1, iMethodCallBack);
            }
        }
    }

    @Override
    protected void initBleManagerCom() {
        // The order matters: the manager and scan timeout are set up before the delegate exists,
        // and both listeners are attached before onCreate(bleConfig). As a result, status and data
        // events raised while the connection starts are not missed. The reconnect limit is set to
        // 0; reconnect() restarts the connection by hand.
        BluetoothDeviceManager.getInstance().init(this);
        //搜索超时时间
        ViseBluetooth.getInstance().setScanTimeout(5000);
        deviceControlDelegate = new BleControlDelegate();
        deviceControlDelegate.setSendListenerEx(sendListenerEx);
        bleConfig = new BleConfig();
        bleConfig.setDeviceBean(deviceBean);
        //连接超时时间
        bleConfig.setConnectTimeOut(5000);
        //最大重连次数
        bleConfig.setMaxReconnect(0);

        bleConfig.setConnectStatusCallback(new IConnectStatusCallback() {
            @Override
            public void onStatus(int connect_status) {
                // Saves the status before forwarding it, so a later initControlData replays this
                // same value.
                Logc.d(TAG + "connect_status", connect_status + "");
                newestStatus = connect_status;
                sendBleState(connect_status);

            }
        });
        deviceControlDelegate.setOnUpdateBleDataInView(onUpdateBleDataInView);
        deviceControlDelegate.onCreate(bleConfig);
    }

    /**
     * Tears the delegate down and recreates it with the same bleConfig, so timeouts and the status
     * callback carry over. It needs deviceControlDelegate to be non-null, which holds between
     * initBleManagerCom and destroyBleManagerCom.
     */
    protected void reconnect() {
        deviceControlDelegate.onDestroy();
        deviceControlDelegate.onCreate(bleConfig);
    }


    protected OnUpdateBleDataInView onUpdateBleDataInView = new OnUpdateBleDataInViewImpl() {

        @Override
        public void onProtocolReady(String msg) {
            // Non-null protocol text goes to the page and is kept in configProtocol; a null
            // message is only logged. Nothing is sent when the bridge is absent.
            super.onProtocolReady(msg);
            Logc.d("onProtocolReady:" + msg);
            if (h5BridgeManager != null) {
                if (msg != null) {
                    //Get control data from new protocol
                    Logc.d("Send config data to H5: " + msg);
                    h5BridgeManager.updateConfigData(msg);
                    configProtocol = msg;
                } else {
                    Logc.e("ERROR: Empty protocol");
                }
            }
        }

        @Override
        protected void onUpdateJson(int cmd, String json) {
            // Routes JSON pushed by the device by command id. 41015 is real-time data: it goes to
            // the stored page callback and is also uploaded, even when no page callback is set.
            // 41025 is status data sent on through sendBLEStatusData. Other ids are only logged.
            Logc.d(TAG, ":----type " + cmd + "xml" + " :=== json  " + json);
            //实时数据返回
            if (cmd == 41015) {
                if (bleRealTimeDataCallback != null) {
                    bleRealTimeDataCallback.onSucess(json);
                }
                uploadRealData(json);
            } else if (cmd == 41025) {//状态返回
                sendBLEStatusData(json);
            }
        }

        @Override
        protected void onPowerChange(int power) {
            super.onPowerChange(power);
            Logc.d(TAG, ":----power " + power);
            // Only values 0 to 100 reach the page; for example -1 or 101 are dropped.
            if (power > -1 && power <= 100) {
                sendBLEPower(power);
            }

        }

        @Override
        protected void onUpdateData(int cmd, byte[] data) {
            com.calsalio.log.Logc.d(TAG, "xml:----type " + cmd + "xml" + " :=== data  " + HexUtil.encodeHexStr(data));

            // Only command 34, the get-time request, is handled. Its bytes are decoded as UTF-8;
            // if decoding throws, null is passed instead. Because iBleGetTimeData also reports
            // success with "", the page callback can receive both an empty success and this
            // decoded reply.
            if (cmd == 34) {//获取时间
                String error = null;
                try {
                    error = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logc.e(TAG, e.toString());
                }
                if (bleGetTimeDataCallback != null)
                    bleGetTimeDataCallback.onSucess(error);
            }
        }
    };


    @Override
    public void initControlData() {

        // The base setup runs first, then the stored status is replayed. If that status is READY,
        // sendBleState also pushes the protocol JSON again.
        super.initControlData();
        sendBleState(newestStatus);
    }


    @Override
    protected void destroyBleManagerCom() {
        // Nulling the field turns later page requests into no-ops through their null checks.
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
            deviceControlDelegate = null;
        }
    }


    @Override
    protected void getBLERealTimeDataCom(IH5BleCallBack ih5BleCallBack) {

        // Sends command 55 with no payload. The data itself arrives later through onUpdateJson
        // with id 41015; iBleRealTimeData only reports send failures to the page.
        Logc.d(TAG, "getBLERealTimeData1111");
        bleRealTimeDataCallback = ih5BleCallBack;
        if (deviceControlDelegate != null) {
            deviceControlDelegate.send(55, null, iBleRealTimeData, false);
        }
    }

    @Override
    protected void getBLETimeDataCom(IH5BleCallBack ih5BleCallBack) {
        Logc.d(TAG, "getBLETimeData");
        // Sends command 34 with no payload; the time value comes back through onUpdateData.
        bleGetTimeDataCallback = ih5BleCallBack;
        if (deviceControlDelegate != null)
            deviceControlDelegate.send(34, null, iBleGetTimeData, false);
    }

    @Override
    protected void setBLETimeDataCom(IH5BleCallBack ih5BleCallBack) {
        Logc.d(TAG, "setBLETimeDataCom");
        // Sends command 35 with a one-byte payload of 0; success is reported to the page as an
        // empty string.
        bleSetTimeDataCallback = ih5BleCallBack;
        if (deviceControlDelegate != null)
            deviceControlDelegate.send(35, new byte[]{(byte) 0}, iBleSetTimeData, false);
    }

    @Override
    protected void getBLEHistoryDataCom(IH5BleHistroyCallBack ih5BleHistroyCallBack) {
        //获取历史数据
        Logc.d(TAG, "getBLEHistoryData");
        // If the delegate is null, the stored history callback is never answered.
        curh5BleHistroyCallBack = ih5BleHistroyCallBack;
        if (deviceControlDelegate != null) {
            getHistroyData();
        }
    }

    private void getHistroyData() {
        Logc.d(TAG, "getHistroyData");
        // iHetHistoryListener is passed as the payload, so the delegate reports transfer progress
        // and the final bytes through it, while iBleHistoryData reports only whether the command
        // was sent. The caller must ensure the delegate is non-null.
        deviceControlDelegate.send(49, iHetHistoryListener, iBleHistoryData, false);
    }

    @Override
    protected void clearBleHistroyDateCom() {
    }

    /**
     * Like the other ICtrlCallbacks below, both failure and protocol error go to the page's
     * onFailed with the throwable's message.
     */
    private ICtrlCallback iBleRealTimeData = new ICtrlCallback() {
        @Override
        public void onSucess() {
            com.calsalio.log.Logc.d(TAG, "iBleRealTimeDatasuccess");

        }

        @Override
        public void onFailed(Throwable throwable) {
            com.calsalio.log.Logc.d(TAG + "iBleRealTimeDataonFailed:", throwable.getMessage());
            if (bleRealTimeDataCallback != null) {
                bleRealTimeDataCallback.onFailed(throwable.getMessage());
            }
        }

        @Override
        public void onProtocolError(Throwable throwable) {
            com.calsalio.log.Logc.d(TAG + "iBleRealTimeDataonProtocolError", throwable.getMessage());
            if (bleRealTimeDataCallback != null) {
                bleRealTimeDataCallback.onFailed(throwable.getMessage());
            }
        }
    };

    /**
     * Success here means the send went through, and it is reported to the page as an empty string
     * before any decoded time arrives.
     */
    private ICtrlCallback iBleGetTimeData = new ICtrlCallback() {
        @Override
        public void onSucess() {
            com.calsalio.log.Logc.d(TAG, "iBleGetTimeDatasuccess");
            if (bleGetTimeDataCallback != null) {
                bleGetTimeDataCallback.onSucess("");
            }


        }

        @Override
        public void onFailed(Throwable throwable) {
            com.calsalio.log.Logc.d(TAG + "iBleGetTimeDataonFailed:", throwable.getMessage());
            if (bleGetTimeDataCallback != null) {
                bleGetTimeDataCallback.onFailed(throwable.getMessage());
            }
        }

        @Override
        public void onProtocolError(Throwable throwable) {
            com.calsalio.log.Logc.d(TAG + "iBleGetTimeDataonProtocolError", throwable.getMessage());
            if (bleGetTimeDataCallback != null) {
                bleGetTimeDataCallback.onFailed(throwable.getMessage());
            }
        }
    };

    private ICtrlCallback iBleSetTimeData = new ICtrlCallback() {
        @Override
        public void onSucess() {
            com.calsalio.log.Logc.d(TAG, "iBleSetTimeDatasuccess");
            if (bleSetTimeDataCallback != null) {
                bleSetTimeDataCallback.onSucess("");
            }
        }

        @Override
        public void onFailed(Throwable throwable) {
            com.calsalio.log.Logc.d(TAG + "iBleSetTimeDataonFailed:", throwable.getMessage());
            if (bleSetTimeDataCallback != null) {
                bleSetTimeDataCallback.onFailed(throwable.getMessage());
            }
        }

        @Override
        public void onProtocolError(Throwable throwable) {
            com.calsalio.log.Logc.d(TAG + "iBleSetTimeDataonProtocolError", throwable.getMessage());
            if (bleSetTimeDataCallback != null) {
                bleSetTimeDataCallback.onFailed(throwable.getMessage());
            }
        }
    };

    /**
     * A successful send is reported as progress 0, the start of the transfer; the data follows
     * through iHetHistoryListener.
     */
    private ICtrlCallback iBleHistoryData = new ICtrlCallback() {
        @Override
        public void onSucess() {
            Logc.d(TAG, "getBLEHistoryDataCom success");
            if (curh5BleHistroyCallBack != null) {
                curh5BleHistroyCallBack.onProgess(0);
            }
        }

        @Override
        public void onFailed(Throwable throwable) {
            Logc.d(TAG + "onFailed:", throwable.getMessage());
            if (curh5BleHistroyCallBack != null) {
                curh5BleHistroyCallBack.onFailed(throwable.getMessage());
            }
        }

        @Override
        public void onProtocolError(Throwable throwable) {
            Logc.d(TAG + "onProtocolError", throwable.getMessage());
            if (curh5BleHistroyCallBack != null) {
                curh5BleHistroyCallBack.onFailed(throwable.getMessage());
            }
        }
    };

    /**
     * Delivers the finished byte array, failure text, and progress to the current history
     * callback; progress outside 0 to 100 is dropped.
     */
    IHetHistoryListener iHetHistoryListener = new IHetHistoryListener() {
        @Override
        public void receiveFinish(byte[] bytes) {
            Logc.d(TAG, "getBLEHistoryDatareceiveFinish");
            if (curh5BleHistroyCallBack != null) {
                curh5BleHistroyCallBack.onSucess(bytes);
            }
        }

        @Override
        public void onFail(String s) {
            Logc.d(TAG, "getBLEHistoryDataonFail");
            if (curh5BleHistroyCallBack != null) {
                curh5BleHistroyCallBack.onFailed(s);
            }

        }

        @Override
        public void onProgress(int i) {
            Logc.d(TAG, "getBLEHistoryDataProgress" + i);
            if (i >= 0 && i <= 100 && curh5BleHistroyCallBack != null) {
                curh5BleHistroyCallBack.onProgess(i);
            }
        }
    };


    @Override
    public void onRightClick() {
        // A configured custom class takes precedence over the built-in flow.
        if (clazzRightClick != null) {
            Intent intent = new Intent(this, clazzRightClick);
            intent.putExtra("DeviceBean", deviceBean);
            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(TAG, e);
            }

        } else {
            try {
                // Registers an upgrade module for the device's module id before opening the detail
                // screen. Both branches register an MCU OTA manager with indication on; the other
                // firmware manager is the Nordic52840 one for the NORDIC model and Csr1024a06
                // otherwise. If the detail class is missing, the registration remains and only the
                // error is logged.
                if (HetModelUtil.getModel(deviceBean.getModuleId()) == HetModelUtil.NORDIC) {
                    BleMultiplierRomsUpgradeModule bleMultiplierRomsUpgradeModule = new BleMultiplierRomsUpgradeModule();
                    McuOtaManager mcuOtaManager = new McuOtaManager();
                    mcuOtaManager.setIndication(true);
                    bleMultiplierRomsUpgradeModule.registerUpgradeModel(OtaType.MCU, mcuOtaManager);
                    bleMultiplierRomsUpgradeModule.registerUpgradeModel(OtaType.OTHER, new Nordic52840Manager());
                    DeviceUpgradeManager.getInstance().register(deviceBean.getModuleId(), bleMultiplierRomsUpgradeModule);
                } else {
                    BleMultiplierRomsUpgradeModule bleMultiplierRomsUpgradeModule = new BleMultiplierRomsUpgradeModule();
                    McuOtaManager mcuOtaManager = new McuOtaManager();
                    mcuOtaManager.setIndication(true);
                    bleMultiplierRomsUpgradeModule.registerUpgradeModel(OtaType.MCU, mcuOtaManager);
                    bleMultiplierRomsUpgradeModule.registerUpgradeModel(OtaType.OTHER, new Csr1024a06Manager());
                    DeviceUpgradeManager.getInstance().register(deviceBean.getModuleId(), bleMultiplierRomsUpgradeModule);
                }
                Intent intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
                intent.putExtra("DeviceBean", deviceBean);
                this.startActivity(intent);
            } catch (ClassNotFoundException e) {
                Logc.e(TAG, e);
            }
        }
    }

}
