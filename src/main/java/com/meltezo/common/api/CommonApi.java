/*
 * Eager singleton that issues serial-number, serial-mapping and token requests through the
 * CommonService held by its ClinkBaseRetrofit base. It also pushes device running data through
 * H5HttpRequestApi. The request methods return Observables that do their network work on the IO
 * scheduler and deliver on the Android main thread via applySchedulers, so a caller must subscribe
 * before anything is sent. updateRealData instead subscribes at once and reports the outcome to an
 * optional callback.
 */
package com.meltezo.common.api;

import com.meltezo.common.base.ClinkBaseRetrofit;
import com.meltezo.common.base.util.TimeUtils;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;

import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommonApi extends ClinkBaseRetrofit<CommonService> {


    private static CommonApi instance = new CommonApi();


    public static CommonApi getInstance() {
        return instance;
    }


    public Observable<ApiResult<String>> getToken(String appKey, String appSecret) {
        return api.getToken(appKey, appSecret).compose(applySchedulers());
    }

    /**
     * Parameters go into a TreeMap, so they are sent sorted by key. requestId and timeStamp come
     * from two separate getTenTimeStamp calls. The relative path is passed encoded, so its slashes
     * reach the URL unescaped.
     */
    public Observable<ApiResult<String>> getSerial(String deviceId) {
        String url = "api/clifemodel/tortanexTAttributeKv/device/deviceSerialNumber";
        TreeMap<String, String> map = new TreeMap<>();
        map.put("requestId", TimeUtils.getTenTimeStamp());
        map.put("timeStamp", TimeUtils.getTenTimeStamp());
        map.put("appId", AppConstant.APPID);
        map.put("deviceId", deviceId);


        return api().getSerial(url, map).compose(applySchedulers());
    }


    public Observable<CommonApiResult<String>> mappingSerial(String deviceId, String serial) {
        String url = "api/clifemodel/tortanexTAttributeKv/device";
        JSONObject object = new JSONObject();
        // If a put throws JSONException, the stack trace is printed and the body is still sent
        // with the fields put so far.
        try {
            object.put("requestId", TimeUtils.getTenTimeStamp());
            object.put("timeStamp", TimeUtils.getTenTimeStamp());
            object.put("appId", AppConstant.APPID);
            object.put("deviceId", deviceId);
            object.put("deviceSerialNumber", serial);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        return api().mappingSerial(url, body).compose(applySchedulers());
    }


    <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * A null deviceId or runningData returns without calling the callback. synchronized only
     * covers building and subscribing; the response arrives later and is not serialized by it.
     */
    public synchronized void updateRealData(final String deviceId, final String runningData, final IMethodCallBack responseBodyIMethodCallBack) {

        if (deviceId == null || runningData == null) return;

        String path = AppDelegate.getHttpVersion() + "/device/data/common/upload";

        TreeMap<String, String> map = new TreeMap<>();
        map.put("deviceId", deviceId);
        map.put("json", runningData);
        map.put("dataType", "2");
        map.put("protocolVersion", "");
        H5HttpRequestApi.getInstance().relNativeProxyHttp(path, map, 0, 1).subscribe(new Action1<ApiResult<Object>>() {

            @Override
            public void call(ApiResult<Object> response) {
                // Success always reports code 0 with the raw ApiResult. The callback may be null
                // in every branch.
                if (null != responseBodyIMethodCallBack)
                    responseBodyIMethodCallBack.onSucess(0, response);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                // An ApiException keeps its server code and message; any other error becomes code
                // -1 with "server error".
                if (throwable instanceof ApiException) {
                    if (null != responseBodyIMethodCallBack)
                        responseBodyIMethodCallBack.onFailed(((ApiException) throwable).getCode(), throwable.getMessage());
                } else {
                    if (null != responseBodyIMethodCallBack)
                        responseBodyIMethodCallBack.onFailed(-1, "server error");
                }
            }

        });
    }


}
