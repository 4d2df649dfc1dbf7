/*
 * Builds and sends the network requests that H5 pages proxy through native code, plus device and
 * user lookups. Most methods turn a JSON string or a map into a key-sorted TreeMap of parameters.
 * HetParamsMerge then applies HTTPS, token, timestamp and signing options for the path, and a
 * Retrofit H5httpService method is called with io_main scheduling applied. absProxyHttp and
 * proxyHttpWithHet go through HeTHttpApi instead and return the body as a String. apiService is
 * shared state rebuilt by every getInstance call, so methods are meant to be reached through
 * getInstance.
 */
package com.calsalio.h5.sdk.mvp.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.H5HttpParamBean;
import com.calsalio.h5.sdk.bean.H5UserBean;
import com.calsalio.h5.sdk.mvp.service.H5httpService;
import com.calsalio.log.Logc;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * 功能：发起请求核心
 */

public class H5HttpRequestApi {
    private H5HttpRequestApi() {

    }

    private static H5HttpRequestApi instance = null;

    //http请求服务
    private H5httpService apiService;

    /**
     * Besides creating the singleton lazily under a double null check, every call rebuilds
     * apiService from RetrofitManager, tagged with this class's name. Until getInstance has run
     * once, apiService is null.
     */
    public static H5HttpRequestApi getInstance() {
        if (instance == null) {
            synchronized (H5HttpRequestApi.class) {
                if (instance == null) {

                    instance = new H5HttpRequestApi();
                }
            }
        }
        instance.newApiService();
        return instance;
    }



    private void newApiService() {
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(H5httpService.class);
    }

    private final String CONSTANT_GET = "GET";
    private final String CONSTANT_POST_JSON = "POST_JSON";
    /**
     * A needSign argument equal to this string, ignoring case, turns signing on; any other value
     * sends the request unsigned.
     */
    private final String CONSTANT_1 = "1";

    /**
     * 关联H5中的代理调用网络请求
     *
     * @param path
     * @param json
     * @param method
     * @return
     */
    public Observable<ApiResult<Object>> relProxyHttp(String path, String json, String method, String needSign) {
        Logc.i("===>path" + path + ",json:" + json + ",method:" + method + ",needSign:" + needSign);

        // On the open platform, when the host contains "dp" or "50", the path is moved under the
        // open prefix. If getHttpVersion() returned v1, "/v1/device/bind" becomes "/device/bind"
        // and then "/v1/app/open/device/bind". A path already containing "/v1/app/open" is left
        // alone. replace removes every occurrence of the version segment, not just the leading
        // one.
        if(AppNetDelegate.IS_OPEN_PLATFORM){
            String host = AppGlobalHost.getHost();
            if(host.contains("dp") || host.contains("50")){
                if(!path.contains("/"+AppDelegate.getHttpVersion()+"/app/open")){
                    path = path.replace("/"+AppDelegate.getHttpVersion(),"");
                    path = "/"+AppDelegate.getHttpVersion()+"/app/open"+path;
                }
            }
        }

        TreeMap<String, String> params = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                Type type = new TypeToken<TreeMap<String, String>>() {
                }.getType();
                // Malformed JSON is only printed, leaving params null, so the request still goes
                // out with just the merged defaults. The TreeMap keeps keys in sorted order.
                params = new Gson().fromJson(json, type);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        HetParamsMerge paramsMerge = null;
        // A full URL starting with http goes to the HetParamsMerge constructor; a relative path is
        // set with setPath instead.
        if(path!=null && path.startsWith("http")){
            paramsMerge = new HetParamsMerge(path);
        }else {
            paramsMerge = new HetParamsMerge();
            paramsMerge.setPath(path);
        }

        if (params != null) {
            paramsMerge.addMap(params);
        }

        paramsMerge.isHttps(true);
        paramsMerge.accessToken(true);
        paramsMerge.timeStamp(true);

        // GET uses signget. Every other method string, not only POST, falls into the form-post
        // branch, which uses sign.
        if (method.equalsIgnoreCase(CONSTANT_GET)) {
            paramsMerge.signget(needSign.equalsIgnoreCase(CONSTANT_1));
            TreeMap<String, String> stringTreeMap = paramsMerge.getParams();

            return apiService.relProxyGetHttp(path, stringTreeMap)
                    .compose(RxSchedulers.<ApiResult<Object>>io_main());

        } else {
            paramsMerge.sign(needSign.equalsIgnoreCase(CONSTANT_1));
            TreeMap<String, String> stringTreeMap = paramsMerge.getParams();

            return apiService.relProxyPostHttp(path, stringTreeMap)
                    .compose(RxSchedulers.<ApiResult<Object>>io_main());
        }
    }

    /**
     * 代理服务接口返回值为String
     *
     * @param path
     * @param json
     * @param method
     * @param needSign
     * @return
     */
    public Observable<String> relProxyHttp1(String path, String json, String method, String needSign) {
        Logc.i("===>path" + path + ",json:" + json + ",method:" + method + ",needSign:" + needSign);

        if(AppNetDelegate.IS_OPEN_PLATFORM){
            String host = AppGlobalHost.getHost();
            if(host.contains("dp") || host.contains("50")){
                if(!path.contains("/"+AppDelegate.getHttpVersion()+"/app/open")){
                    path = path.replace("/"+AppDelegate.getHttpVersion(),"");
                    path = "/"+AppDelegate.getHttpVersion()+"/app/open"+path;
                }
            }
        }

        // POST_JSON sends the raw json string as an application/json body and returns before any
        // parameter merging, so this class adds no token, timestamp or signature parameters to it.
        if (method.equalsIgnoreCase(CONSTANT_POST_JSON)) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            return apiService.relProxyPostHttp2(path, body)
                    .compose(RxSchedulers.<String>io_main());
        }

        TreeMap<String, String> params = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                Type type = new TypeToken<TreeMap<String, String>>() {
                }.getType();
                params = new Gson().fromJson(json, type);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        HetParamsMerge paramsMerge = null;
        if(path!=null && path.startsWith("http")){
            paramsMerge = new HetParamsMerge(path);
        }else {
            paramsMerge = new HetParamsMerge();
            paramsMerge.setPath(path);
        }

        if (params != null) {
            paramsMerge.addMap(params);
        }

        paramsMerge.isHttps(true);
        paramsMerge.accessToken(true);
        paramsMerge.timeStamp(true);

        // The GET-versus-post choice and needSign handling match relProxyHttp; only the service
        // methods differ, and they return the body as a String.
        if (method.equalsIgnoreCase(CONSTANT_GET)) {
            paramsMerge.signget(needSign.equalsIgnoreCase(CONSTANT_1));
            TreeMap<String, String> stringTreeMap = paramsMerge.getParams();

            return apiService.relProxyGetHttp1(path, stringTreeMap)
                    .compose(RxSchedulers.<String>io_main());

        } else {
            paramsMerge.sign(needSign.equalsIgnoreCase(CONSTANT_1));
            TreeMap<String, String> stringTreeMap = paramsMerge.getParams();

            return apiService.relProxyPostHttp1(path, stringTreeMap)
                    .compose(RxSchedulers.<String>io_main());
        }
    }



    /**
     * 关联H5中的代理调用无签名处理网络请求
     *
     * @param path
     * @param json
     * @param method
     * @return
     */
    public Observable<String> absProxyHttp(String path, String json, String method) {
        Logc.i("===>path" + path + ",json:" + json + ",method:" + method);
        HeTHttpApi api = new HeTHttpApi();

        Type type = new TypeToken<TreeMap<String, String>>() {
        }.getType();
        TreeMap<String, String> params = null;

        // An empty string, or exactly "{}", sends no parameters. Other JSON is parsed without a
        // try block, so a malformed string throws from this call.
        if (!TextUtils.isEmpty(json)&&!json.equals("{}")) {
            params = new Gson().fromJson(json, type);
        }

        Type type_string = new TypeToken<String>() {
        }.getType();

        if (method.equalsIgnoreCase(CONSTANT_GET)) {
            // GET passes a null host and the path to HeTHttpApi; every other method uses postUrl
            // with the path alone.
            return api.get(null, path, params, type_string);

        } else {

            return api.postUrl(path, params,type_string);
        }
    }

    /**
     * Every request option comes from the parsed H5HttpParamBean, and each flag counts as on when
     * it is non-zero, so needSign 2 still signs.
     */
    public Observable<String> proxyHttpWithHet(String host,String path, String paramJson){
        Logc.i("===>host"+host+",path:"+path+",paramJson:"+paramJson);
        HeTHttpApi api = new HeTHttpApi();

        Type t = new TypeToken<H5HttpParamBean>() {
        }.getType();

        // Returns null instead of an Observable when paramJson is empty, "{}", or parses to null,
        // so callers must check the result before subscribing.
        if (TextUtils.isEmpty(paramJson)||paramJson.equals("{}")){
            return  null;
        }

        H5HttpParamBean paramBean=new Gson().fromJson(paramJson,t);

        if(paramBean==null){
            return null;
        }


        Type type_string = new TypeToken<String>() {
        }.getType();

        HetParamsMerge paramsMerge=new HetParamsMerge(host);
        paramsMerge.isHttps(paramBean.getIsHttps()!=0)
                .timeStamp(paramBean.getNeedTimeStamp()!=0)
                .accessToken(paramBean.getNeedAccessToken()!=0)
                .needAppId(paramBean.getNeedAppId()!=0)
                .setPath(path);

        Object data=paramBean.getData();

        // data may arrive as a JSON string, which is parsed into a sorted map unless it equals
        // "{}", or as a Map, which is copied into a TreeMap. Any other type adds no parameters.
        if(data!=null&&!TextUtils.isEmpty(data.toString())){
            if (data != null) {
                if (isString(data)) {
                    String str = "{}";
                    if (!TextUtils.isEmpty(data.toString()) && !data.equals(str)) {
                        Type type = new TypeToken<TreeMap<String, String>>() {
                        }.getType();
                        TreeMap<String, String> params = new Gson().fromJson(data.toString(), type);
                        paramsMerge.addMap(params);
                    }
                } else if (data instanceof Map) {
                    Map<String, String> mapData = (Map<String, String>)data;
                    TreeMap<String, String> hasA = new TreeMap<String, String>();
                    hasA.putAll(mapData);

                    paramsMerge.addMap(hasA);
                }
            }
        }

        // The method is upper-cased before comparing, so "post" and "Post" both post. An empty or
        // any other method falls back to a GET with signget.
        if(!TextUtils.isEmpty(paramBean.getMethod())&&paramBean.getMethod().toUpperCase().equals("POST")){
            paramsMerge.sign(paramBean.getNeedSign()!=0);

            return api.post(host, path, paramsMerge.getParams(),type_string);
        }else{
            paramsMerge.signget(paramBean.getNeedSign()!=0);

            return api.get(host, path, paramsMerge.getParams(),type_string);
        }
    }

    private boolean isString(Object obj) {
        if (obj instanceof String) {
            return true;
        }
        return false;
    }

    public Observable<ApiResult<Object>> relNativeProxyHttp(String path, TreeMap<String, String> params, int getOrPost,
                                                            int needSign) {
        Logc.i("===>path" + path + ",getOrPost:" + getOrPost + ",needSign:" + needSign + ",params:" + (params == null ? null : params.toString()));

        if(AppNetDelegate.IS_OPEN_PLATFORM){
            String host = AppGlobalHost.getHost();
            if(host.contains("dp") || host.contains("50")){
                if(!path.contains("/"+AppDelegate.getHttpVersion()+"/app/open")){
                    path = path.replace("/"+AppDelegate.getHttpVersion(),"");
                    path = "/"+AppDelegate.getHttpVersion()+"/app/open"+path;
                }
            }
        }

        // getOrPost equal to 1 selects GET, which always signs through signget(true) whatever
        // needSign holds. Any other value posts, and signs only when needSign is 1.
        if (getOrPost == 1) {

            return apiService
                    .relProxyGetHttp(path, new HetParamsMerge().addMap(params).setPath(path).isHttps(true).signget(true).accessToken(true).
                            timeStamp(true).getParams()).compose(RxSchedulers.<ApiResult<Object>>io_main());
        } else {
            return apiService
                    .relProxyPostHttp(path,
                            new HetParamsMerge().addMap(params).setPath(path).isHttps(true)
                                    .sign(needSign == 1).accessToken(true).timeStamp(true).getParams())
                    .compose(RxSchedulers.<ApiResult<Object>>io_main());
        }

    }

    /**
     * 获取设备信息
     *
     * @param deviceId
     * @return
     */
    public Observable<DeviceBean> getDeviceInfo(String deviceId) {

        // The default versioned path is replaced by httpPrefixDevice when that is set. The request
        // always carries deviceId, version "1.1" and appType "1", and is always signed.
        String path = "/" + AppDelegate.getHttpVersion() + "/device/getDeviceInfo";
        if (AppNetDelegate.httpPrefixDevice != null) {
            path = "/" + AppNetDelegate.httpPrefixDevice + "/device/getDeviceInfo";
        }
        return apiService
                .getDeviceInfo(path,
                        new HetParamsMerge().add("deviceId", deviceId).add("version", "1.1").add("appType", "1")
                                .setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers._io_main());
    }


    /**
     * 获取用户信息
     * @return
     */
    public Observable<H5UserBean> getUser(){

        // Path precedence runs from the versioned path, to httpPrefixUser, to the path of a
        // "user/get" ApiConfig when one exists, which wins over both.
        String path = "/" + AppDelegate.getHttpVersion() + "/user/get";
        if (AppNetDelegate.httpPrefixUser != null) {
            path = "/" + AppNetDelegate.httpPrefixUser + "/user/get";
        }

        HetParamsMerge paramsMerge = new HetParamsMerge().isHttps(true).sign(true).accessToken(true).timeStamp(true);
        AppNetDelegate.ApiConfig apiConfig = AppNetDelegate.getApiConfig("user/get");
        if (apiConfig != null) {
            path = apiConfig.getPath();
        }

        paramsMerge.setPath(path);
        // Only an ApiConfig marked as GET switches to getUserInfoByGet, adding signget on top of
        // the sign(true) already set. Without a config, getUserInfo is used.
        if (apiConfig != null && apiConfig.isGet()) {
            paramsMerge.signget(true);
            return apiService.getUserInfoByGet(path, paramsMerge.getParams())
                    .compose(RxSchedulers._io_main());
        } else {
            return apiService.getUserInfo(path, paramsMerge.getParams())
                    .compose(RxSchedulers._io_main());
        }
    }
}
