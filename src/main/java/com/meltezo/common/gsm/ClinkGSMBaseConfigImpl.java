/*
 * Drives discovery and registration for the module whose id `getClinkModuleId` returns. When
 * `ProductData` holds a product factory, config, connect, stop and destroy are forwarded to it.
 * Otherwise the device args carried in the `ModuleBean` are used. Config reports the device as
 * discovered under its first non-empty identifier. Registration posts that identifier through
 * `bindForCLink` and then polls `getBindState` every 500 ms until it gets a device or ten failures
 * pile up. The polling shares a static counter, the `isDestory` flag and a main-looper handler,
 * and `onModuleDestroy` uses the flag and handler to cut pending polls short.
 */
package com.meltezo.common.gsm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.DeviceTempBean;
import com.meltezo.common.base.ProductData;
import com.meltezo.common.gsm.interceptor.GSMBaseInterceptor;
import com.google.gson.Gson;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.log.Logc;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.NetWorkApi;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.qr.IQrScanApi;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.impl.ClinkModuleFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ClinkGSMBaseConfigImpl extends ClinkModuleFactory {
    private static final String TAG = "ClinkDirectBaseConfigImpl";
    /**
     * Upper bound for the shared counter. The bind state is requested at most ten times before
     * failure is reported.
     */
    private static final int GET_BIND_STATE_COUNT = 10;
    private BaseClinkProductFactory factory;

    /**
     * Retries are posted on the main looper, so the retry steps and the counter updates inside
     * them run on the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by `onModuleDestroy` and cleared at the start of each `bind`. Callbacks and posted
     * retries check it before doing anything.
     */
    protected AtomicBoolean isDestory = new AtomicBoolean(false);

    public ClinkGSMBaseConfigImpl() {
        ModuleApiService.registerService(GSMBaseInterceptor.class);
    }

    /**
     * 发现设备
     */
    DeviceTempBean deviceTempBean;

    @Override
    protected int onModuleStartConfig(Activity activity, ModuleBean moduleBean) {
        Logc.d(TAG, "onProductStartConfig");
        // Returns 1 when the module bean, the scan or permission API, or the device args are
        // missing; otherwise the factory's result or 0.
        if (null == moduleBean || null == permissionApi || null == qrScanApi) {
            return 1;
        }
         // The factory is read again on each call, so a change made through `ProductData` between
         // steps takes effect.
         this.factory = ProductData.getInstance().getFactory();
        if(factory!=null){
            // The factory gets the module API before it starts, so it can use the same network
            // access.
            factory.setModuleApi(moduleApi);
            return factory.onModuleConfig(activity, moduleBean, onModuleConfigListener);
        }else{
            deviceTempBean = (DeviceTempBean)moduleBean.getArgs();
            if(deviceTempBean == null){
                Logc.e("ERROR: null device args");
                return 1;
            }
            // Identify is taken from the first non-empty value in the order MAC, IMEI, SN,
            // identifier. If all four are empty, identify is left unchanged, yet discovery is
            // still reported.
            if(!TextUtils.isEmpty(deviceTempBean.mac)){
                moduleBean.setIdentify(deviceTempBean.mac);
            }else if(!TextUtils.isEmpty(deviceTempBean.imei)){
                moduleBean.setIdentify(deviceTempBean.imei);
            }else if(!TextUtils.isEmpty(deviceTempBean.sn)){
                moduleBean.setIdentify(deviceTempBean.sn);
            }else if(!TextUtils.isEmpty(deviceTempBean.identifier)){
                moduleBean.setIdentify(deviceTempBean.identifier);
            }
            onModuleConfigListener.onModuleDiscover(moduleBean);
        }
        return 0;
    }

    /**
     * 注册设备
     */
    @Override
    protected int onModuleStartRegiter(ModuleBean moduleBean) {
        Logc.d(TAG, "onProductStartBind");
        this.factory = ProductData.getInstance().getFactory();
        // Both branches below need the args: they log them here, and `bind` reads them directly.
        deviceTempBean = (DeviceTempBean) moduleBean.getArgs();
        if(deviceTempBean == null){
            Logc.e("ERROR: null device args");
            return 1;
        }
        Logc.d(TAG, "deviceTempBean=" + new Gson().toJson(deviceTempBean));
        // Fills in APIs the base class left null before anything uses them.
        if (null == qrScanApi) {
            qrScanApi = ModuleApiService.getInstance(IQrScanApi.class);
        }
        if (null == permissionApi) {
            permissionApi = ModuleApiService.getInstance(IPermissionApi.class);
        }
        // Only a `NetWorkApi` supplies the UDP socket and HTTP client. For any other module API,
        // `httpApi` keeps its current value until `bind` falls back to `ModuleApiService`.
        if (null != moduleApi && moduleApi instanceof NetWorkApi) {
            NetWorkApi netWorkApi = (NetWorkApi) moduleApi;
            socketUdpApi = netWorkApi.getSocketUdp();
            httpApi = (IHeTHttpApi) netWorkApi.getHttpApi();
            if (null == httpApi) {
                Logc.e("httpApi is null");
            }
        }
        if(factory!=null){
            return factory.onModuleConnect(moduleBean,onModuleRegisterListener);
        }else if(deviceTempBean!=null){
            return bind();
        }
        return 1;
    }


    /**
     * Static, so every instance shares one retry count. A successful bind response resets it to 0.
     */
    private static int count = 0;

    private int bind() {
        Logc.hetMobLogInfo("bind====: " + "onProductStartBind " + new Gson().toJson(deviceTempBean));
        // Cleared so that an earlier destroy does not silence polling for this new bind.
        isDestory.set(false);
        JSONObject jsonObject = null;
        String finalIdentifier = null;
        String deviceid = null;
        try {
            jsonObject = new JSONObject();
            // The identifier is chosen in the order SN, MAC, IMEI, the reverse of the discovery
            // order. For SN "ABC123", the body is
            // {"sn":"ABC123","wifiId":"ABC123","deviceId":"ABC123"}.
            if (!TextUtils.isEmpty(deviceTempBean.sn)) {
                finalIdentifier = deviceTempBean.sn;
                jsonObject.put("sn", finalIdentifier);
            } else if (!TextUtils.isEmpty(deviceTempBean.mac)) {
                finalIdentifier = deviceTempBean.mac;
                jsonObject.put("mac", finalIdentifier);
            } else if (!TextUtils.isEmpty(deviceTempBean.imei)) {
                finalIdentifier = deviceTempBean.imei;
                jsonObject.put("imei", finalIdentifier);
            }
            jsonObject.put("wifiId", finalIdentifier);
            jsonObject.put("deviceId", finalIdentifier);
            deviceid = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            onModuleRegisterListener.onRegisterFailed(1, e);
        }

        // Copied into a variable that is never reassigned so the anonymous callback can capture
        // it.
        String finalIdentifier1 = finalIdentifier;
        if (null == httpApi) {
            httpApi = ModuleApiService.getInstance(IHeTHttpApi.class);
        }
        String productId = String.valueOf(moduleBean.getProductId());
        httpApi.bindForCLink(productId, finalIdentifier1, deviceid, new IHttpCallback<BindSucessBean>() {
            @Override
            public void onResponse(BindSucessBean data) {

                // A response without data is reported as failure straight away and does not start
                // polling.
                if (data == null) {
                    Logc.hetMobLogError("bind====: bind failed : BindSucessBean is null");
                    Logc.saveException(new Throwable("BindSucessBean is null"));
                    onModuleRegisterListener.onRegisterFailed(1, new Exception("BindSucessBean is null"));
                } else {
                    // Resetting here starts each polling run from zero.
                    count = 0;
                    Logc.hetMobLogInfo("bind====: " + "bind success");
                    getBindState(data, finalIdentifier1);
                }

            }

            @Override
            public void onFailed(int code, Throwable e) {
                // The state report comes before the failure report, and each is sent only when a
                // listener is set.
                if(onModuleRegisterListener!=null){
                    onModuleRegisterListener.onRegiterState(code,e.getMessage());
                }
                if (onModuleRegisterListener != null) {
                    onModuleRegisterListener.onRegisterFailed(code, e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
        return 0;
    }

    /**
     * Each failure or null device waits 500 ms, then increments `count` and tries again while
     * `count` stays below 10. The tenth miss reports failure, so a bind makes at most ten requests
     * over at least five seconds of waiting.
     */
    private void getBindState(BindSucessBean data, String identifiter) {
        httpApi.getBindState(data.getDeviceId(), new IHttpCallback<DeviceBean>() {

            @Override
            public void onFailed(int code, Throwable e) {
                // Checked both here and inside the posted task, because the module can be
                // destroyed while the delay is pending.
                if (isDestory.get()) {
                    return;
                }
                handler.postDelayed(() -> {
                    if (isDestory.get()) {
                        return;
                    }
                    count++;
                    if (count < GET_BIND_STATE_COUNT) {
                        getBindState(data, identifiter);
                    } else {
                        Logc.hetMobLogError("bind====: getBindState failed : " + e.getMessage());
                        onModuleRegisterListener.onRegiterState(code,e.getMessage());
                        onModuleRegisterListener.onRegisterFailed(code, e);
                        Logc.saveException(e);
                    }
                }, 500);
            }

            @Override
            public void onResponse(DeviceBean bean) {
                // A null device counts against the same counter as a failed request.
                if (bean == null) {
                    Logc.e(TAG, "onResponse: getBindState return null");
                    if (isDestory.get()) {
                        return;
                    }
                    handler.postDelayed(() -> {
                        if (isDestory.get()) {
                            return;
                        }
                        count++;
                        if (count < GET_BIND_STATE_COUNT) {
                            getBindState(data, identifiter);
                        } else {
                            Logc.hetMobLogError("bind====: getBindState failed : DeviceBean is null");
                            Logc.saveException(new Throwable("DeviceBean is null"));
                            onModuleRegisterListener.onRegisterFailed(1, new Exception("getBindState is null"));
                        }
                    }, 500);
                } else {
                    // The first non-null device completes registration, and polling stops because
                    // nothing more is posted.
                    onModuleRegisterListener.onRegisterSucess(bean);
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    protected void onModuleStopConfig() {
        // Forwarded only when a factory exists. The direct path has nothing of its own to stop.
        this.factory = ProductData.getInstance().getFactory();
        if(factory!=null){
            factory.onStopConfig();
        }
    }

    @Override
    protected void onModuleDestroy() {
        // Setting the flag before clearing the handler means a response that arrives later also
        // returns early and does not post another retry.
        isDestory.set(true);
        handler.removeCallbacksAndMessages(null);
        this.factory = ProductData.getInstance().getFactory();
        if(factory!=null){
            factory.onDestroy();
        }
        // The field is cleared after the factory is told, so later calls pick up whatever
        // `ProductData` holds then.
        this.factory = null;
    }

    /**
     * 获取对应协议上的moduleid
     */
    @Override
    protected int getClinkModuleId() {
        return 156;
    }
}
