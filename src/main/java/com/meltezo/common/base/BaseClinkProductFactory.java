/*
 * Base for product-specific device modules. It turns the module framework's start, stop and
 * destroy callbacks into abstract product hooks and supplies a shared binding chain. Binding runs
 * bindForCLink, then optionally mappingSerial, then getBindState. getBindState polls every 500 ms
 * on the main-thread handler until it gets a device or runs out of attempts, and reports the
 * outcome to onModuleRegisterListener. The isDestory flag and the handler let onModuleDestroy
 * cancel pending polls, and onModuleStartRegiter clears the flag before a new bind.
 */
package com.meltezo.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meltezo.common.ClinkSDK;
import com.meltezo.common.api.CommonApi;
import com.meltezo.common.api.DetailApi;
import com.meltezo.common.base.product.BaseProduct;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.log.Logc;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.api.interceptor.OnWiFiInoutActivityCallback;
import com.calsalio.module.api.interceptor.WiFiInputParamBean;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.impl.ClinkModuleFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseClinkProductFactory extends ClinkModuleFactory implements BaseProduct {
    public static final String TAG = BaseClinkProductFactory.class.getSimpleName();

    /**
     * Upper bound for the shared count in getBindState. Because count starts at 0 and is
     * incremented before the check, at most ten bind-state requests are made: the first one plus
     * nine retries.
     */
    private static final int GET_BIND_STATE_COUNT = 10;

    /**
     * Zero means unset; getProductId then falls back to the module bean's id.
     */
    protected int productId = 0;
    /**
     * Bound to the main looper, so retry tasks run on the UI thread. onModuleDestroy removes every
     * pending message from it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checked before a retry is posted and again inside the posted task, because destroy can
     * happen during the 500 ms delay.
     */
    protected AtomicBoolean isDestory = new AtomicBoolean(false); // 确保在解绑时，不会重新去重试获取。
    protected AtomicBoolean hasPermissions = new AtomicBoolean(true);

    /*
     * 用户可以重写这个类，并实现下面的部分或者全部方法
     *
     */
    private static int count = 0;

    protected IWiFiInputActivityInterceptor interceptor;
    protected OnWiFiInoutActivityCallback wiFiInoutActivityCallback;

    public Context context;


    /**
     * Stores the args' product id. When nonzero, it takes precedence in getProductId and is
     * appended to the identifier built in getHetUserId.
     */
    public void init(DevArgsBean bean) {
        productId = bean.getProductId();
    }

    @Override
    protected int onModuleStartConfig(Activity activity, ModuleBean bean) {
        Logc.d(TAG, "onModuleStartConfig");

        // Returns 1 without starting when the config listener, the permission API or the QR-scan
        // API is missing. Otherwise it passes through the product hook's return value.
        if (onModuleConfigListener == null) {
            return 1;
        }

        if (permissionApi == null || qrScanApi == null) {
            return 1;
        }

        return onProductStartConfig();


    }

    @Override
    protected int onModuleStartRegiter(ModuleBean bean) {
        if (onModuleRegisterListener == null) {
            return 1;
        }
        // Clears a destroy flag left by an earlier onModuleDestroy, so polling for this bind is
        // not cut off.
        isDestory.set(false);
        return onProductStartBind();
    }

    @Override
    protected void onModuleStopConfig() {
        onProductStopConfig();
    }

    @Override
    protected void onModuleDestroy() {
        // The flag is set first and queued retries are dropped next, so network callbacks that
        // arrive later see the flag and post nothing.
        isDestory.set(true);
        handler.removeCallbacksAndMessages(null);
        onProductDestroy();
    }

    /**
     * Delegates only when an interceptor is installed, and stores the callback in
     * wiFiInoutActivityCallback. Returns false when there is no interceptor or the param bean is
     * null.
     */
    public boolean onInterceptor(WiFiInputParamBean wiFiInputParamBean, OnWiFiInoutActivityCallback
            onModuleConfigListener) {
        if (interceptor != null) {
            if (wiFiInputParamBean == null) {
                Logc.e(TAG, "onInterceptor: wiFiInputParamBean is null");
                return false;
            }
            this.wiFiInoutActivityCallback = onModuleConfigListener;
            return interceptor.onInterceptor(wiFiInputParamBean, onModuleConfigListener);
        }
        return false;
    }

    public IWiFiInputActivityInterceptor getInterceptor() {
        return interceptor;
    }

    /**
     * Returns null without an interceptor and prefers the interceptor's own args. Otherwise it
     * builds defaults: bind type 0 on the public V4 version and 1 elsewhere, the same module id as
     * getClinkModuleId, and the WiFi input view only for WIFI. Other module types leave module id
     * and view flag at the bean's defaults.
     */
    public DevGuideArgsBean getArgs() {
        if (interceptor == null) {
            return null;
        }
        DevGuideArgsBean devGuideArgsBean = interceptor.getArgs();
        if (devGuideArgsBean != null) {
            return devGuideArgsBean;
        }
        devGuideArgsBean = new DevGuideArgsBean();
        ModuleType type = getModuleType();
        if (ClinkSDK.getInstance().isPublicV4Version()) {
            devGuideArgsBean.setBindType(0);
        } else {
            devGuideArgsBean.setBindType(1);
        }
        if (type == ModuleType.WIFI) {
            devGuideArgsBean.setModuleId(156);
            devGuideArgsBean.setNeedWiFiInputView(true);
        } else if (type == ModuleType.BLE) {
            devGuideArgsBean.setModuleId(158);
            devGuideArgsBean.setNeedWiFiInputView(false);
        } else if (type == ModuleType.GSM) {
            devGuideArgsBean.setModuleId(159);
            devGuideArgsBean.setNeedWiFiInputView(false);
        } else if (type == ModuleType.DIRECT) {
            devGuideArgsBean.setModuleId(160);
            devGuideArgsBean.setNeedWiFiInputView(false);
        }
        return devGuideArgsBean;
    }


    /**
     * Maps WIFI to 156, BLE to 158, GSM to 159 and DIRECT to 160. Any other type, including null,
     * falls back to 156.
     */
    @Override
    public int getClinkModuleId() {
        ModuleType type = getModuleType();
        if (type == ModuleType.WIFI) {
            return 156;
        } else if (type == ModuleType.BLE) {
            return 158;
        } else if (type == ModuleType.GSM) {
            return 159;
        } else if (type == ModuleType.DIRECT) {
            return 160;
        }
        return 156;
    }


    public abstract ModuleType getModuleType();

    /**
     * Empty by default; isNeedCustomPage likewise returns false unless a subclass overrides it.
     */
    public void startPage(Context context, H5PackParamBean h5Param) {

    }

    public boolean isNeedCustomPage() {
        return false;
    }

    /*
     * 一般产品厂商不能修改下面的方法：
     * 具体如下
     *
     */

    @Override
    public int getProductId() {
        // Example: a productId of 0 with a module bean id of 1234 returns 1234. With neither
        // available, the result is 0.
        if (productId != 0) {
            return productId;
        }
        return moduleBean != null ? moduleBean.getProductId() : 0;
    }

    /**
     * Override to supply wifiId or deviceId values. The default of null makes fillDeviceId use the
     * given id for both.
     */
    public JSONObject onClinkParam() {
        return null;
    }

    /**
     * Takes each key from onClinkParam when that object has it, and otherwise from id. A null
     * jsonObj is ignored. Example: onClinkParam returning {wifiId:"W"} with id "D" yields wifiId W
     * and deviceId D.
     */
    public void fillDeviceId(JSONObject jsonObj, String id) throws JSONException {
        if (jsonObj == null) return;
        JSONObject obj = onClinkParam();
        if (obj != null) {
            if (obj.has("wifiId")) {
                jsonObj.put("wifiId", obj.get("wifiId"));
            } else
                jsonObj.put("wifiId", id);
            if (obj.has("deviceId")) {
                jsonObj.put("deviceId", obj.get("deviceId"));
            } else
                jsonObj.put("deviceId", id);
        } else {
            jsonObj.put("wifiId", id);
            jsonObj.put("deviceId", id);
        }
    }

    protected abstract void onProductDestroy();

    public abstract int onProductStartConfig();

    protected abstract void onProductStopConfig();

    public abstract int onProductStartBind();

    /**
     * Binds under moduleBean's product id rather than the productId field. BLE modules go straight
     * to getBindState when isNoMacBind is true and through mappingSerial otherwise. Other types
     * use mappingSerial only when ifSaveIdentifier is set. A null result or a failed request ends
     * the bind through onRegisterFailed.
     */
    protected void bindForCLink(final String identifier, final String param, final boolean ifSaveIdentifier) {
        httpApi.bindForCLink(String.valueOf(moduleBean.getProductId()), identifier, param,
                new IHttpCallback<BindSucessBean>() {
                    @Override
                    public void onResponse(final BindSucessBean bindSucessBean) {

                        if (bindSucessBean == null) {
                            Logc.hetMobLogError("bind====: bind failed : BindSucessBean is null");
                            Logc.saveException(new Throwable("BindSucessBean is null"));
                            onModuleRegisterListener.onRegisterFailed(1, new Exception("BindSucessBean is null"));
                            return;
                        }

                        // Each successful bind restarts the shared retry budget used by
                        // getBindState.
                        count = 0;
                        if (getModuleType() == ModuleType.BLE) {
                            if (isNoMacBind()) {
                                Logc.hetMobLogInfo("bind====: bind success");
                                getBindState(bindSucessBean, identifier);
                            } else {
                                mappingSerial(bindSucessBean, identifier);
                            }
                        } else {
                            if (ifSaveIdentifier) {
                                mappingSerial(bindSucessBean, identifier);
                            } else {
                                Logc.hetMobLogInfo("bind====: bind success");
                                getBindState(bindSucessBean, identifier);
                            }
                        }

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onFailed(int code, final Throwable e) {
                        Logc.hetMobLogError("bind====: bind failed : " + e.getMessage());
                        // Reports the state with code and message before reporting the failure
                        // itself.
                        onModuleRegisterListener.onRegiterState(code, e.getMessage());
                        onModuleRegisterListener.onRegisterFailed(code, e);
                        Logc.saveException(e);
                    }
                });
    }

    /**
     * Never saves the identifier, so non-BLE modules poll the bind state directly.
     */
    protected void bindForCLink(final String identifier, final String param) {
        bindForCLink(identifier, param, false);
    }

    /**
     * Override point, called just before onRegisterSucess once the bind state returns a device.
     */
    protected void getBindStateSuccessHook() {

    }

    /**
     * Polls the server for the bound device. A null device or a failed request schedules another
     * attempt after 500 ms while count stays below GET_BIND_STATE_COUNT.
     */
    protected void getBindState(final BindSucessBean result, final String identifier) {

        httpApi.getBindState(result.getDeviceId(), new IHttpCallback<DeviceBean>() {
            @Override
            public void onResponse(final DeviceBean data) {
                if (data == null) {
                    Logc.e(TAG, "onResponse: getBindState return null");
                    if (isDestory.get()) {
                        return;
                    }
                    handler.postDelayed(() -> {
                        if (isDestory.get()) {
                            return;
                        }
                        // Incremented before the comparison, so the tenth consecutive miss reports
                        // failure with code 1.
                        count++;
                        if (count < GET_BIND_STATE_COUNT) {
                            getBindState(result, identifier);
                        } else {
                            Logc.hetMobLogError("bind====: getBindState failed : DeviceBean is null");
                            Logc.saveException(new Throwable("DeviceBean is null"));
                            onModuleRegisterListener.onRegisterFailed(1, new Exception("getBindState is null"));
                        }
                    }, 500);
                } else {
                    getBindStateSuccessHook();
                    onModuleRegisterListener.onRegisterSucess(data);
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
                handler.postDelayed(() -> {
                    if (isDestory.get()) {
                        return;
                    }
                    count++;
                    if (count < GET_BIND_STATE_COUNT) {
                        getBindState(result, identifier);
                    } else {
                        Logc.hetMobLogError("bind====: getBindState failed : " + e.getMessage());
                        onModuleRegisterListener.onRegiterState(code, e.getMessage());
                        // Failure after the last retry reports that request's code and error.
                        onModuleRegisterListener.onRegisterFailed(code, e);
                        Logc.saveException(e);
                    }
                }, 500);
            }
        });
    }

    /**
     * Builds the bind identifier from the first 20 characters of the user id followed by
     * productId, then binds with param {"deviceSerialNumber":""}. Example: a user id beginning
     * abcdefghijklmnopqrst with productId 1234 gives abcdefghijklmnopqrst1234. Every failure path
     * reports code -1, and all but a null or non-ok result also show a toast.
     */
    protected void getHetUserId() {
        HetLoginCommApi hetLoginCommApi = new HetLoginCommApi(activity);//创建一个hetLoginCommApi
        //api调用
        hetLoginCommApi.getUserInfo().subscribe(apiResult -> {
                    if (apiResult == null || !apiResult.isOk()) {
                        Logc.hetMobLogError("bind====: get userId failed");
                        Logc.saveException(new Throwable("get userId failed"));
                        onModuleRegisterListener.onRegisterFailed(-1, null);
                        return;
                    }
                    Logc.d(TAG, "get user info success");
                    HetUserInfoBean hetUserInfoBean = apiResult.getData();
                    if (hetUserInfoBean != null) {
                        String userId = hetUserInfoBean.getUserId();
                        if (!TextUtils.isEmpty(userId)) {
                            String identifier = userId.substring(0, 20) + productId;
                            // If building the JSON throws, param stays null and the bind still
                            // goes ahead.
                            JSONObject jsonObject = null;
                            String param = null;
                            try {
                                jsonObject = new JSONObject();
                                jsonObject.put("deviceSerialNumber", "");
                                param = jsonObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            bindForCLink(identifier, param);
                        } else {
                            onModuleRegisterListener.onRegisterFailed(-1, null);
                            Logc.hetMobLogError("bind====: get userId failed, uerId is null");
                            Logc.saveException(new Throwable("get userId failed, uerId is null"));
                            ToastUtil.showShortToast(activity, "获取Clife用户失败,用户Id为空");
                        }
                    } else {
                        onModuleRegisterListener.onRegisterFailed(-1, null);
                        Logc.hetMobLogError("bind====: get userId failed : hetUserInfoBean == null");
                        Logc.saveException(new Throwable("get userId failed, hetUserInfoBean == null"));
                        ToastUtil.showShortToast(activity, "获取Clife用户失败,用户数据为空");
                    }

                },
                // onError处理error
                throwable -> {
                    ToastUtil.showShortToast(activity, "获取Clife用户失败, error" + throwable.getMessage());
                    Logc.hetMobLogError("bind====: throwable:" + throwable.getMessage());
                    onModuleRegisterListener.onRegisterFailed(-1, throwable);
                    Logc.saveException(throwable);
                });
    }

    /**
     * Saves the device id against the identifier unless the SDK disables the Clink BLE API or
     * skips saving for this product; either skip goes straight to getBindState. A failed or
     * erroring save unbinds the new device before reporting onRegisterFailed with -1.
     */
    protected void mappingSerial(BindSucessBean bindSucessBean, String identifier) {
        if (!ClinkSDK.getInstance().isDisableClinkBleApi() && !ClinkSDK.getInstance().isSkipSaveToClink(productId)) {
            final String deviceId = bindSucessBean.getDeviceId();
            CommonApi.getInstance().mappingSerial(deviceId, identifier).subscribe(
                    apiResult -> {
                        if (apiResult.isSuccess()) {
                            Logc.hetMobLogInfo("bind====: mappingSerial success");
                            getBindState(bindSucessBean, identifier);
                        } else {
                            Logc.hetMobLogError("bind====: save mac failed");
                            Logc.saveException(new Throwable("bind====: save mac failed"));
                            deleteDevice(deviceId);
                            onModuleRegisterListener.onRegisterFailed(-1, null);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        Logc.hetMobLogError("bind====: bind save mac failed");
                        Logc.saveException(new Throwable("bind====: save mac failed"));
                        deleteDevice(deviceId);
                        onModuleRegisterListener.onRegisterFailed(-1, throwable);
                    }
            );
        } else {
            Logc.d("Skip saving device id to clink for product " + productId);
            getBindState(bindSucessBean, identifier);
        }
    }

    /**
     * The unbind result is only logged. Errors that have no message are not logged at all.
     */
    private void deleteDevice(String deviceId) {
        DetailApi.getApi().unbind(deviceId).subscribe(
                s -> {
                    Logc.d(TAG, "unbind : " + s);
                }, throwable -> {
                    if (throwable != null && throwable.getMessage() != null) {
                        Logc.e(TAG, throwable);
                    }
                });
    }

    /**
     * Returning true makes BLE modules skip mappingSerial and poll the bind state directly.
     */
    public boolean isNoMacBind() {
        return false;
    }

}
