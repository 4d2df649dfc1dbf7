/*
 * Drives a gateway device over a DeviceMqttControlDelegate and forwards its events to the H5 page.
 * initControlData creates the delegate, attaches the listener and resumes it. After that,
 * onResume, onPause and onDestroy forward the activity lifecycle to the delegate. The listener
 * sends run data to the page once per foreground period, warnings as error data, and
 * online/offline as device state 1/0. The right button opens a custom class or the device detail
 * screen.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.device.logic.control.DeviceMqttControlDelegate;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

public class H5ComGatewayActivity extends H5CommonBaseControlActivity {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComGatewayActivity.class.getSimpleName();
    private DeviceMqttControlDelegate deviceControlDelegate;
    /**
     * Stays false until initControlData has resumed the delegate, so onResume does not resume a
     * delegate that has not been set up.
     */
    private boolean isStartControl = false;
    /**
     * Limits run data to one push to the page; onPause resets it, so the first run data after
     * returning to the foreground is sent again.
     */
    private boolean isUpdateIp = false;


    public static void startH5ComMsgActivity(Context context, H5PackParamBean h5PackParamBean) {
        Intent intent = new Intent(context, H5ComGatewayActivity.class);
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
        // Each call builds a new delegate and resumes it at once, since the flag was just reset.
        isStartControl = false;
        deviceControlDelegate = new DeviceMqttControlDelegate();
        deviceControlDelegate.onCreate(deviceBean,null);
        deviceControlDelegate.setOnUpdateInView(onUpdateInView);

        if (!isStartControl) {
            if (deviceControlDelegate != null) {
                deviceControlDelegate.onResume();
            }
            isStartControl = true;
        }

    }

    OnUpdateInView onUpdateInView = new OnUpdateInView() {
        @Override
        protected void onUpdateRun(String json) {

            //只需要上报一次
            if(!TextUtils.isEmpty(json) && h5BridgeManager != null && !isUpdateIp){
                h5BridgeManager.updateConfigData(json);
                isUpdateIp=true;
            }
        }

        @Override
        protected void onUpdateWarm(String warm) {
            // Non-empty warning text is sent to the page as error data.
            if(!TextUtils.isEmpty(warm) && h5BridgeManager != null) {
                h5BridgeManager.updateErrorData(warm);
            }
        }

        @Override
        protected void onUpdateConfig(String config) {

        }

        @Override
        protected void onDeviceOffline() {
            // The page is told state 0 for offline; onDeviceOnline sends 1.
            Logc.d(TAG, "device offline");
            if(h5BridgeManager != null){
                h5BridgeManager.updateDeviceState(0);
            }

        }

        @Override
        protected void onDeviceOnline() {
            Logc.d(TAG, "device online");
            if(h5BridgeManager != null){
                h5BridgeManager.updateDeviceState(1);
            }
        }

        @Override
        protected void onDeviceError(String errorCode) {
            Logc.e(TAG, errorCode);
        }
    };


    @Override
    protected void send(String cmdId, IMethodCallBack stringCallBack) {
    }
    @Override
    protected void onResume() {
        // Before initControlData has run, the delegate is left alone here.
        super.onResume();

        if (isStartControl && deviceControlDelegate != null) {
            deviceControlDelegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (deviceControlDelegate != null) {
            deviceControlDelegate.onPause();
        }
        // The delegate is paused before the flag is reset, so the next resume sends run data
        // afresh.
        isUpdateIp=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
        }
    }

    @Override
    public void onRightClick() {
        // A custom class takes precedence; otherwise DeviceDetailActivity is loaded by name, and a
        // missing class is only logged.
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
                Intent intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
                intent.putExtra("DeviceBean", deviceBean);
                this.startActivity(intent);
            } catch (ClassNotFoundException e) {
                Logc.e(TAG, e);
            }
        }
    }
}
