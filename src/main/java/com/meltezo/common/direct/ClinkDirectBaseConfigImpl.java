/*
 * Configures and registers a directly connected device, handing each step to the product factory
 * in ProductData when one is set. With no factory, configuration picks an identifier from the
 * DeviceTempBean args and reports discovery at once. Registration first fills in missing APIs,
 * then bind() posts a bind request over HTTP, and getBindState() polls the returned device id
 * every 500 ms on the main thread. The polling ends when a DeviceBean arrives or the static retry
 * counter reaches its limit. onModuleDestroy sets isDestory and clears the handler, so that no
 * pending or late poll goes on after teardown.
 */
package com.meltezo.common.direct;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.DeviceTempBean;
import com.meltezo.common.base.ProductData;
import com.meltezo.common.direct.interceptor.DirectBaseInterceptor;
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

/**
 * 功能模块
 */
public class ClinkDirectBaseConfigImpl extends ClinkModuleFactory {


    private static final String TAG = "ClinkDirectBaseConfigImpl";
    /**
     * Retry counter for bind-state polling. It is static, so all instances share it; it is set to
     * 0 on each non-null bind response and raised before every retry.
     */
    private static int count;
    /**
     * 绑定绑定最大次数
     */
    private static final int GET_BIND_STATE_COUNT = 10;
    /**
     * Args bean from the latest config or register call, read later by bind().
     */
    private DeviceTempBean deviceTempBean;

    /**
     * Bound to the main looper, so delayed bind-state retries run on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set to true in onModuleDestroy and reset in bind(); checked both before a retry is scheduled
     * and again when it runs.
     */
    protected AtomicBoolean isDestory = new AtomicBoolean(false);

    /**
     * Registers DirectBaseInterceptor with ModuleApiService once per instance.
     */
    public ClinkDirectBaseConfigImpl() {
        ModuleApiService.registerService(DirectBaseInterceptor.class);
    }

    /**
     * Read again from ProductData at every entry point, so a factory set later still takes over.
     */
    private BaseClinkProductFactory factory;

    /**
     * Returns 1 when args, permissionApi or qrScanApi is missing, the factory's result when one
     * exists, and otherwise 0 after discovery is reported.
     */
    @Override
    protected int onModuleStartConfig(Activity activity, final ModuleBean args) {
        Logc.d(TAG, "onProductStartConfig");

        if (args == null || permissionApi == null || qrScanApi == null) {
            // 参数非法
            return 1;
        }

        factory = ProductData.getInstance().getFactory();
        if (factory != null) {
            factory.setModuleApi(moduleApi);
            return factory.onModuleConfig(activity, args, onModuleConfigListener);
        }


        // Assumes the module args hold a DeviceTempBean.
        deviceTempBean = (DeviceTempBean) args.getArgs();

        // Identifier priority is mac, imei, sn, then identifier. For example, an empty mac with
        // imei "X" sets identify to "X". If all four are empty, identify is left as it was.
        if (!TextUtils.isEmpty(deviceTempBean.mac)) {
            args.setIdentify(deviceTempBean.mac);
        } else if (!TextUtils.isEmpty(deviceTempBean.imei)) {
            args.setIdentify(deviceTempBean.imei);
        } else if (!TextUtils.isEmpty(deviceTempBean.sn)) {
            args.setIdentify(deviceTempBean.sn);
        } else if (!TextUtils.isEmpty(deviceTempBean.identifier)) {
            args.setIdentify(deviceTempBean.identifier);
        }

        onModuleConfigListener.onModuleDiscover(args);
        return 0;
    }

    /**
     * Returns 1 when args carry no DeviceTempBean, otherwise the factory's result or bind()'s 0. A
     * return of 0 only means the request was sent; the outcome arrives through
     * onModuleRegisterListener.
     */
    @Override
    protected int onModuleStartRegiter(ModuleBean args) {
        Logc.d(TAG, "onProductStartBind");

        factory = ProductData.getInstance().getFactory();
        if (factory != null) {
            return factory.onModuleConnect(args, onModuleRegisterListener);
        }


        deviceTempBean = (DeviceTempBean) args.getArgs();

        if (deviceTempBean == null) {
            Logc.e("ERROR: No device args");
            return 1;
        }

        Logc.d(TAG, "deviceTempBean=" + new Gson().toJson(deviceTempBean));

        // APIs are fetched lazily here, because registration can run without the config step that
        // checks them.
        if (qrScanApi == null)
            qrScanApi = ModuleApiService.getInstance(IQrScanApi.class);

        if (permissionApi == null)
            permissionApi = ModuleApiService.getInstance(IPermissionApi.class);

        // Takes the UDP and HTTP APIs from a NetWorkApi module. If httpApi is still null after
        // this, bind() looks it up from ModuleApiService.
        if (moduleApi != null && moduleApi instanceof NetWorkApi) {
            NetWorkApi netWorkApi = (NetWorkApi) moduleApi;
            socketUdpApi = netWorkApi.getSocketUdp();
            httpApi = (IHeTHttpApi) netWorkApi.getHttpApi();


            if (httpApi == null) {
                Logc.e("httpApi is null");
            }
        }

        if (deviceTempBean != null) {
            return bind();
        }

        return 1;
    }

    /**
     * 直连模组后的绑定
     */
    private int bind() {
        Logc.hetMobLogInfo("bind====: onProductStartBind");

        // Cleared so that an earlier destroy does not cancel the polling for this new bind.
        isDestory.set(false);

        String deviceStr = null;
        String mac = null;
        JSONObject object = new JSONObject();

        try {
            // The JSON key names the field the identifier came from, using the same priority as
            // during config.
            if (!TextUtils.isEmpty(deviceTempBean.mac)) {
                mac = deviceTempBean.mac;
                object.put("mac", mac);
            } else if (!TextUtils.isEmpty(deviceTempBean.imei)) {
                mac = deviceTempBean.imei;
                object.put("imei", mac);
            } else if (!TextUtils.isEmpty(deviceTempBean.sn)) {
                mac = deviceTempBean.sn;
                object.put("sn", mac);
            } else if (!TextUtils.isEmpty(deviceTempBean.identifier)) {
                mac = deviceTempBean.identifier;
                object.put("identifier", mac);
            }

            // The same chosen identifier is also sent as wifiId and deviceId.
            object.put("wifiId", mac);

            object.put("deviceId", mac);


            deviceStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            onModuleRegisterListener.onRegisterFailed(1, e);
        }

        final String finalMac = mac;
        if (httpApi == null) {
            httpApi = ModuleApiService.getInstance(IHeTHttpApi.class);
        }
        // The product id is sent as a string. The call returns at once and the result is delivered
        // by the callback below.
        httpApi.bindForCLink(String.valueOf(moduleBean.getProductId()), mac, deviceStr, new IHttpCallback<BindSucessBean>() {
            @Override
            public void onResponse(final BindSucessBean bindSucessBean) {

                if (bindSucessBean == null) {
                    Logc.hetMobLogError("bind====: bind failed : BindSucessBean is null");

                    Logc.saveException(new Throwable("BindSucessBean is null"));
                    onModuleRegisterListener.onRegisterFailed(1, new Exception("BindSucessBean is null"));
                    return;
                }
                // Resetting the counter gives each successful bind its full polling budget.
                count = 0;
                Logc.hetMobLogInfo("bind====: bind success");
                getBindState(bindSucessBean, finalMac);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFailed(int code, final Throwable e) {

                if (onModuleRegisterListener != null) {
                    // On a failed bind request, the state is reported first and then the failure,
                    // both with the server's code.
                    onModuleRegisterListener.onRegiterState(code, e.getMessage());
                }
                if (onModuleRegisterListener != null) {
                    onModuleRegisterListener.onRegisterFailed(code, e);
                }
            }
        });
        return 0;
    }

    /**
     * 获取绑定的结果
     *
     * @param bindSucessBean
     * @param identify
     */
    private void getBindState(final BindSucessBean bindSucessBean, String identify) {

        // Polls using the device id from the bind response. A null DeviceBean and a failed request
        // both schedule a retry.
        httpApi.getBindState(bindSucessBean.getDeviceId(), new IHttpCallback<DeviceBean>() {
            @Override
            public void onResponse(final DeviceBean deviceBean) {

                if (deviceBean == null) {
                    Logc.e(TAG, "onResponse: getBindState return null");
                    if (isDestory.get()) {
                        return;
                    }
                    final String finalIdentify = identify;
                    // isDestory is checked again inside the delayed task, because destroy may
                    // happen during the 500 ms wait.
                    handler.postDelayed(() -> {
                        if (isDestory.get()) {
                            return;
                        }
                        // With count starting at 0, retries run while ++count gives 1 to 9. That
                        // allows 10 requests in all, and failure is reported on the 10th miss
                        // after about 5 s of delays.
                        if (++count < GET_BIND_STATE_COUNT) {
                            getBindState(bindSucessBean, finalIdentify);
                        } else {
                            Logc.hetMobLogError("bind====: getBindState failed : DeviceBean is null");

                            Logc.saveException(new Throwable("DeviceBean is null"));
                            onModuleRegisterListener.onRegisterFailed(1, new Exception("getBindState is null"));
                        }
                    }, 500);
                } else {
                    // A non-null DeviceBean ends the polling with success.
                    onModuleRegisterListener.onRegisterSucess(deviceBean);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFailed(int code, final Throwable e) {

                if (isDestory.get()) {
                    return;
                }
                final String finalIdentify = identify;
                handler.postDelayed(() -> {
                    if (isDestory.get()) {
                        return;
                    }
                    if (++count < GET_BIND_STATE_COUNT) {
                        getBindState(bindSucessBean, finalIdentify);
                    } else {
                        Logc.hetMobLogError("bind====: getBindState failed : " + e.getMessage());

                        // When the retries run out after failed requests, the last code and error
                        // are reported as state and then as failure, and the exception is saved.
                        onModuleRegisterListener.onRegiterState(code, e.getMessage());
                        onModuleRegisterListener.onRegisterFailed(code, e);
                        Logc.saveException(e);
                    }
                }, 500);
            }
        });
    }

    @Override
    protected int getClinkModuleId() {
        return 156;
    }

    @Override
    protected void onModuleStopConfig() {
        factory = ProductData.getInstance().getFactory();
        if (factory != null) {
            factory.onStopConfig();
        }
    }

    @Override
    protected void onModuleDestroy() {
        // The flag covers HTTP responses that arrive late, and clearing the handler removes every
        // pending retry.
        isDestory.set(true);
        handler.removeCallbacksAndMessages(null);
        factory = ProductData.getInstance().getFactory();
        if (factory != null) {
            factory.onDestroy();
        }
        // The reference is dropped after the factory's own onDestroy has run.
        factory = null;
    }

}
