/*
 * Implements the MQTT SDK interface by handing the connection lifecycle to the HetMqttManager
 * singleton and by registering a transfer requirement through MqttApi. The outcome of that
 * registration is passed back to the caller through the optional callback, as success or failure.
 */
package com.calsalio.mqtt.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.library.mqtt.IMqttSDK;
import com.calsalio.library.mqtt.callback.OnDevBaseCallback;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.api.MqttApi;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;

import rx.functions.Action1;

/**
 * 功能说明:mqtt sdk实现类
 */
public class MqttSDK implements IMqttSDK {

    @Override
    public void startMqtt(Context context) {
        //初始化mqtt的连接
        HetMqttManager.getInstances().init(context);
    }

    @Override
    public void stopMqtt() {
        HetMqttManager.getInstances().destroy();
    }

    @Override
    public void setSubscribe(String isPush, String transferType, final OnDevBaseCallback onMqSubscribeCallback) {
        // The returned observable is subscribed here with no scheduler set, so the callbacks run
        // on whatever thread that observable emits on.
        MqttApi.getInstance().
                registerTransferRequire( isPush, transferType).
                subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            Logc.d(s);
                        }
                        if (null != onMqSubscribeCallback) {
                            // A null result is passed on as an empty string, so the success
                            // callback never receives null.
                            onMqSubscribeCallback.onSubscribeSucess(null == s ? "" : s);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // With a null throwable the method returns early, so the failure callback
                        // is not called.
                        if (null == throwable) {
                            return;
                        }
                        throwable.printStackTrace();

                        // An ApiException is logged by its own text; any other error gets only a
                        // generic message.
                        if (throwable instanceof ApiException) {
                            String errorMsg = throwable.toString();
                            Logc.e( errorMsg);
                        } else {
                            // 其他异常处理
                            Logc.e( "mqtt transferRequire failed");
                        }
                        if (null != onMqSubscribeCallback) {
                            onMqSubscribeCallback.onSubscribeFailed(throwable);
                        }
                    }
                });
    }

}
