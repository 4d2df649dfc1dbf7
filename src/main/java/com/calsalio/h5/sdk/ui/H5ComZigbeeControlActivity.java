/*
 * Hosts the H5 control page for a Zigbee device through ZigbeeControlDelegate. initControlData
 * creates the delegate, wires it to h5BridgeManager and resumes it once; afterwards only onDestroy
 * touches it. Page commands go through send, which drops updateFlag, fetches a token for the
 * device's product, appends it to the JSON and forwards the result. Incoming reports are routed by
 * deviceBean's product flag and by isZigbee3, so one payload can be mirrored into both the config
 * and the run channels of the page.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.device.logic.control.ZigbeeControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.yunmi.OnYunmiToken;
import com.calsalio.h5.sdk.yunmi.YunmiToken;
import com.calsalio.log.Logc;

import org.json.JSONException;
import org.json.JSONObject;

public class H5ComZigbeeControlActivity extends H5CommonBaseControlActivity {


    private final String TAG = H5ComZigbeeControlActivity.class.getSimpleName();
    private ZigbeeControlDelegate zigbeeControlDelegate;

    /**
     * Same launch contract as the Wi-Fi screen: the bean goes in under the identical extra key,
     * and NEW_TASK lets a non-Activity context start it.
     */
    public static void startH5ComZigbeeControlActivity(Context context, H5PackParamBean h5PackParamBean) {
        Intent intent = new Intent(context, H5ComZigbeeControlActivity.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", h5PackParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initControlData() {

        zigbeeControlDelegate = new ZigbeeControlDelegate();
        zigbeeControlDelegate.setDevProtocolComplete(new IDevProtocolComplete() {
            @Override
            public void onDevConfigProtocolComplete(String data) {
                // With product flag 1, the config protocol is not pushed here; for such devices
                // onUpdateConfig and onUpdateRun mirror data into both channels instead.
                // deviceBean is read without a null check, so it must be set before this fires.
                if (h5BridgeManager != null && deviceBean.getProductFlag() != 1) {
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
        zigbeeControlDelegate.onCreate(deviceBean);
        zigbeeControlDelegate.setOnUpdateInView(onUpdateInView);
        // Resumed only here; the Activity's onResume and onPause leave the delegate running until
        // onDestroy.
        zigbeeControlDelegate.onResume();
    }

    /**
     * Example: {"mode":2,"updateFlag":1} becomes {"mode":2}, then gets the token added by
     * YunmiToken.appendJson before the delegate sends it. Empty input, a JSON error or a missing
     * delegate end the call without invoking iMethodCallBack.
     */
    @Override
    protected void send(String data, IMethodCallBack iMethodCallBack) {
        Logc.d("recv.h5.data:" +data);
        if (!TextUtils.isEmpty(data)) {

            try {
                JSONObject jsonObject = new JSONObject(data);
                if (data.contains("updateFlag")) {
                    jsonObject.remove("updateFlag");
                }
                final String f_data = jsonObject.toString();
                Logc.d("recv.h5.data1:" +f_data);
                if(zigbeeControlDelegate != null) {
                    // The send happens only inside the token callback, so no command reaches the
                    // device until a token is delivered; a null deviceBean requests product id 0.
                    YunmiToken.getYunmiToken(H5ComZigbeeControlActivity.this, deviceBean == null ? 0 : deviceBean.getProductId(), new OnYunmiToken() {
                        @Override
                        public void onToken(String token) {

                            String data = YunmiToken.appendJson(f_data, token);



                            // Success maps to (0, 0); failure and protocol error both map to (-1,
                            // -1).
                            zigbeeControlDelegate.send(data, new ICtrlCallback() {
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

                        }
                    });
                }


            } catch (JSONException e) {
                Logc.e(TAG, e.toString());

            }


        }

    }

    /**
     * Each payload is logged, then dropped if it is empty or there is no bridge.
     */
    OnUpdateInView onUpdateInView = new OnUpdateInView() {

        /**
         * 更新config数据
         */
        @Override
        protected void onUpdateConfig(String data) {
            Logc.d("config:" + data);
            if (!TextUtils.isEmpty(data)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateConfigData(data);
                    // Product flag 1 makes a config report refresh the page's run data as well.
                    if (deviceBean.getProductFlag() == 1) {
                        h5BridgeManager.updateRunData(data);
                    }
                }
            }

        }

        /**
         * 更新run data
         */
        @Override
        protected void onUpdateRun(String data) {
            Logc.d("run:" + data);
            if (!TextUtils.isEmpty(data)) {
                if (h5BridgeManager != null) {
                    // Run reports count as run data only for isZigbee3 devices; for other devices
                    // they reach the page as config. In both cases product flag 1 also copies the
                    // payload to the other channel, so a non-isZigbee3 device with flag 1 gets
                    // updateConfigData followed by updateRunData.
                    if (isZigbee3()) {
                        h5BridgeManager.updateRunData(data);
                        if (deviceBean.getProductFlag() == 1) {
                            h5BridgeManager.updateConfigData(data);
                        }
                    } else {
                        h5BridgeManager.updateConfigData(data);
                        if (deviceBean.getProductFlag() == 1) {
                            h5BridgeManager.updateRunData(data);
                        }
                    }


                }
            }
        }

        // Warnings reach the page as error data, the same channel onDeviceError uses.
        @Override
        protected void onUpdateWarm(String data) {
            Logc.d("zigbee:" + data);
            if (!TextUtils.isEmpty(data)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateErrorData(data);
                }

            }

        }

        @Override
        protected void onDeviceOffline() {
            Logc.d("device offline");
            // Device state 0 means offline and 1 means online, matching the Wi-Fi screen.
            if (h5BridgeManager != null) {
                h5BridgeManager.updateDeviceState(0);
            }

        }

        @Override
        protected void onDeviceOnline() {
            Logc.d("device online");
            if (h5BridgeManager != null) {
                h5BridgeManager.updateDeviceState(1);
            }

        }

        /**
         * 更新设备异常日志
         */
        @Override
        protected void onDeviceError(String error) {
            Logc.e(error);

            if (!TextUtils.isEmpty(error)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateErrorData(error);
                }

            }

        }

    };


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (zigbeeControlDelegate != null) {
            zigbeeControlDelegate.onDestroy();
        }
    }

    /**
     * Same navigation as the Wi-Fi screen: clazzRightClick if set, otherwise the detail activity
     * found by name; a missing class is only logged.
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
                intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
                intent.putExtra("DeviceBean", deviceBean);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Logc.e(TAG, e);
            }

        }

    }

    /**
     * True only when deviceBean exists with bind type 8 and module id 190; onUpdateRun uses it to
     * choose the page channel for run reports.
     */
    private boolean isZigbee3(){
        if(deviceBean == null) return false;
        return deviceBean.getBindType() == 8 && deviceBean.getModuleId() == 190;
    }
}
