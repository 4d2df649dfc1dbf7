/*
 * Wraps a caller-supplied WebView so native code can push device and sensor data into the loaded
 * H5 page and pass the page's requests back out. The constructor either adopts a passed-in
 * H5NativeBridge, rebinding it to this activity, callback and view, or builds a new one. It then
 * hands that same bridge to an H5WebviewManager and initializes the view, and every later call
 * relies on this setup having run. Data updates wrap the payload in a DataBean whose numeric type
 * tags its kind, serialize it in repaintJson, and forward the JSON through sendDataToH5 under a
 * fixed method name. HTTP calls skip the bridge, go through H5HttpRequestApi, and report back
 * through IMethodCallBack.
 */
package com.calsalio.h5.sdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.DataBean;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.calsalio.h5.sdk.biz.H5WebviewManager;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IGetBleDataInterface;
import com.calsalio.h5.sdk.callback.IH5BridgeInterface;
import com.calsalio.h5.sdk.callback.IH5BridgeInterfaceEx;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.calsalio.log.Logc;
import com.tencent.smtt.sdk.WebView;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class H5BridgeManager {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5BridgeManager.class.getSimpleName();
    protected Activity activity;
    private H5NativeBridge h5NativeBridge;
    private IH5BridgeInterface ih5BridgeInterface;
    private H5WebviewManager h5WebviewManager;
    /**
     * Created on the first non-String payload and reused after that; IDENTITY keeps Java field
     * names unchanged in the JSON.
     */
    private Gson gson;

    public H5BridgeManager(Activity activity, WebView mWebView, IH5BridgeInterface ih5BridgeInterface) {
        this(activity, mWebView, ih5BridgeInterface, null);
    }
    /**
     * The activity and the callback are required and throw IllegalArgumentException when null;
     * mWebView and bridge may be null.
     */
    public H5BridgeManager(Activity activity, WebView mWebView, IH5BridgeInterface ih5BridgeInterface , Object bridge) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null...");
        }
        this.activity = activity;
        if (ih5BridgeInterface == null) {
            throw new IllegalArgumentException("ih5BridgeInterface is null...");
        }
        this.ih5BridgeInterface = ih5BridgeInterface;
        // The instanceof test already rejects null, and any object that is not an H5NativeBridge
        // is ignored, so a fresh bridge is built in that case.
        if(bridge!=null&&bridge instanceof H5NativeBridge){
            h5NativeBridge = (H5NativeBridge) bridge;
            h5NativeBridge.setActivity(activity);
            h5NativeBridge.setIh5BridgeInterface(ih5BridgeInterface);
            h5NativeBridge.setWebView(mWebView);
        }else {
            h5NativeBridge = new H5NativeBridge(ih5BridgeInterface, activity, mWebView);
        }
        // Built after the bridge is settled so the web view is wired to the same bridge instance
        // that all the send methods use; initWebView runs exactly once, here.
        h5WebviewManager = new H5WebviewManager(activity, mWebView, h5NativeBridge,ih5BridgeInterface);
        h5WebviewManager.initWebView();
    }

    public void setUrlInterceptListener(H5WebviewManager.UrlInterceptListener interceptListener){
        if(h5WebviewManager!=null){
            h5WebviewManager.setUrlInterceptListener(interceptListener);
        }
    }

    public void setGetBleeDataInterface(IGetBleDataInterface iGetBleeDataInterface){
        if(h5NativeBridge!=null){
            h5NativeBridge.setGetBleeDataInterface(iGetBleeDataInterface);
        }
    }

    public void setExtraInterface(IH5BridgeInterfaceEx ih5BridgeInterfaceEx) {
        if (h5NativeBridge != null) {
            h5NativeBridge.setExtraInterface(ih5BridgeInterfaceEx);
        }
    }

    /**
     * 前端h5传递deviceId 请求config页面通知
     */
    public void getDeviceConfig(String deviceId) {
        if (h5NativeBridge != null) {
            h5NativeBridge.getDeviceConfig(deviceId);
        }
    }

    public void getControlPageStartupParam() {
    }

    /**
     * 设备控制状态改变通知
     */
    public void sendBleState(int state) {
        if (h5NativeBridge != null) {
            // The int is sent as its decimal text, so state 2 becomes "2".
            String dataJson = state + "";
            h5NativeBridge.sendDataToH5("sendBLEStateType", dataJson);
        }
    }
    /**
     * The payload goes to the page as given, without being wrapped in a DataBean.
     */
    public void sendBLEStatusData(String payload) {
        if (h5NativeBridge != null) {
            h5NativeBridge.sendDataToH5("sendBLEStatusData", payload);
        }
    }
    public void sendBLEPower(int power) {
        if (h5NativeBridge != null) {
            String dataJson = power + "";
            h5NativeBridge.sendDataToH5("sendBLEPower", dataJson);
        }
    }
    public void unregisterBleStateChange(){
        if (h5NativeBridge != null) {
            h5NativeBridge.unregisterBleStateChange();
        }
    }
    public void setDeviceBean(DeviceBean deviceBean){
        // A null bean throws before the bridge is checked.
        if(deviceBean==null){
            throw new IllegalArgumentException("eviceBean is null");
        }
        if (h5NativeBridge != null) {
            h5NativeBridge.setDeviceBean(deviceBean);
        }
    }

    public void updateDeviceState(int state){
        if (h5NativeBridge != null) {
            String dataJson = state + "";
            h5NativeBridge.sendDataToH5("updataOnOffState", dataJson);
        }
    }


    /**
     * 设置方法
     *
     * @param methodName
     * @param args
     */
    public void setExtensionMethods(String methodName, String args) {
        // TextUtils.isEmpty treats null and "" alike, so either one in either argument throws.
        if (TextUtils.isEmpty(methodName) || TextUtils.isEmpty(args)) {
            throw new IllegalArgumentException("args is null");
        }
        if (h5NativeBridge == null) {
            throw new IllegalArgumentException("please call repaint after init webview...");
        }
        h5NativeBridge.setExtensionMethods(methodName, args);
    }


    /**
     * 设置方法
     *
     * @param title
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("title is null");
        }
        if (h5NativeBridge == null) {
            throw new IllegalArgumentException("please call repaint after init webview...");
        }
        h5NativeBridge.setTitle(title);
    }

    /**
     * 运动数据是统一变动的需要重新绘制 js数据
     *
     * @param run
     * @param <T>
     */
    public synchronized  <T> void updateRunData(T run) {
        // A null run is silently ignored, while updateConfigData throws on null.
        if (run != null) {
            DataBean<T> runData = new DataBean<>();
            runData.setData(run);
            // Type 1 marks run data; config uses 0, errors 2 and generic data 3.
            runData.setType(1);
            String json = repaintJson(runData);
            // repaintJson returns null when packageJson fails, and in that case nothing is sent.
            if (!TextUtils.isEmpty(json)) {
                if (h5NativeBridge != null) {
                    h5NativeBridge.sendDataToH5("updataRunData", json);
                }
            }
        }
    }

    /**
     * load html app
     *
     * @param path
     */
    public synchronized  void loadUrl(String path) {
        loadUrl(path, false);
    }

    /**
     * load html app
     *
     * @param path
     */
    public synchronized void loadUrl(String path, boolean isCleanView) {
        // isCleanView is passed straight through to H5WebviewManager.loadUrl.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path is null");
        }
        if (h5WebviewManager != null) {
            h5WebviewManager.loadUrl(path,isCleanView);
        }
    }

    public WebView getWebView(){
        // Returns the view that H5WebviewManager holds, which is the one passed to the
        // constructor.
        if (h5WebviewManager != null) {
            return h5WebviewManager.getWebView();
        }
        return null;
    }

    /**
     * 重新绘制config
     *
     * @param config
     */
    public synchronized <T> void updateConfigData(T config) {
        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }
        DataBean<T> configData = new DataBean<>();
        configData.setData(config);
        // Sent with type 0 under "updataControlData".
        configData.setType(0);
        String json = repaintJson(configData);
        if (!TextUtils.isEmpty(json)) {
            if (!TextUtils.isEmpty(json)) {
                if (h5NativeBridge != null) {
                    h5NativeBridge.sendDataToH5("updataControlData", json);
                }
            }
        }
    }

    /**
     * 错误数据是统一变动的需要重新绘制 js数据
     *
     * @param error
     * @param <T>
     */
    public synchronized  <T> void updateErrorData(T error) {
        if (error != null) {
            DataBean<T> errorData = new DataBean<>();
            errorData.setData(error);
            // Sent with type 2 under "updataErrorData".
            errorData.setType(2);
            String json = repaintJson(errorData);
            if (!TextUtils.isEmpty(json)) {
                if (!TextUtils.isEmpty(json)) {
                    if (h5NativeBridge != null) {
                        h5NativeBridge.sendDataToH5("updataErrorData", json);
                    }
                }
            }
        }
    }

    /**
     * 数据变动后需要重新绘制 js数据
     *
     * @param data
     * @param <T>
     */
    public synchronized  <T> void updateData(T data) {
        if (data != null) {
            DataBean<T> errorData = new DataBean<>();
            errorData.setData(data);
            // Sent with type 3 under "updataConfigData".
            errorData.setType(3);
            String json = repaintJson(errorData);
            if (!TextUtils.isEmpty(json)) {
                if (!TextUtils.isEmpty(json)) {
                    if (h5NativeBridge != null) {
                        h5NativeBridge.sendDataToH5("updataConfigData", json);
                    }
                }
            }
        }
    }

    /**
     * Mutates obj: String data is replaced by its parsed form. For data "{\"a\":1}" with type 3
     * the result is an object whose data is {"a":1} and whose type is 3, not a quoted string.
     * Non-String data goes through Gson, which serializes the DataBean's own fields.
     */
    private String repaintJson(DataBean obj) {
        String json = null;
        if (obj.getData() != null && (obj.getData() instanceof String)) {
            Object object = isStringNotObject(obj.getData());
            obj.setData(object);
            json = packageJson(obj);
        } else {
            if (gson == null) {
                gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
            }
            json = gson.toJson(obj);
        }
        return json;
    }

    /**
     * Returns a JSONObject only when the text parses as a JSON object; anything else is logged and
     * returned unchanged. So "[1,2]" or "abc" stays a String and is embedded as quoted text.
     */
    private Object isStringNotObject(Object string) {
        if (string instanceof String) {
            String json = (String) string;
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                Logc.e(TAG, e.toString());
                return string;
            }
        } else {
            return string;
        }
    }

    /**
     * Returns null if a put throws JSONException; callers treat null as nothing to send.
     */
    private String packageJson(DataBean dataBean) {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", dataBean.getData());
            jsonObject.put("type", dataBean.getType());
            json = jsonObject.toString();
        } catch (JSONException e) {
            Logc.e(TAG, e.toString());
        }
        return json;
    }

    /**
     * 封装后台请求方法，允许动态签名方式或者固定后台sign方式
     */
    public void relNativeProxyHttp( String subUrl,  TreeMap<String, String> params, int getOrPost, int needSign, final IMethodCallBack iMethodCallBack){
        // getOrPost and needSign are passed through unchanged. On success the whole ApiResult is
        // reported with code 0. An ApiException reports its own code and message, and any other
        // error reports -1 with "server error". A null callback drops every outcome.
        H5HttpRequestApi.getInstance().relNativeProxyHttp(subUrl, params,  getOrPost,  needSign).subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> objectApiResult) {
                if(iMethodCallBack!=null){
                    iMethodCallBack.onSucess(0, objectApiResult);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable instanceof ApiException) {
                    if(iMethodCallBack!=null){
                        iMethodCallBack.onFailed(((ApiException) throwable).getCode(), throwable.getMessage());
                    }
                }else{
                    if(iMethodCallBack!=null){
                        iMethodCallBack.onFailed(-1, "server error");
                    }
                }

            }
        });
    }
    /**
     * 获取网络连接状态
     *
     */
    public void sendNetworkState(){
        // Asks the bridge to send the current network type to the page.
        if(h5NativeBridge!=null){
            h5NativeBridge.sendNetworkType();
        }
    }

    /**
     *  本地指标数据前端 上报 开始
     *
     */
    public void viewAppear(){
        // Pairs with viewDisAppear to mark the start of a reporting span for the page.
        if(h5NativeBridge!=null){
            h5NativeBridge.viewAppear();
        }
    }

    /**
     * 本地指标数据前端 上报结束
     */
    public void viewDisAppear(){
        if(h5NativeBridge!=null){
            h5NativeBridge.viewDisAppear();
        }
    }

    /**
     * 发送导航栏高度 和 状态栏高度
     * @param navbarHeight
     * @param statusBarHeight
     */
    public void sendNavigationBarHeight(int navbarHeight, int statusBarHeight) {
        // Both heights are forwarded unchanged, in the same order.
        if(h5NativeBridge!=null){
            h5NativeBridge.sendNavigationBarHeight(navbarHeight, statusBarHeight);
        }
    }
}
