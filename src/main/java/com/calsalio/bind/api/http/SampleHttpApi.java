/*
 * Bridges the IHeTHttpApi contract onto HttpApi and HeTHttpApi, creating a new client object on
 * every call and keeping no fields. The plain methods send raw host/path requests and turn the
 * response body into a string, which is either returned directly or passed to an IHttpCallback
 * from an Rx subscription. The het methods first fill in a missing host from AppGlobalHost, build
 * the request parameters through HetParamsMerge using flags from HeTHttpArgment, and expect an
 * ApiResult wrapper whose data is a string. Callback failures use code 1 for an absent body,
 * response or data, and -1 for read errors, server errors and stream errors.
 */
package com.calsalio.bind.api.http;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.http.HttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.api.http.HeTHttpArgment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Action1;

public abstract class SampleHttpApi implements IHeTHttpApi {

    /**
     * Sends json as the request body and, once the Observable emits, reads the whole body into a
     * string for onResponse; nothing is returned, so results reach the caller only through
     * httpCallback.
     */
    @Override
    public void postJson(String host, String path, String json, final IHttpCallback httpCallback) {
        HttpApi httpApi=new HttpApi();
        httpApi.doPostJson(host,path,json).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                // A null body is reported with code 1, which keeps it apart from read and
                // transport failures, which use -1.
                if(responseBody==null){
                    httpCallback.onFailed(1,new Exception("responseBody is null"));
                    return;
                }

                try {
                    String responseResult=null;

                    // ResponseBody.string reads the full stream in one go and can throw
                    // IOException, which is routed to onFailed instead of escaping the subscriber.
                    responseResult=responseBody.string();

                    httpCallback.onResponse(responseResult);

                } catch (IOException e) {
                    e.printStackTrace();
                    httpCallback.onFailed(-1,e);
                }



            }
        }, new Action1<Throwable>() {
            // Error path of the subscription: this handler forwards any Throwable from the request
            // Observable to httpCallback with code -1.
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1,throwable);
            }
        });

    }

    /**
     * Blocking counterpart of postJson: returns the body text, or null when Retrofit gives no
     * body, as it does for a non-2xx response whose content sits in errorBody; IOException from
     * the call or the read propagates to the caller.
     */
    @Override
    public String postJsonSync(String host, String path, String json) throws IOException {
        HttpApi httpApi=new HttpApi();
        Response<ResponseBody> respose=httpApi.doPostJsonSync(host,path,json);
        if(respose.body()==null){
            return null;
        }
        return respose.body().string();

    }

    /**
     * Same flow as postJson, except that param goes to HttpApi.doPost instead of a JSON string;
     * the raw Map type means keys and values are not type-checked here.
     */
    @Override
    public void post(String host, String path, Map param, final IHttpCallback httpCallback) {
        HttpApi httpApi=new HttpApi();
        httpApi.doPost(host,path,param).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if(responseBody==null){
                    httpCallback.onFailed(1,new Exception("responseBody is null"));
                    return;
                }

                try {
                    String responseResult=null;

                    responseResult=responseBody.string();

                    httpCallback.onResponse(responseResult);

                } catch (IOException e) {
                    e.printStackTrace();
                    httpCallback.onFailed(-1,e);
                }



            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1,throwable);
            }
        });
    }

    /**
     * Blocking form of post, with the same null-body rule as postJsonSync.
     */
    @Override
    public String postSync(String host, String path, Map param) throws IOException {
        HttpApi httpApi=new HttpApi();
        Response<ResponseBody> respose=httpApi.doPostSync(host,path,param);
        if(respose.body()==null){
            return null;
        }
        return respose.body().string();

    }

    /**
     * Blocking GET with param passed to doGetSync; returns null when the Response has no body.
     */
    @Override
    public String getSync(String host, String path, Map param) throws IOException {
        HttpApi httpApi=new HttpApi();
        Response<ResponseBody> respose=httpApi.doGetSync(host,path,param);
        if(respose.body()==null){
            return null;
        }
        return respose.body().string();

    }

    /**
     * Asynchronous GET; success, null-body and error handling match postJson.
     */
    @Override
    public void get(String host, String path, Map param, final IHttpCallback httpCallback) {
        HttpApi httpApi=new HttpApi();
        httpApi.doGet(host, path, param).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if(responseBody==null){
                    httpCallback.onFailed(1,new Exception("responseBody is null"));
                    return;
                }

                try {
                    String responseResult=null;

                    responseResult=responseBody.string();

                    httpCallback.onResponse(responseResult);

                } catch (IOException e) {
                    e.printStackTrace();
                    httpCallback.onFailed(-1,e);
                }



            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1,throwable);
            }
        });
    }

    /**
     * Fetches a complete url with no separate host, path or params, and delivers the body text or
     * the failure through httpCallback as the other async calls do.
     */
    @Override
    public void getUrl(String url, final IHttpCallback httpCallback) {
        HttpApi httpApi=new HttpApi();
        httpApi.doGetUrl(url).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if(responseBody==null){
                    httpCallback.onFailed(1,new Exception("responseBody is null"));
                    return;
                }

                try {
                    String responseResult=null;

                    responseResult=responseBody.string();

                    httpCallback.onResponse(responseResult);

                } catch (IOException e) {
                    e.printStackTrace();
                    httpCallback.onFailed(-1,e);
                }



            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1,throwable);
            }
        });
    }

    /**
     * Returns before the request completes: the result arrives later through httpCallback, once
     * the Observable emits the parsed ApiResult.
     */
    @Override
    public void hetPostSync(final HeTHttpArgment argment, final IHttpCallback httpCallback) {
        HeTHttpApi httpApi=new HeTHttpApi();
        // TypeToken keeps the generic ApiResult<String> type that erasure would otherwise drop, so
        // HeTHttpApi can deserialize into the wrapper with a string data field.
        Type type = new TypeToken<ApiResult<String>>() {}.getType();
        // A null host in argment falls back to AppGlobalHost.getHost(); any non-null value is used
        // as given.
        String host=argment.getHost()==null?AppGlobalHost.getHost():argment.getHost();
        String path=argment.getPath();

        // HetParamsMerge is chained: the caller's params are added first, then the path and each
        // flag from argment are passed in, and getParams yields the map sent as the request
        // parameters.
        Observable<ApiResult<String>> observer=httpApi.post(host,path,
                new HetParamsMerge().addMap(argment.getParams()).setPath(path).isHttps(argment.isIshttps()).sign(argment.isSign()).
                        accessToken(argment.isAccessToken()).timeStamp(argment.isTimeStamp()).getParams(),type);

        observer.subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> response) {

                if(response==null){
                    httpCallback.onFailed(1,new Exception("response is null"));
                    return;

                }
                // Code 0 counts as success, but a success with null data is still reported as
                // failure code 1; any other code becomes -1 with the server message, so code 5
                // with msg "x" gives onFailed(-1, Exception("x")).
                if(response.getCode()==0){
                    String responseResult=null;
                    responseResult=response.getData();

                    if(responseResult==null){
                        httpCallback.onFailed(1,new Exception("response getData is null"));
                        return;
                    }

                    httpCallback.onResponse(responseResult);
                }
                else{
                    httpCallback.onFailed(-1,new Exception(response.getMsg()));
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1,throwable);
            }
        });
    }

    /**
     * Blocks on HeTHttpApi.postSync and returns its result cast to String; a null result comes
     * back as null, a non-String result throws ClassCastException, and IOException propagates.
     */
    @Override
    public String hetPostAsync(HeTHttpArgment argment) throws IOException {
        HeTHttpApi httpApi=new HeTHttpApi();
        Type type = new TypeToken<ApiResult<String>>() {}.getType();
        String host=argment.getHost()==null?AppGlobalHost.getHost():argment.getHost();
        String path=argment.getPath();

        Object object =httpApi.postSync(host,path,
                new HetParamsMerge().addMap(argment.getParams()).setPath(path).isHttps(argment.isIshttps()).sign(argment.isSign()).
                        accessToken(argment.isAccessToken()).timeStamp(argment.isTimeStamp()).getParams(),type);
        return (String)object;

    }

    /**
     * GET twin of hetPostSync, with the same host fallback, result checks and callback codes, and
     * params built for a GET request.
     */
    @Override
    public void hetGetSync(HeTHttpArgment argment, final IHttpCallback httpCallback) {
        HeTHttpApi httpApi=new HeTHttpApi();
        Type type = new TypeToken<ApiResult<String>>() {}.getType();
        String host=argment.getHost()==null?AppGlobalHost.getHost():argment.getHost();
        String path=argment.getPath();

        // Unlike the signed POST calls, the GET variants build their signature with signget rather
        // than sign.
        Observable<ApiResult<String>> observer=httpApi.get(host,path,
                new HetParamsMerge().addMap(argment.getParams()).setPath(path).isHttps(argment.isIshttps()).signget(argment.isSign()).
                        accessToken(argment.isAccessToken()).timeStamp(argment.isTimeStamp()).getParams(),type);

        observer.subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> response) {

                if(response==null){
                    httpCallback.onFailed(1,new Exception("response is null"));
                    return;

                }
                if(response.getCode()==0){
                    String responseResult=null;
                    responseResult=response.getData();

                    if(responseResult==null){
                        httpCallback.onFailed(1,new Exception("response getData is null"));
                        return;
                    }

                    httpCallback.onResponse(responseResult);
                }
                else{
                    httpCallback.onFailed(-1,new Exception(response.getMsg()));
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1,throwable);
            }
        });
    }

    /**
     * Blocking GET counterpart of hetPostAsync, returning the result of HeTHttpApi.getSync cast to
     * String.
     */
    @Override
    public String hetGetAsync(HeTHttpArgment argment) throws IOException {
        HeTHttpApi httpApi=new HeTHttpApi();
        Type type = new TypeToken<ApiResult<String>>() {}.getType();
        String host=argment.getHost()==null? AppGlobalHost.getHost():argment.getHost();
        String path=argment.getPath();

        Object object=httpApi.getSync(host,path,
                new HetParamsMerge().addMap(argment.getParams()).setPath(path).isHttps(argment.isIshttps()).signget(argment.isSign()).
                        accessToken(argment.isAccessToken()).timeStamp(argment.isTimeStamp()).getParams(),type);

        return (String)object;
    }
}
