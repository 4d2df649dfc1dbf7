/*
 * Connects an H5 page to a Wi-Fi device through DeviceMqttControlDelegate. initControlData builds
 * the delegate and wires protocol-complete listeners that push config and run data into
 * h5BridgeManager. It also applies the small-loop (UDP) option and starts the delegate once,
 * noting that in isStartControl. Activity onResume and onPause are then forwarded to the delegate,
 * and onDestroy releases it. send cleans the page's JSON, may enable ProtocolManager's automatic
 * updateFlag, requests a token and sends, reporting (0, 0) or (-1, -1) to the page.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.device.logic.control.DeviceMqttControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.yunmi.OnYunmiToken;
import com.calsalio.h5.sdk.yunmi.YunmiToken;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Wifi协议公共H5界面
 * </p>
 *
 */

public class H5ComWifiControlActivity extends H5CommonBaseControlActivity {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComWifiControlActivity.class.getSimpleName();

    /**
     * 进行设备控制
     */
    private DeviceMqttControlDelegate deviceControlDelegate;


    /**
     * Set once initControlData has started the delegate. onResume resumes the delegate only while
     * this is true, and onDestroy clears it.
     */
    private boolean isStartControl = false;

    /**
     * 启动方式
     *
     * @param context
     * @param h5PackParamBean
     */
    public static void startH5ComWifiControlActivity(Context context, H5PackParamBean h5PackParamBean) {
        Intent intent = new Intent(context, H5ComWifiControlActivity.class);
        // Literal extra key, trailing '= ' included, shared with the other H5 launch helpers.
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", h5PackParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 初始化设备交互
     */
    @Override
    protected void initControlData() {
        // Reset first, so the block below always starts the newly created delegate, even if an
        // earlier one had been started.
        isStartControl = false;
        deviceControlDelegate = new DeviceMqttControlDelegate();
        deviceControlDelegate.setDevProtocolComplete(new IDevProtocolComplete() {

            @Override
            public void onDevConfigProtocolComplete(String configData) {
                if (h5BridgeManager != null) {
                    // A null config falls back to the config ProtocolManager holds for this
                    // product. If that is also null, only an error is logged and the page gets no
                    // config.
                    if (configData == null) {
                        Logc.e("Null config, trying from ProtocolManager");
                        // Reads deviceBean's product id directly, so this fallback path needs a
                        // deviceBean.
                        String config = ProtocolManager.getInstance().getConfigJson(deviceBean.getProductId());
                        if (config != null) {
                            h5BridgeManager.updateConfigData(config);
                        } else {
                            Logc.e("Null config even from ProtocolManager");
                        }
                    } else {
                        h5BridgeManager.updateConfigData(configData);
                    }
                }
            }

            /**
             * 设备运行数据信息
             * @param runData
             */
            @Override
            public void onDevRunProtocolComplete(String runData) {
                if (h5BridgeManager != null) {
                    // Run data is forwarded as given, without the empty check used in
                    // onUpdateInView.
                    h5BridgeManager.updateRunData(runData);
                }
            }
        });
        deviceControlDelegate.onCreate(deviceBean, null);
        deviceControlDelegate.setOnUpdateInView(onUpdateInView);
        if (h5PackParamBean != null) {
            // setSupportUdp is called only when a parameter bean was supplied.
            deviceControlDelegate.setSupportUdp(h5PackParamBean.isSupportSmallLoop());
        }
        if (!isStartControl) {
            if (deviceControlDelegate != null) {
                deviceControlDelegate.onResume();
            }
            isStartControl = true;
        }

    }


    /**
     * Device pushes reach the page through this listener. Each non-empty payload goes to the
     * matching bridge update, and error messages share updateErrorData with alarm data.
     */
    OnUpdateInView onUpdateInView = new OnUpdateInView() {
        /**
         * 进行更新配置文件
         * @param configJson
         */
        @Override
        protected void onUpdateConfig(String configJson) {
            if (!TextUtils.isEmpty(configJson)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateConfigData(configJson);
                }
            }

        }

        /**
         * 分发设备运行状态
         * @param runData  ： String格式
         */
        @Override
        protected void onUpdateRun(String runData) {
            if (!TextUtils.isEmpty(runData)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateRunData(runData);
                }

            }
        }


        /**
         * 分发更新报警的数据
         * @param warmData
         */
        @Override
        protected void onUpdateWarm(String warmData) {
            if (!TextUtils.isEmpty(warmData)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateErrorData(warmData);
                }
            }
        }


        /**
         * 设备断开连接的回调
         */
        @Override
        protected void onDeviceOffline() {
            Logc.d(TAG, "device offline");
            if (h5BridgeManager != null) {
                // 0: 离线
                h5BridgeManager.updateDeviceState(0);
            }
        }

        /**
         * 设备进行连接的回调
         */
        @Override
        protected void onDeviceOnline() {
            Logc.d(TAG, "device online");
            if (h5BridgeManager != null) {
                // 1: 在线
                h5BridgeManager.updateDeviceState(1);
            }
        }

        /**
         * 设备连接状态进行的异常
         */
        @Override
        protected void onDeviceError(String msg) {
            Logc.e(TAG, msg);
            if (!TextUtils.isEmpty(msg)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateErrorData(msg);
                }
            }

        }
    };


    /**
     * 执行生命周期onResume方法
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Until initControlData has started the delegate, nothing is resumed here.
        if (isStartControl) {
            if (deviceControlDelegate != null) {
                deviceControlDelegate.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is forwarded whenever a delegate exists, regardless of isStartControl.
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onPause();
        }
    }

    /**
     * Activity退出界面后执行
     */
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
     * 执行设备协议命令的发送
     * @param sendData        发送的数据
     * @param iMethodCallBack 回调接口
     */
    @Override
    protected void send(String sendData, final IMethodCallBack iMethodCallBack) {

        // Empty input fails at once with (-1, -1).
        if (!TextUtils.isEmpty(sendData)) {
            //  处理下发的数据
            JSONObject jsonObject = null;
            try {
                // Invalid JSON throws here, leaving jsonObject null, so the method logs and
                // returns below.
                jsonObject = new JSONObject(sendData);
                // The contains test is a text prefilter, and has then confirms the key exists at
                // the top level before it is removed. updateTime and userId are stripped the same
                // way.
                if (sendData.contains("updateTime")) {// 删除掉此属性字段
                    if (jsonObject.has("updateTime")) {
                        jsonObject.remove("updateTime");
                    }
                }

                if (sendData.contains("userId")) {// 删除掉此属性字段
                    if (jsonObject.has("userId")) {
                        jsonObject.remove("userId");
                    }
                }

                // Example: {"power":1,"updateFlag":0} becomes {"power":1} with automatic
                // calculation switched on. {"power":1,"updateFlag":1} is sent unchanged and
                // ProtocolManager's setting is left untouched. A payload without the text
                // updateFlag turns automatic calculation on.
                if (sendData.contains("updateFlag")) {
                    // getInt throws if the key is missing or not numeric, for example when
                    // updateFlag appears only inside a value. The catch then logs, jsonObject
                    // stays set, and the payload is sent with the removals already made.
                    int updateFlag = jsonObject.getInt("updateFlag");
                    if (updateFlag == 0) {// 删除掉JSON字段 ,并且SDK里面进行主动赋值
                        jsonObject.remove("updateFlag");
                        ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);
                    }
                } else {
                    ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);  // SDK里面进行主动赋值
                }
            } catch (JSONException e) {
                Logc.d(TAG, e.toString());
            }
            // Reached only when the JSONObject constructor failed.
            if (jsonObject == null) {
                Logc.e("ERROR! Unable to initialize json object with " + sendData);
                return;
            }

            // Holds the cleaned payload; it is final so the token callback can use it.
            final String configJson = jsonObject.toString();
            // With no delegate yet, the cleaned command is not sent.
            if (deviceControlDelegate == null) {
                return;
            }

            // The send runs inside onToken, so it happens only once a token is delivered; without
            // a deviceBean, product id 0 is used.
            YunmiToken.getYunmiToken(this, deviceBean == null ? 0 : deviceBean.getProductId(), new OnYunmiToken() {
                @Override
                public void onToken(String token) {

                    // The token is merged into the cleaned payload before delivery.
                    String yunmiJson = YunmiToken.appendJson(configJson, token);

                    deviceControlDelegate.send(yunmiJson, new ICtrlCallback() {
                        @Override
                        public void onSucess() {
                            // (0, 0) means success to the page; failures and protocol errors alike
                            // give (-1, -1).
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

        } else {
            iMethodCallBack.onFailed(-1, -1);
        }
    }


    /**
     * 右边的点击事件
     */
    @Override
    public void onRightClick() {
//      设备详解界面的包名路径  com.calsalio.device.ui
        if (clazzRightClick != null) {
            // A caller-chosen right-click screen takes priority and receives the device under the
            // key DeviceBean.
            Intent intent = new Intent(this, clazzRightClick);
            intent.putExtra("DeviceBean", deviceBean);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(TAG, e);
            }

        } else {
            try {
                // Without a caller-set class, the detail screen is looked up by name, and a
                // ClassNotFoundException is only logged.
                Intent intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
                intent.putExtra("DeviceBean", deviceBean);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Logc.e(TAG, e);
            }

        }

    }
}
