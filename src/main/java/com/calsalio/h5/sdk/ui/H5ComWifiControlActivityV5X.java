/*
 * Hosts the H5 control page for a Wi-Fi device through an MQTT delegate, carrying data both ways
 * between the page and the device. initControlData builds the delegate, wires its
 * protocol-complete and view-update callbacks into h5BridgeManager, and starts control once. The
 * Activity lifecycle then resumes, pauses and destroys the delegate. Page commands enter send,
 * which strips bookkeeping keys, may switch ProtocolManager to automatic update-flag calculation,
 * and forwards the JSON. The delegate's result is mapped onto the page callback.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.DeviceMqttControlDelegateV5X;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;

import org.json.JSONException;
import org.json.JSONObject;

public class H5ComWifiControlActivityV5X extends H5CommonBaseControlActivity {

    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComWifiControlActivityV5X.class.getSimpleName(); // log标识


    /**
     * False until initControlData has resumed the delegate, so an Activity onResume that runs
     * before setup does not resume it; cleared again on destroy.
     */
    private boolean isStartControl = false;

    private DeviceMqttControlDelegateV5X deviceControlDelegate;

    /**
     * NEW_TASK lets a non-Activity context, such as the application context, start this screen;
     * the bean travels under the same extra key the Zigbee launcher uses.
     */
    public static void startH5ComWifiControlActivity( Context context,H5PackParamBean h5PackParamBean) {
        Intent intent = new Intent(context, H5ComWifiControlActivityV5X.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", h5PackParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    protected void initControlData() {
        isStartControl = false;

        deviceControlDelegate = new DeviceMqttControlDelegateV5X();
        // Pushes the device's config and run protocol descriptions to the page, skipping them
        // while h5BridgeManager is null.
        deviceControlDelegate.setDevProtocolComplete(new IDevProtocolComplete() {
            @Override
            public void onDevConfigProtocolComplete(String data) {


                if (h5BridgeManager != null) {
                    h5BridgeManager.updateConfigData(data);
                }

            }

            @Override
            public void onDevRunProtocolComplete(String data) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateRunData(data);
                }


            }


        });
        // The delegate is created for deviceBean before the view listener is attached, then
        // resumed once here, the point where control begins.
        deviceControlDelegate.onCreate(deviceBean,null);
        deviceControlDelegate.setOnUpdateInView(onUpdateInView);
        if (!isStartControl) {
            if (deviceControlDelegate != null) {
                deviceControlDelegate.onResume();
            }
            isStartControl = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is left to initControlData; later resumes, for example after a pause,
        // restart the delegate here.
        if (isStartControl) {
            if (deviceControlDelegate != null) {
                deviceControlDelegate.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onPause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
        }
        if (isStartControl) {
            isStartControl = false;
        }
    }

    /**
     * Example: {"power":1,"updateFlag":0,"userId":5} is sent as {"power":1} with automatic
     * update-flag calculation turned on. A non-zero updateFlag is kept and the ProtocolManager
     * setting is left unchanged. With no updateFlag at all, the calculation is also turned on.
     */
    @Override
    protected void send(String data, final IMethodCallBack iMethodCallBack) {
        if (!TextUtils.isEmpty(data)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
                if (data.contains("updateTime")) {
                    if (jsonObject.has("updateTime")) {
                        jsonObject.remove("updateTime");
                    }
                }
                if(data.contains("userId")){
                    if (jsonObject.has("userId")) {
                        jsonObject.remove("userId");
                    }
                }
                if (data.contains("updateFlag")) {
                    int updateFlag = jsonObject.getInt("updateFlag");
                    if (updateFlag == 0) {
                        jsonObject.remove("updateFlag");
                        ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);
                    }

                }else{
                    ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);
                }
            } catch (JSONException e) {
                // If parsing fails, jsonObject stays null and the method returns below without a
                // callback. If a later step throws, the parsed object is still sent with whatever
                // keys were already removed.
                Logc.d(TAG, e.toString());
            }
            if(jsonObject == null) {
                Logc.e("ERROR! Unable to initialize json object with " + data);
                return;
            }
            data = jsonObject.toString();
            if(deviceControlDelegate == null){
                return;
            }
            // Success reaches the page as (0, 0); transport failure and protocol error both reach
            // it as (-1, -1).
            deviceControlDelegate.send(data, new ICtrlCallback() {
                @Override
                public void onSucess() {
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
            // Empty or null input is reported as failure without reaching the delegate.
            iMethodCallBack.onFailed(-1, -1);
        }

    }

    /**
     * Empty payloads and a missing bridge are skipped. Warnings and device errors both reach the
     * page as error data, and offline and online become device state 0 and 1.
     */
    OnUpdateInView onUpdateInView = new OnUpdateInView() {

        /**
         * 更新config数据
         */
        @Override
        protected void onUpdateConfig(String data) {
            if (!TextUtils.isEmpty(data)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateConfigData(data);
                }
            }

        }

        /**
         * 更新run data
         */
        @Override
        protected void onUpdateRun(String data) {

            if (!TextUtils.isEmpty(data)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateRunData(data);
                }

            }
        }

        @Override
        protected void onUpdateWarm(String data) {
            if (!TextUtils.isEmpty(data)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateErrorData(data);
                }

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

        /**
         * 更新设备异常日志
         */
        @Override
        protected void onDeviceError(String error) {
            Logc.e(TAG, error);

            if (!TextUtils.isEmpty(error)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateErrorData(error);
                }

            }

        }

    };

    /**
     * Opens clazzRightClick if one is set, otherwise a detail activity looked up by name at
     * runtime; both receive deviceBean under the key DeviceBean.
     */
    @Override
    public void onRightClick() {


        if (clazzRightClick != null) {
            Intent intent = new Intent(this, clazzRightClick);
            intent.putExtra("DeviceBean", deviceBean);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(TAG, e);
            }
        } else {
            Intent intent = null;
            try {
                // Loading the class by name means it need not be on the compile path; if it is
                // absent, the exception is only logged and nothing opens.
                intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
                intent.putExtra("DeviceBean", deviceBean);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Logc.e(TAG, e);
            }

        }

    }
}
