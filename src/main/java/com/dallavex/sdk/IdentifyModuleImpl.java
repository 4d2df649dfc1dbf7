/*
 * Registers a device with the server in two HTTP steps. The first is a bind request built from the
 * module bean's MAC, IMEI and product id. The second is a bind-state query for the device id that
 * the bind response carries. An interceptor fetched from the service registry may take the bind
 * call instead; otherwise the HTTP API sends it directly. Results reach the inherited
 * onModuleRegisterListener as state, failure or success callbacks, and start-config, stop and
 * destroy do nothing.
 */
package com.dallavex.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.impl.ClinkModuleFactory;
import com.calsalio.module.util.Logc;
import com.dallavex.sdk.interceptor.OnQrBindCallInterceptor;

public class IdentifyModuleImpl extends ClinkModuleFactory {

    /**
     * Reported to the inherited factory as this module's id.
     */
    @Override
    protected int getClinkModuleId() {
        return 120;
    }

    /**
     * Returns 0 at once, the same value that onModuleStartRegiter returns after issuing its
     * request.
     */
    @Override
    protected int onModuleStartConfig(Activity activity, ModuleBean moduleBean) {
        return 0;
    }

    /**
     * Returns 1 only for a null bean. Otherwise it returns 0 as soon as the bind is issued, so the
     * real outcome arrives later through the listener, not through this return value.
     */
    @Override
    protected int onModuleStartRegiter(ModuleBean moduleBean) {
        if (moduleBean == null) {
            Logc.e("moduleBean is null");
            return 1;
        }

        String mac = moduleBean.getDevMacAddr();
        String imei = moduleBean.getImei();
        int productId = moduleBean.getProductId();

        // httpApi is an inherited field that is set here and read again by getBindState, so it
        // must be assigned before any bind response arrives.
        httpApi = ModuleApiService.getInstance(IHeTHttpApi.class);
        OnQrBindCallInterceptor interceptor = ModuleApiService.getInstance(OnQrBindCallInterceptor.class);

        // One callback serves both bind paths, so an interceptor and the direct HTTP bind both
        // report into the same two-step chain.
        IHttpCallback<BindSucessBean> callback = new IHttpCallback<BindSucessBean>() {
            @Override
            public void onFailed(int i, Throwable throwable) {
                // A failure is reported twice: first as a state code with the throwable's message,
                // then as a failure carrying the throwable itself.
                if (onModuleRegisterListener != null)
                    onModuleRegisterListener.onRegiterState(i, throwable.getMessage());

                if (onModuleRegisterListener != null)
                    onModuleRegisterListener.onRegisterFailed(i, throwable);
            }

            @Override
            public void onResponse(BindSucessBean serverInfoBean) {
                if (serverInfoBean == null && onModuleRegisterListener != null) {
                    onModuleRegisterListener.onRegisterFailed(1,
                            new Exception("ServerInfoBean is null"));
                    return;
                }

                // A response without a device id fails with code 1 and stops, so the second step
                // only ever sees a non-empty id.
                String deviceId = serverInfoBean.getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    if (onModuleRegisterListener != null)
                        onModuleRegisterListener.onRegisterFailed(1,
                                new Exception("deviceId is null"));
                    return;
                }

                getBindState(deviceId);
            }

            @Override
            public void onComplete() {
            }
        };

        // When onBindInterceptor returns true, the HTTP bind is skipped. When it returns false, or
        // no interceptor is registered, the request goes through httpApi.bind with the same
        // callback.
        if (interceptor != null) {
            boolean isinterceprot = interceptor.onBindInterceptor(productId, mac, imei, callback);
            if (!isinterceprot) {
                httpApi.bind(productId, mac, imei, callback);
            }
        } else {
            httpApi.bind(productId, mac, imei, callback);
        }

        return 0;
    }

    /**
     * Finishes registration for the device id from the bind step. A non-null result sends state 24
     * and then success with that object; a null result fails with code -1.
     */
    private void getBindState(String deviceId) {
        httpApi.getBindState(deviceId, new IHttpCallback() {
            @Override
            public void onFailed(int i, Throwable throwable) {
                Logc.e("getBindState.code:" + i + "," + throwable.getMessage());
                if (onModuleRegisterListener != null)
                    onModuleRegisterListener.onRegiterState(i, throwable.getMessage());

                if (onModuleRegisterListener != null)
                    onModuleRegisterListener.onRegisterFailed(i, throwable);
            }

            @Override
            public void onResponse(Object o) {
                if (o == null) {
                    onModuleRegisterListener.onRegisterFailed(-1,
                            new Exception("getBindState get null data"));
                    return;
                }

                if (onModuleRegisterListener != null)
                    onModuleRegisterListener.onRegiterState(24, "dev bind sucess...");

                onModuleRegisterListener.onRegisterSucess(o);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * No resources are held, so stopping and destroying have nothing to release.
     */
    @Override
    protected void onModuleStopConfig() {

    }

    @Override
    protected void onModuleDestroy() {

    }
}
