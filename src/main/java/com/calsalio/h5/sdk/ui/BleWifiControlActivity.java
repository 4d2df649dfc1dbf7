/*
 * Lets an H5 device page send control commands over Bluetooth or, when Bluetooth is not usable,
 * over MQTT. The Bluetooth path and H5 bridge come from the parent class, and this class adds a
 * MQTT delegate whose lifecycle follows the activity's. The last Bluetooth state reported through
 * sendBleState is kept in bleConnectState, and send reads it on each call to pick the route.
 * Configuration, run, warning and online/offline updates from the MQTT delegate are pushed into
 * the inherited h5BridgeManager whenever it exists.
 */
package com.calsalio.h5.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.bluetoothbase.common.ConnectState;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.DeviceMqttControlDelegateV5X;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页
 * 一个H5有蓝牙控制和有wifi控制的混合界面
 */
public class BleWifiControlActivity extends BleControlActivityV5xNew {

    private static final String TAG = BleWifiControlActivity.class.getSimpleName();
    protected final DeviceMqttControlDelegateV5X mqttControlDelegateV5X = new DeviceMqttControlDelegateV5X();

    public static void startBleWifiControlActivity(Context context, H5PackParamBean h5PackParamBean) {
        Intent itent = new Intent(context, BleWifiControlActivity.class);
        itent.putExtra("HH5_PACK_PARAM_BEAN= ", h5PackParamBean);
        itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(itent);
    }

    /**
     * Forwards protocol results from the MQTT delegate to the page; unlike onUpdateInView it does
     * not skip empty strings, only a null bridge.
     */
    protected final IDevProtocolComplete onDevProtocolComplete =
            new IDevProtocolComplete() {
                @Override
                public void onDevConfigProtocolComplete(String configJson) {
                    if (h5BridgeManager != null) {
                        h5BridgeManager.updateConfigData(configJson);
                    }
                }

                @Override
                public void onDevRunProtocolComplete(String runJson) {
                    if (h5BridgeManager != null) {
                        h5BridgeManager.updateRunData(runJson);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs first so that inherited deviceBean and h5BridgeManager are
        // set up before the delegate uses them. The protocol listener is set before the delegate's
        // onCreate and the view listener after it. Because onResume below also runs on first
        // launch, the delegate's onResume is called twice then.
        super.onCreate(savedInstanceState);
        mqttControlDelegateV5X.setDevProtocolComplete(onDevProtocolComplete);
        mqttControlDelegateV5X.onCreate(deviceBean, null);

        mqttControlDelegateV5X.setOnUpdateInView(onUpdateInView);
        mqttControlDelegateV5X.onResume();
    }

    @Override
    public void initControlData() {
        super.initControlData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mqttControlDelegateV5X.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mqttControlDelegateV5X.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mqttControlDelegateV5X.onDestroy();
    }

    /**
     * Starts as UNCONNECTED, so until the parent reports a Bluetooth state, every send goes over
     * MQTT.
     */
    protected int bleConnectState = ConnectState.UNCONNECTED.getCode();

    @Override
    public void sendBleState(int bleState) {
        super.sendBleState(bleState);
        // Stored after the parent's handling so send can route the next command on the newest
        // state.
        bleConnectState = bleState;
    }

    /**
     * Maps MQTT delegate events onto the bridge: offline becomes state 0 and online state 1, while
     * warnings and device errors both go to updateErrorData. Empty payloads are dropped.
     */
    OnUpdateInView onUpdateInView = new OnUpdateInView() {

        @Override
        protected void onUpdateConfig(String configJson) {
            if (!TextUtils.isEmpty(configJson) && h5BridgeManager != null) {
                h5BridgeManager.updateConfigData(configJson);
            }
        }

        @Override
        protected void onUpdateRun(String runJson) {
            if (!TextUtils.isEmpty(runJson) && h5BridgeManager != null) {
                h5BridgeManager.updateRunData(runJson);
            }
        }

        @Override
        protected void onUpdateWarm(String warmJson) {
            if (!TextUtils.isEmpty(warmJson) && h5BridgeManager != null) {
                h5BridgeManager.updateErrorData(warmJson);
            }
        }

        @Override
        protected void onDeviceOffline() {
            Logc.d(TAG, "device offline");
            if (h5BridgeManager != null) {
                h5BridgeManager.updateDeviceState(0);
            }
        }

        @Override
        protected void onDeviceOnline() {
            Logc.d(TAG, "device online");
            if (h5BridgeManager != null) {
                h5BridgeManager.updateDeviceState(1);
            }
        }

        @Override
        protected void onDeviceError(String errorMsg) {
            Logc.e(TAG, errorMsg);
            if (!TextUtils.isEmpty(errorMsg) && h5BridgeManager != null) {
                h5BridgeManager.updateErrorData(errorMsg);
            }
        }
    };

    @Override
    protected void send(String data, final IMethodCallBack iMethodCallBack) {
        // Bluetooth is used only in the CONNECTED or READY state; any other code, including
        // UNCONNECTED, routes the command over MQTT.
        if (bleConnectState != ConnectState.CONNECTED.getCode() && bleConnectState != ConnectState.READY.getCode()) {
            Logc.d("BLE not connected, use wifi to send control command to gateway(platform, actually)");

            if (!TextUtils.isEmpty(data)) {
                JSONObject jSONObject = null;
                try {
                    // A parse failure leaves jSONObject null, which is reported as onFailed(-1,
                    // -1) below.
                    jSONObject = new JSONObject(data);
                    // The raw-text contains check is only a quick filter; has() decides whether
                    // the top-level key exists before it is removed.
                    if (data.contains("updateTime")) {
                        if (jSONObject.has("updateTime")) {
                            jSONObject.remove("updateTime");
                        }
                    }
                    if (data.contains("userId")) {
                        if (jSONObject.has("userId")) {
                            jSONObject.remove("userId");
                        }
                    }

                    // Example: {"a":1,"updateFlag":0} is sent as {"a":1} with automatic updateFlag
                    // calculation switched on; with updateFlag 5 the key is kept and the switch is
                    // not touched here; with no updateFlag at all the switch is turned on. If
                    // "updateFlag" appears only in a nested object, getInt throws, the catch logs
                    // it, and the already-parsed object is still sent.
                    if (data.contains("updateFlag")) {
                        int updateFlag = jSONObject.getInt("updateFlag");
                        if (updateFlag == 0) {
                            jSONObject.remove("updateFlag");
                            //自动计算updateFlag算法
                            ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);
                        }
                    } else {
                        ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);
                    }
                } catch (JSONException e) {
                    Logc.d(TAG, e.toString());
                }

                if (jSONObject == null) {
                    iMethodCallBack.onFailed(-1, -1);
                    return;
                }

                String realCommand = jSONObject.toString();

                if (deviceControlDelegate == null) {
                    return;
                }
                mqttControlDelegateV5X.send(realCommand, new ICtrlCallback() {
                    @Override
                    public void onSucess() {
                        iMethodCallBack.onSucess(0, 0);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // The failure message is read as JSON with a "code" field. Example:
                        // {"code":100022006,"msg":"x"} reports onFailed(100022006, "x"). Any other
                        // code, a message that is not JSON, or a missing "msg" leaves isHandle
                        // false and reports onFailed(-1, -1).
                        boolean isHandle = false;
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            try {
                                JSONObject joJson = new JSONObject(throwable.getMessage());
                                int errorCode = joJson.getInt("code");
                                //错误码100022006时回传服务端的错误信息，其他情况走默认失败处理
                                if (errorCode == 100022006) {
                                    String errorMsg = joJson.getString("msg");
                                    iMethodCallBack.onFailed(errorCode, errorMsg);
                                    isHandle = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!isHandle) {
                            iMethodCallBack.onFailed(-1, -1);
                        }
                    }

                    @Override
                    public void onProtocolError(Throwable throwable) {
                        iMethodCallBack.onFailed(-1, -1);
                    }
                });

            } else {
                // Empty or null data is not sent and fails at once.
                iMethodCallBack.onFailed(-1, -1);
            }
        } else {
            Logc.d("BLE connected, use bluetooth to send control command to device");
            // The parent's Bluetooth send receives the data unchanged, with none of the field
            // removals done on the MQTT path.
            super.send(data, iMethodCallBack);
        }
    }

}
