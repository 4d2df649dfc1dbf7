/*
 * Connects an H5 device page to a Bluetooth device through a BleControlDelegate. The base activity
 * calls the *Com hooks, and each hook first stores the page's callback in a field and then sends a
 * numbered command. Results come back on two routes: the send acknowledgement through an
 * ICtrlCallback, and device pushes through onUpdateBleDataInView or the history listener. Both
 * routes report to the same stored callback, so a page callback can be called more than once per
 * request. Real-time JSON is also uploaded over HTTP through the bridge. The right-button action
 * opens a configured class, or registers an upgrade module and opens a device detail screen.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.bluetoothoperate.utils.HetModelUtil;
import com.calsalio.device.logic.control.BleControlDelegate;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateBleDataInView;
import com.calsalio.device.logic.control.callback.OnUpdateBleDataInViewImpl;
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

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

/**
 * 详情页
 * 一个H5有蓝牙控制的界面
 */
public class H5ComBle3AControlActivity extends H5BaseBleControlActivity {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComBle3AControlActivity.class.getSimpleName();
    private BleControlDelegate deviceControlDelegate;
    private BleConfig bleConfig;
    private IH5BleCallBack bleGetTimeDataCallback;
    private IH5BleCallBack bleSetTimeDataCallback;
    private IH5BleCallBack bleRealTimeDataCallback;

    private IH5BleHistroyCallBack curh5BleHistroyCallBack;
    /**
     * Last connection status from the connect callback, kept so initControlData can send it to the
     * page again.
     */
    private int newestStatus = 0;

    public static void startH5Ble3AControlActivity(Context context, H5PackParamBean h5PackParamBean) {
        Intent itent = new Intent(context, H5ComBle3AControlActivity.class);
        itent.putExtra("HH5_PACK_PARAM_BEAN= ", h5PackParamBean);
        itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(itent);
    }

    /**
     * Routes device pushes by type. Type 34 is the same number getBLETimeDataCom sends, and its
     * bytes go to the time callback as a UTF-8 string. JSON type 41015 goes to the real-time
     * callback and is uploaded, and type 41025 is passed to sendBLEStatusData. Other types are
     * only logged.
     */
    OnUpdateBleDataInView onUpdateBleDataInView = new OnUpdateBleDataInViewImpl() {
        @Override
        protected void onUpdateData(int type, byte[] data) {
            Logc.d(TAG, "xml:----type " + type + "xml :=== data  " + HexUtil.encodeHexStr(data));
            if (type == 34) {
                String str = null;
                try {
                    // If decoding throws, str stays null and null is still passed to the callback.
                    str = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logc.e(TAG, e.toString());
                }
                if (bleGetTimeDataCallback != null) {
                    bleGetTimeDataCallback.onSucess(str);
                }
            }
        }

        @Override
        protected void onUpdateJson(int type, String json) {
            Logc.d(TAG, ":----type " + type + "xml :=== json  " + json);
            if (type == 41015) {
                if (bleRealTimeDataCallback != null) {
                    bleRealTimeDataCallback.onSucess(json);
                }
                //上传实时数据
                updataRealData(json);
            } else if (type == 41025) {
                sendBLEStatusData(json);
            }

        }

        @Override
        protected void onPowerChange(int power) {
            super.onPowerChange(power);
            Logc.d(TAG, ":----power " + power);
            // Only values from 0 to 100 reach the page; -1 and anything above 100 are dropped
            // after logging.
            if (power > -1 && power <= 100) {
                sendBLEPower(power);
            }
        }
    };

    /**
     * 上传实时数据
     *
     * @param json 实时数据
     */
    private synchronized void updataRealData(String json) {
        // Without a device bean there is no device id for the upload, so nothing is sent.
        if (deviceBean == null) {
            return;
        }

        String path = "/" + AppDelegate.getHttpVersion() + "/device/data/common/upload";

        String deviceDnsCode = deviceBean.getDeviceId();
        // TreeMap keeps the parameters sorted by key name: dataType, deviceId, json,
        // protocolVersion.
        TreeMap<String, String> parameter = new TreeMap<>();
        parameter.put("deviceId", deviceDnsCode);
        parameter.put("json", json);
        parameter.put("dataType", "2");
        parameter.put("protocolVersion", "");
        if (h5BridgeManager != null) {
            // The upload result is only logged; neither success nor failure reaches the page.
            h5BridgeManager.relNativeProxyHttp(path, parameter, 0, 1, new IMethodCallBack() {
                @Override
                public void onSucess(int methodId, Object object) {
                    Logc.d(TAG, "" + methodId);
                }

                @Override
                public void onFailed(int methodId, Object object) {
                    Logc.e(TAG, "" + methodId);
                }
            });
        }
    }

    @Override
    protected void initBleManagerCom() {
        // Bluetooth managers are set up before the delegate is built, and the delegate's onCreate
        // is called only after bleConfig is complete.
        BluetoothDeviceManager.getInstance().init(this);
        ViseBluetooth.getInstance().setScanTimeout(5000);

        deviceControlDelegate = new BleControlDelegate();

        bleConfig = new BleConfig();
        bleConfig.setDeviceBean(deviceBean);
        bleConfig.setConnectTimeOut(5000);
        bleConfig.setMaxReconnect(0);
        bleConfig.setConnectStatusCallback(new IConnectStatusCallback() {
            @Override
            public void onStatus(int status) {
                Logc.d(TAG + "connect_status", "" + status);
                // Each status is both remembered and sent to the page right away.
                newestStatus = status;
                sendBleState(status);
            }
        });
        deviceControlDelegate.onCreate(bleConfig);
        deviceControlDelegate.setOnUpdateBleDataInView(onUpdateBleDataInView);
    }

    @Override
    public void initControlData() {
        super.initControlData();
        // The stored status is sent again after the parent's initialization, so a page that loads
        // after the connection has changed still gets the current status.
        sendBleState(newestStatus);
    }

    @Override
    protected void destroyBleManagerCom() {
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
            // Clearing the field makes every later *Com hook skip its send, because each one
            // checks for null.
            deviceControlDelegate = null;
        }
    }


    //----------------------获取实时数据
    @Override
    protected void getBLERealTimeDataCom(IH5BleCallBack h5CallBact) {
        Logc.d(TAG, "getBLERealTimeData1111");
        // The callback is stored even when no delegate exists, and in that case nothing is sent
        // and it is never called.
        bleRealTimeDataCallback = h5CallBact;
        //获取实时数据
        if (deviceControlDelegate != null) {
            deviceControlDelegate.send(55, null, iBleRealTimeData, false);
        }
    }

    /**
     * 获取实时数据回调
     */
    private ICtrlCallback iBleRealTimeData =
            new ICtrlCallback() {
                @Override
                public void onSucess() {
                    Logc.d(TAG, "iBleRealTimeDatasuccess");
                    if (bleRealTimeDataCallback != null) {
                        bleRealTimeDataCallback.onSucess("");
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logc.d(TAG + "iBleRealTimeDataonFailed:", throwable.getMessage());
                    if (bleRealTimeDataCallback != null) {
                        bleRealTimeDataCallback.onFailed(throwable.getMessage());
                    }
                }

                @Override
                public void onProtocolError(Throwable throwable) {
                    Logc.d(TAG + "iBleRealTimeDataonProtocolError", throwable.getMessage());
                    if (bleRealTimeDataCallback != null) {
                        bleRealTimeDataCallback.onFailed(throwable.getMessage());
                    }
                }
            };

    //----------------------获取时间
    @Override
    protected void getBLETimeDataCom(IH5BleCallBack h5CallBact) {
        Logc.d(TAG, "getBLETimeData");
        // This callback may get an empty success from iBleGetTimeData and also the decoded string
        // from type 34 in onUpdateData.
        bleGetTimeDataCallback = h5CallBact;
        //获取时间
        if (deviceControlDelegate != null) {
            deviceControlDelegate.send(34, null, iBleGetTimeData, false);
        }
    }


    /**
     * 获取时间回调
     */
    private ICtrlCallback iBleGetTimeData =
            new ICtrlCallback() {
                @Override
                public void onSucess() {
                    Logc.d(TAG, "iBleGetTimeDatasuccess");
                    if (bleGetTimeDataCallback != null) {
                        bleGetTimeDataCallback.onSucess("");
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logc.d(TAG + "iBleGetTimeDataonFailed:", throwable.getMessage());
                    if (bleGetTimeDataCallback != null) {
                        bleGetTimeDataCallback.onFailed(throwable.getMessage());
                    }
                }

                @Override
                public void onProtocolError(Throwable throwable) {
                    Logc.d(TAG + "iBleGetTimeDataonProtocolError", throwable.getMessage());
                    if (bleGetTimeDataCallback != null) {
                        bleGetTimeDataCallback.onFailed(throwable.getMessage());
                    }
                }
            };

    //----------------------设置时间

    @Override
    protected void setBLETimeDataCom(IH5BleCallBack h5CallBact) {
        Logc.d(TAG, "setBLETimeDataCom");
        bleSetTimeDataCallback = h5CallBact;
        //设置时间
        if (deviceControlDelegate != null) {
            // Command 35 is sent with a one-byte zero payload, while the get commands 34 and 55
            // send null.
            deviceControlDelegate.send(35, new byte[]{0x00}, iBleSetTimeData, false);
        }
    }


    /**
     * 设置时间回调
     */
    private ICtrlCallback iBleSetTimeData =
            new ICtrlCallback() {
                @Override
                public void onSucess() {
                    Logc.d(TAG, "iBleSetTimeDatasuccess");
                    if (bleSetTimeDataCallback != null) {
                        bleSetTimeDataCallback.onSucess("");
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logc.d(TAG + "iBleSetTimeDataonFailed:", throwable.getMessage());
                    if (bleSetTimeDataCallback != null) {
                        bleSetTimeDataCallback.onFailed(throwable.getMessage());
                    }
                }

                @Override
                public void onProtocolError(Throwable throwable) {
                    Logc.d(TAG + "iBleSetTimeDataonProtocolError", throwable.getMessage());
                    if (bleSetTimeDataCallback != null) {
                        bleSetTimeDataCallback.onFailed(throwable.getMessage());
                    }
                }
            };

    @Override
    protected void clearBleHistroyDateCom() {
    }

    /**
     * 获取历史数据回调
     */
    private ICtrlCallback iBleHistoryData =
            new ICtrlCallback() {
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

    // 历史数据接收监听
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
            // Progress outside 0 to 100 is dropped.
            if (i >= 0 && i <= 100) {
                if (curh5BleHistroyCallBack != null) {
                    curh5BleHistroyCallBack.onProgess(i);
                }
            }
        }
    };

    /**
     * 获取历史数据
     */
    private void getHistroyData() {
        Logc.d(TAG, "getHistroyData");
        // Requires a non-null deviceControlDelegate; getBLEHistoryDataCom checks this before
        // calling. The history listener is passed as the payload of command 49.
        deviceControlDelegate.send(49, iHetHistoryListener, iBleHistoryData, false);
    }

    @Override
    protected void getBLEHistoryDataCom(IH5BleHistroyCallBack bleHistroyCallBack) {
        Logc.d(TAG, "getBLEHistoryData");

        curh5BleHistroyCallBack = bleHistroyCallBack;
        //获取历史数据
        if (deviceControlDelegate != null) {
            getHistroyData();
        }
    }

    @Override
    public void onRightClick() {
        // A configured clazzRightClick takes priority, and the detail screen and upgrade
        // registration are skipped.
        if (clazzRightClick != null) {
            Intent intent = new Intent(this, clazzRightClick);
            intent.putExtra("DeviceBean", deviceBean);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(TAG, e);
            }
        } else {
            try {
                // Both branches set up an MCU manager with indication on. They differ only in the
                // OTHER firmware handler: Nordic52840Manager for the NORDIC model, and
                // Csr1024a06Manager for every other model.
                if (HetModelUtil.getModel(deviceBean.getModuleId()) == HetModelUtil.NORDIC) {
                    BleMultiplierRomsUpgradeModule upgradeModule = new BleMultiplierRomsUpgradeModule();

                    McuOtaManager mcuOtaManager = new McuOtaManager();
                    mcuOtaManager.setIndication(true);
                    upgradeModule.registerUpgradeModel(OtaType.MCU, mcuOtaManager);
                    upgradeModule.registerUpgradeModel(OtaType.OTHER, new Nordic52840Manager());
                    DeviceUpgradeManager.getInstance().register(deviceBean.getModuleId(), upgradeModule);

                } else { // csr
                    BleMultiplierRomsUpgradeModule upgradeModule = new BleMultiplierRomsUpgradeModule();
                    McuOtaManager mcuOtaManager = new McuOtaManager();
                    mcuOtaManager.setIndication(true);
                    upgradeModule.registerUpgradeModel(OtaType.MCU, mcuOtaManager);
                    upgradeModule.registerUpgradeModel(OtaType.OTHER, new Csr1024a06Manager());
                    DeviceUpgradeManager.getInstance().register(deviceBean.getModuleId(), upgradeModule);
                }

                // The detail screen is loaded by class name at runtime. If it is missing,
                // ClassNotFoundException is logged, no screen opens, and the upgrade module
                // registered above stays registered.
                Intent intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
                intent.putExtra("DeviceBean", deviceBean);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Logc.e(TAG, e);
            }
        }
    }

}
