package com.calsalio.mqtt.sdk.api;

import com.google.gson.JsonElement;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.mqtt.sdk.bean.MqttConfigBean;

import rx.Observable;
import rx.functions.Func1;

/**
 * Cloud requests of the mqtt SDK: the broker connection info and the transfer (push) requirement.
 * Both are signed requests carrying the user's access token; a reply with a code other than 0
 * fails with an ApiException of that code. Results arrive on the main thread.
 */
public class MqttApi {

    private static MqttApi instance = null;

    private MqttApi() {
    }

    public static MqttApi getInstance() {
        if (instance == null) {
            synchronized (MqttApi.class) {
                if (instance == null) {
                    instance = new MqttApi();
                }
            }
        }
        return instance;
    }

    /**
     * "/" + the mqtt prefix (the HTTP version when no prefix is set), read per call so a prefix
     * set after start is used.
     */
    private static String prefix() {
        return "/" + (AppNetDelegate.httpPrefixMqtt == null ? AppNetDelegate.getHttpVersion() : AppNetDelegate.getHttpPrefixMqtt());
    }

    /**
     * 获取mqtt连接信息
     *
     * @return the broker connection info of the logged-in user
     */
    public Observable<MqttConfigBean> getMqttConfig() {
        String path = prefix() + "/mqtt/getConfig";
        HetParamsMerge param = new HetParamsMerge();
        HeTHttpApi httpApi = new HeTHttpApi();
        return httpApi.post(AppGlobalHost.getHost(), path,
                param.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(),
                MqttConfigBean.class);
    }

    /**
     * 注册数据推送需求
     *
     * @param isPush       "1" push, "0" no push
     * @param transferType the kind of data to transfer
     * @return the data of the reply as text: a string as it is, anything else as JSON; null when
     * the reply has no data
     */
    public Observable<String> registerTransferRequire(String isPush, String transferType) {
        String path = prefix() + "/mqtt/transferRequire";
        HetParamsMerge param = new HetParamsMerge();
        param.add("isPush", isPush);
        param.add("transferType", transferType);
        HeTHttpApi httpApi = new HeTHttpApi();
        Observable<JsonElement> reply = httpApi.post(AppGlobalHost.getHost(), path,
                param.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(),
                JsonElement.class);
        return reply.map(new Func1<JsonElement, String>() {
            @Override
            public String call(JsonElement data) {
                if (data == null || data.isJsonNull()) {
                    return null;
                }
                if (data.isJsonPrimitive()) {
                    return data.getAsString();
                }
                return data.toString();
            }
        });
    }
}
