/*
 * Connects an H5 page to a device through NbControlDelegate. initControlData creates the delegate
 * for the inherited deviceBean, registers onUpdateInView and starts it. From then on, config, run,
 * alarm and online-state pushes flow through that listener into h5BridgeManager. Commands from the
 * page go the other way through send, which first requests a token and only then hands the payload
 * to the delegate, translating the result into iMethodCallBack codes. onDestroy releases the
 * delegate.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.device.logic.control.NbControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.yunmi.OnYunmiToken;
import com.calsalio.h5.sdk.yunmi.YunmiToken;
import com.calsalio.log.Logc;

/**
 * <p>
 * NB协议H5通讯界面
 * </p>
 *
 */

public class H5ComNbControlActivity extends H5CommonBaseControlActivity {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG+H5ComNbControlActivity.class.getSimpleName();

    /**
     * 进行设备控制
     */
    private NbControlDelegate nbControlDelegate;


    /**
     * 启动方式
     *
     * @param context
     * @param h5PackParamBean
     */
    public static void startH5ComNbControlActivity(Context context, H5PackParamBean h5PackParamBean) {
        Intent intent = new Intent(context, H5ComNbControlActivity.class);
        // Same literal extra key, trailing '= ' included, as the other H5 launch helpers.
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", h5PackParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void initControlData() {
        // The delegate exists only after this method runs, and send checks for null, so a command
        // that arrives earlier is not passed on.
        nbControlDelegate = new NbControlDelegate();
        nbControlDelegate.onCreate(deviceBean);
        nbControlDelegate.setOnUpdateInView(onUpdateInView);
        nbControlDelegate.onResume();

    }


    /**
     * Receives pushes from the delegate and forwards each kind to the matching h5BridgeManager
     * update.
     */
    OnUpdateInView onUpdateInView = new OnUpdateInView() {

        /**
         * 描述：更新设备返回来的配置信息
         * @param data
         */
        @Override
        protected void onUpdateConfig(String data) {
            Logc.d(TAG, data);
            // Besides empty input, the literal text "null" is treated as having no config and is
            // not forwarded.
            if(!data.equals("null") && !TextUtils.isEmpty(data)){
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateConfigData(data);
                }
            }
        }

        /**
         * 描述：更新设备运行状态
         * @param runData
         */
        @Override
        protected void onUpdateRun(String runData) {
            Logc.d(TAG, runData);
            if (!TextUtils.isEmpty(runData)) {
                h5BridgeManager.updateRunData(runData);
            }
        }


        /**
         * 描述：更新上报的报警推送
         * @param warmData
         */
        @Override
        protected void onUpdateWarm(String warmData) {
            Logc.d(TAG, warmData);
            if (!TextUtils.isEmpty(warmData)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateErrorData(warmData);
                }
            }
        }

        /**
         * 描述：设备离线消息推送
         * @param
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
         * 描述：设备在线消息推送
         * @param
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
         * 描述：设备协议 解析异常
         * @param
         */
        @Override
        protected void onDeviceError(String msg) {
        }
    };


    @Override
    protected void send(final String data, final IMethodCallBack iMethodCallBack) {
        Logc.d(TAG, data);
        // A command goes ahead only with non-empty data and a delegate already created by
        // initControlData.
        if (!TextUtils.isEmpty(data) && nbControlDelegate != null) {

            // Without a deviceBean the token is requested for product id 0, and the command itself
            // is sent inside onToken, only once a token is delivered.
            YunmiToken.getYunmiToken(this, deviceBean == null ? 0 : deviceBean.getProductId(), new OnYunmiToken() {
                @Override
                public void onToken(String token) {
                    // YunmiToken.appendJson merges the token into the page's payload before
                    // delivery.
                    String yunmiJson = YunmiToken.appendJson(data, token);

                    nbControlDelegate.send(yunmiJson, new ICtrlCallback() {
                        @Override
                        public void onSucess() {
                            // Success is always reported to the page as (0, 0).
                            iMethodCallBack.onSucess(0, 0);
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            // Transport failure and protocol error both map to (-1, -1), so the
                            // page cannot tell them apart.
                            iMethodCallBack.onFailed(-1,-1);
                        }

                        @Override
                        public void onProtocolError(Throwable throwable) {

                            iMethodCallBack.onFailed(-1,-1);
                        }
                    });
                }
            });


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard covers the case where initControlData never ran and the delegate is still
        // null.
        if (nbControlDelegate != null) {
            nbControlDelegate.onDestroy();
        }
    }


    /**
     * 右边的点击事件
     */
    @Override
    public void onRightClick() {
//      设备详解界面的包名路径  com.calsalio.device.ui
        if (clazzRightClick != null) {
            Intent intent = new Intent(this, clazzRightClick);
            // The target screen receives the device under the key DeviceBean.
            intent.putExtra("DeviceBean", deviceBean);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(TAG, e);
            }

        } else {
            try {
                // Fallback when no right-click class was set: the detail screen is resolved by
                // name, and a ClassNotFoundException is only logged.
                Intent intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
                intent.putExtra("DeviceBean", deviceBean);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Logc.e(TAG, e);
            }

        }

    }
}
