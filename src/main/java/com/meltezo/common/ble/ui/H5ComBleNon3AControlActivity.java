/*
 * Activity hosting an H5 page that controls a BLE device through a BaseBleNsdManager obtained from
 * the product's factory. initBleManagerCom gets the manager, either directly, through an
 * interceptor callback, or after initialising the factory. initControlData retries every second
 * until the manager exists, then builds a BleNsdConfig and a BleNsdControlDelegate and starts the
 * permission and connection checks. Page commands go through send to the delegate, and results
 * come back through iCtrlCallback to the most recent IMethodCallBack. Device updates reach the
 * page through onUpdateInView, and run data is also uploaded. An "unbind" event finishes the
 * activity, and onPause releases the manager when finishing.
 */
package com.meltezo.common.ble.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meltezo.ble.base.manager.BaseBleNsdManager;
import com.meltezo.ble.base.manager.ClinkBleLocalManager;
import com.meltezo.common.R;
import com.meltezo.common.ble.control.BleNsdControlDelegate;
import com.meltezo.common.ble.control.bean.BleNsdConfig;
import com.meltezo.common.ble.factory.BaseClinkBleProductFactory;
import com.meltezo.common.manager.BindProductManager;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5BaseBleControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IH5BleCallBack;
import com.calsalio.h5.sdk.callback.IH5BleHistroyCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.WiFiInputParamBean;

import java.util.TreeMap;

import rx.functions.Action1;

public class H5ComBleNon3AControlActivity extends H5BaseBleControlActivity {

    /**
     * Prefixed with the shared H5 SDK tag so log output can be grouped.
     */
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComBleNon3AControlActivity.class.getSimpleName();

    /**
     * Stays null until initBleManagerCom assigns it, which can happen later inside an interceptor
     * callback. initControlData waits for it.
     */
    private BaseBleNsdManager bleManager;
    /**
     * Bound to the looper of the thread running onCreate. Its pending retries are cleared in
     * onDestroy.
     */
    private Handler handler;
    private BleNsdControlDelegate deviceControlDelegate;
    private BleNsdConfig bleConfig;
    private IH5BleCallBack ih5BleCallBack;
    /**
     * Holds only the callback of the latest send. An earlier send's result is reported to
     * whichever callback was stored last.
     */
    private IMethodCallBack methodCallBack;

    public static void startH5BleNon3AControlActivity(Context context, H5PackParamBean h5PackParamBean) {
        Intent intent = new Intent(context, H5ComBleNon3AControlActivity.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", h5PackParamBean);
        // The new-task flag lets a non-activity Context start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.myLooper());
        // Finishes the screen when an "unbind" event is posted. onDestroy unregisters the same
        // key.
        RxManage.getInstance().register("unbind", new Action1<Object>() {
            @Override
            public void call(Object o) {
                Logc.d(TAG, "设备解绑");
                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending initControlData retry so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
        RxManage.getInstance().unregister("unbind");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initControlData() {

        // Retries every 1000 ms for as long as the manager is missing. This method has no retry
        // limit.
        if (bleManager == null) {
            handler.postDelayed(() -> initControlData(), 1000);
            return;
        }

        deviceControlDelegate = new BleNsdControlDelegate(this);
        bleConfig = new BleNsdConfig();
        bleConfig.setDeviceBean(deviceBean);
        bleConfig.setBleManager(bleManager);
        bleConfig.setMac(deviceBean.getMacAddress());
        // The type id is narrowed to short and the subtype id to byte, so out-of-range ids wrap.
        // For example, a subtype of 300 becomes 44.
        bleConfig.setDeviceType((short) deviceBean.getDeviceTypeId());
        bleConfig.setDeviceSubType((byte) deviceBean.getDeviceSubtypeId());
        bleConfig.setConnectTimeOut(5);
        // Each connection status change is logged and forwarded to the page through sendBleState.
        bleConfig.setConnectStatusCallback(status -> {
            Logc.d(TAG + "connect_status", status + "");
            sendBleState(status);
        });
        // The delegate is configured before the update listener is attached. dealWithConnect runs
        // last because its bluetooth_ready callback uses the delegate and the manager.
        deviceControlDelegate.onCreate(bleConfig);
        deviceControlDelegate.setOnUpdateDataInView(onUpdateInView);
        dealWithConnect();
    }


    @Override
    protected void initBleManagerCom() {
        // A product missing from BindProductManager ends the screen. A product that is not a BLE
        // factory makes the cast throw.
        BaseClinkBleProductFactory baseClinkBleProductFactory = (BaseClinkBleProductFactory) BindProductManager.getInstance().getProduct(deviceBean.getProductId());
        if (baseClinkBleProductFactory == null) {
            Logc.e(TAG, "onCreate: can't find factory!");
            finish();
            return;
        }

        // A manager that already exists is bound directly at the bottom of this method. Otherwise
        // the factory is initialised and the manager is fetched again, either inside the
        // interceptor callback or right away.
        bleManager = baseClinkBleProductFactory.getBleManager();
        if (bleManager == null) {
            //尝试使用正常流程获取
            DevArgsBean devArgsBean = new DevArgsBean();
            devArgsBean.setProductId(deviceBean.getProductId());
            devArgsBean.setContext(this);
            // Initialised with only a product id and this context, passing false rather than the
            // true used by the interceptor's init.
            baseClinkBleProductFactory.init(devArgsBean, false);
            //需要获取拦截器
            if (baseClinkBleProductFactory.getInterceptor() != null) {
                //直接是拦截
                WiFiInputParamBean wiFiInputParamBean = new WiFiInputParamBean();
                wiFiInputParamBean.setActivity(this);
                // The callback repeats the binding normally done at the end of this method. The
                // return below keeps that binding from also running before the callback fires.
                baseClinkBleProductFactory.onInterceptor(wiFiInputParamBean, (obj) -> {//获取拦截的返回
                    Logc.e(TAG, "onInterceptor: result callback!");
                    bleManager = baseClinkBleProductFactory.getBleManager();
                    if (bleManager == null) {
                        Logc.e(TAG, "onCreate: can't find manager!");
                        finish();
                        return;
                    }
                    // The newly fetched manager is destroyed and then bound to this activity's
                    // device bean and context.
                    bleManager.onDestroy();
                    bleManager.setDeviceBean(deviceBean);
                    bleManager.init(this);
                });
                return;
            }
            bleManager = baseClinkBleProductFactory.getBleManager();
            if (bleManager == null) {
                Logc.e(TAG, "onCreate: can't find manager!");
                finish();
                return;
            }
            // Same reset as in the interceptor path, followed by the shared setDeviceBean and init
            // below.
            bleManager.onDestroy();
        }
        bleManager.setDeviceBean(deviceBean);
        bleManager.init(this);
    }


    @Override
    protected void destroyBleManagerCom() {
        if (ih5BleCallBack != null) {
            ih5BleCallBack = null;
        }
        // After this, send has no delegate and silently does nothing.
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
            deviceControlDelegate = null;
        }
    }

    @Override
    protected void getBLERealTimeDataCom(IH5BleCallBack ih5BleCallBack) {
        Logc.d(TAG, "getBLERealTimeData1111");
    }

    @Override
    protected void getBLETimeDataCom(IH5BleCallBack ih5BleCallBack) {
        Logc.d(TAG, "getBLETimeData");
    }

    @Override
    protected void setBLETimeDataCom(IH5BleCallBack ih5BleCallBack) {
        Logc.d(TAG, "setBLETimeDataCom");
    }

    @Override
    protected void getBLEHistoryDataCom(IH5BleHistroyCallBack ih5BleHistroyCallBack) {
        Logc.d(TAG, "getBLEHistoryData");
    }

    @Override
    protected void clearBleHistroyDateCom() {

    }


    @Override
    protected void send(String protocolData, IMethodCallBack callBack) {
        // If the delegate is null, nothing is sent and the stored callback is never invoked.
        methodCallBack = callBack;
        if (deviceControlDelegate != null) {
            deviceControlDelegate.send(protocolData, iCtrlCallback);
        }
    }

    private ICtrlCallback iCtrlCallback = new ICtrlCallback() {
        @Override
        public void onSucess() {
            Logc.d(TAG, "success");
            if (methodCallBack != null) {
                // Success is always reported with command id 0 and data 0.
                methodCallBack.onSucess(0, 0);
            }
        }

        @Override
        public void onFailed(Throwable e) {
            Logc.d(TAG + "onFailed:", e.getMessage());
            String errorMsg = e.getMessage();
            // Failures are reported with code -1 and the exception message. A failure whose
            // message is null or empty is only logged.
            if (!TextUtils.isEmpty(errorMsg)) {
                if (methodCallBack != null) {
                    methodCallBack.onFailed(-1, errorMsg);
                }

            }
        }

        @Override
        public void onProtocolError(Throwable e) {
            Logc.d(TAG + "onProtocolError", e.getMessage());
            String errorMsg = e.getMessage();
            if (!TextUtils.isEmpty(errorMsg)) {
                if (methodCallBack != null) {
                    methodCallBack.onFailed(-1, errorMsg);
                }
            }
        }
    };

    /**
     * Routes delegate updates to the H5 bridge: config, run and warning JSON go to their matching
     * bridge updates, offline sends state 0, online sends state 1, and error codes are only
     * logged.
     */
    OnUpdateInView onUpdateInView = new OnUpdateInView() {
        @Override
        protected void onUpdateConfig(String json) {
            Logc.d(TAG, "onUpdateConfig : json  " + json);
            if (!TextUtils.isEmpty(json)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateConfigData(json);
                }
            }
        }

        @Override
        protected void onUpdateRun(String json) {
            Logc.d(TAG, "onUpdateRun : json  " + json);
            if (!TextUtils.isEmpty(json)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateRunData(json);
                }
                // Runs even without a bridge, but the upload itself needs the bridge to send
                // anything.
                updataRealData(json);
            }
        }

        @Override
        protected void onUpdateWarm(String json) {
            if (!TextUtils.isEmpty(json)) {
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateErrorData(json);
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

        @Override
        protected void onDeviceError(String errorCode) {
            Logc.e(TAG, errorCode);
        }
    };


    /**
     * 上传实时数据
     */
    private synchronized void updataRealData(String json) {

        if (deviceBean != null) {

            if (!bleManager.getUploadFlag()){
                return;
            }

            String url = AppDelegate.getHttpVersion() + "/device/data/common/upload";
            String deviceId = deviceBean.getDeviceId();
            TreeMap<String, String> tMap = new TreeMap<>();
            tMap.put("deviceId", deviceId);
            tMap.put("json", json);
            tMap.put("dataType", "2");
            tMap.put("protocolVersion", "");
            if (h5BridgeManager != null) {
                // The upload result is only logged and is not reported to the page.
                h5BridgeManager.relNativeProxyHttp(url, tMap, 0, 1, new IMethodCallBack() {
                    @Override
                    public void onSucess(int cmdId, Object data) {
                        Logc.d(TAG, cmdId + ", upload success " + data);
                    }

                    @Override
                    public void onFailed(int cmdId, Object data) {
                        Logc.e(TAG, cmdId + ", upload failed " + data);
                    }
                });
            }

        }
    }

    /**
     * 请求实时数据
     */
    private synchronized void getRealData() {

        if (deviceBean != null) {

            String url = AppDelegate.getHttpVersion() + "/device/data/get";
            String deviceId = deviceBean.getDeviceId();
            TreeMap<String, String> tMap = new TreeMap<>();
            tMap.put("deviceId", deviceId);
            if (h5BridgeManager != null) {
                h5BridgeManager.relNativeProxyHttp(url, tMap, 1, 1, new IMethodCallBack() {
                    @Override
                    public void onSucess(int cmdId, Object data) {
                        Logc.d(TAG, cmdId + ", getRealData success " + data);
                    }

                    @Override
                    public void onFailed(int cmdId, Object data) {
                        Logc.e(TAG, cmdId + ", getRealData failed " + data);
                    }
                });
            }
        }
    }

    @Override
    public void onRightClick() {
        // A right-click target set by the base class takes priority. Otherwise the device detail
        // activity is loaded by class name, and a missing class is logged instead of thrown.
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
                Class clazz = Class.forName("com.calsalio.device.ui.DeviceDetailActivity");
                Intent intent = new Intent(this, clazz);
                intent.putExtra("DeviceBean", deviceBean);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Logc.e(TAG, e);
            }
        }
    }

    private void showPermissionDeniedToast(int resId) {
        ToastUtil.showToast(H5ComBleNon3AControlActivity.this, getString(resId));
    }

    /**
     * Registers a toast for each of the three denial keys and a bluetooth_ready handler, then runs
     * the check. The ready handler pushes the initial config: a ClinkBleLocalManager supplies its
     * config protocol, and any other manager has its module serialised to JSON.
     */
    private void dealWithConnect() {
        PermissionCheck.getInstance().with("bluetooth_deny",
                aBoolean -> showPermissionDeniedToast(R.string.common_bluetooth_deny_permission));

        PermissionCheck.getInstance().with("defy_open_bluetooth",
                aBoolean -> showPermissionDeniedToast(R.string.common_bluetooth_deny_permission));

        PermissionCheck.getInstance().with("defy_open_gps",
                aBoolean -> showPermissionDeniedToast(R.string.common_deny_gps_permission));

        PermissionCheck.getInstance().with("bluetooth_ready",
                aBoolean -> {
                    deviceControlDelegate.getMac();
                    if (bleManager instanceof ClinkBleLocalManager) {
                        onUpdateInView.updateConfig(bleManager.getConfigProtocol());
                    } else {
                        onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(bleManager.getModule()));
                    }

                });

        PermissionCheck.getInstance().check();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The manager is destroyed only when the activity is finishing, so simply leaving the
        // screen keeps it alive.
        if (isFinishing() && bleManager != null) {
            bleManager.onDestroy();
        }
    }

}
