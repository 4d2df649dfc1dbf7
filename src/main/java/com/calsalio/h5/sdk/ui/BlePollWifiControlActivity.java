/*
 * Keeps the H5 control page working without Bluetooth by adding a second, MQTT-based
 * DeviceControlDelegate that follows the activity lifecycle. Each connection state is recorded in
 * bleConnectState after the parent chain handles it, and send uses that value to pick a path.
 * CONNECTED or READY goes over BLE; any other state has a few fields stripped and goes through the
 * MQTT delegate. Config, run, warning and online-state updates from that delegate are forwarded to
 * h5BridgeManager through onUpdateInView and onDevProtocolComplete.
 */
package com.calsalio.h5.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.bluetoothbase.common.ConnectState;
import com.calsalio.device.logic.control.DeviceControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BlePollWifiControlActivity extends BleControlActivityV5xNew {
    public static void startBleWifiControlActivity(Context context, H5PackParamBean param) {
        Intent intent = new Intent(context, BlePollWifiControlActivity.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", param);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static final String TAG = BlePollWifiControlActivity.class.getSimpleName();

    /*
     * Mqtt通讯模块控制
     * */
    protected final DeviceControlDelegate mqttControlDelegateV5X = new DeviceControlDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listeners are set around the delegate's onCreate. Its onResume is called here and
        // then again by the activity's own onResume, which Android runs after onCreate.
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

    /**
     * DevProtocolComplete
     */
    protected final IDevProtocolComplete onDevProtocolComplete = new IDevProtocolComplete() {
        @Override
        public void onDevConfigProtocolComplete(String configProtocol) {
            if (h5BridgeManager != null) {
                h5BridgeManager.updateConfigData(configProtocol);
            }
        }

        @Override
        public void onDevRunProtocolComplete(String runProtocol) {
            if (h5BridgeManager != null) {
                h5BridgeManager.updateRunData(runProtocol);
            }
        }
    };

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
     * Starts as UNCONNECTED and is overwritten with each state after the parent classes have
     * handled it, so send uses MQTT until the link reports CONNECTED or READY.
     */
    protected int bleConnectState = ConnectState.UNCONNECTED.getCode();

    @Override
    public void sendBleState(int state) {
        super.sendBleState(state);
        bleConnectState = state;
    }

    @Override
    protected void send(String json, IMethodCallBack iMethodCallBack) {
        if (bleConnectState == ConnectState.CONNECTED.getCode()
                || bleConnectState == ConnectState.READY.getCode()) {
            Logc.d("BLE connected, use bluetooth to send control command to device");
            super.send(json, iMethodCallBack);
        } else {
            Logc.d("BLE not connected, use wifi to send control command to gateway(platform, actually)");
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = null;
                try {
                    // On the MQTT path updateTime and userId are stripped. An updateFlag of 0 is
                    // removed and automatic flag calculation is switched on, a non-zero one is
                    // kept, and a missing one also switches calculation on. For example
                    // {"power":1,"updateFlag":0,"userId":5} is sent as {"power":1}.
                    jsonObject = new JSONObject(json);
                    if (json.contains("updateTime")) {
                        if (jsonObject.has("updateTime")) {
                            jsonObject.remove("updateTime");
                        }
                    }

                    if (json.contains("userId")) {
                        if (jsonObject.has("userId")) {
                            jsonObject.remove("userId");
                        }
                    }
                    if(json.contains("updateFlag")){
                      // The contains checks test the raw text, so "updateFlag" appearing only
                      // inside a value makes getInt throw. The JSONException is logged, and the
                      // object is still sent with the removals already made.
                      int value=  jsonObject.getInt("updateFlag");
                      if(value==0){
                          jsonObject.remove("updateFlag");
                          ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);
                      }

                    }else {
                        ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);
                    }
                } catch (JSONException e) {
                    Logc.d(TAG, e.toString());
                }
                // fall back to the raw data when it could not be parsed
                String sendData = jsonObject != null ? jsonObject.toString() : json;
                // When deviceControlDelegate is null, the method returns without sending and
                // without calling iMethodCallBack.
                if (deviceControlDelegate == null) {
                    return;
                }
                mqttControlDelegateV5X.send(sendData, new ICtrlCallback() {
                    @Override
                    public void onSucess() {
                        // MQTT results reach the caller as (0, 0) on success and (-1, -1) on
                        // either failure, and an empty json fails at once with (-1, -1).
                        iMethodCallBack.onSucess(0, 0);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        iMethodCallBack.onFailed(-1, -1);
                    }

                    @Override
                    public void onProtocolError(Throwable throwable) {
                        iMethodCallBack.onFailed(-1, -1);
                    }
                });
            } else {
                iMethodCallBack.onFailed(-1, -1);
            }
        }
    }

    /**
     * 监听接口
     */
    OnUpdateInView onUpdateInView = new OnUpdateInView() {
        @Override
        protected void onUpdateConfig(String command) {
            // Empty commands are dropped. Warning updates go to the page's error data, the same
            // channel onDeviceError uses.
            if (TextUtils.isEmpty(command)) {
                return;
            }
            if (h5BridgeManager != null) {
                h5BridgeManager.updateConfigData(command);
            }
        }

        @Override
        protected void onUpdateRun(String command) {
            if (TextUtils.isEmpty(command)) {
                return;
            }
            if (h5BridgeManager != null) {
                h5BridgeManager.updateRunData(command);
            }
        }

        @Override
        protected void onUpdateWarm(String command) {
            if (TextUtils.isEmpty(command)) {
                return;
            }
            if (h5BridgeManager != null) {
                h5BridgeManager.updateErrorData(command);
            }
        }

        @Override
        protected void onDeviceOffline() {
            Logc.d(TAG, "device offline");
            if (h5BridgeManager != null) {
                // Offline and online are reported to the page as device state 0 and 1.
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
        protected void onDeviceError(String command) {
            // The command is logged before the empty check, so even an empty error appears in the
            // log.
            Logc.e(TAG, command);
            if (TextUtils.isEmpty(command)) {
                return;
            }
            if (h5BridgeManager != null) {
                h5BridgeManager.updateErrorData(command);
            }
        }
    };
}
