/*
 * Runs the H5 page's proxied HTTP requests through H5HttpRequestApi and reports each outcome back
 * into the page via AppJsBridge.invoke, calling httpResponseSuccess or httpResponseError with the
 * payload and the page's callback id. invoke binds the activity and web view captured at
 * construction, so one instance serves one page. The three request methods differ in which API
 * call they make and in how a missing or empty result is handled.
 */
package com.calsalio.h5.sdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.h5.sdk.down.js.AppJsBridge;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.calsalio.log.Logc;
import com.tencent.smtt.sdk.WebView;

import rx.Observable;
import rx.functions.Action1;

public class AppJsSDK {

    private Activity activity;

    private WebView webView;

    /**
     * Created in the constructor and used for every call; the stored activity and web view are
     * passed along with each invoke.
     */
    private AppJsBridge appJsBridge;


    public AppJsSDK(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        appJsBridge = new AppJsBridge();
    }

    /**
     * The varargs reach AppJsBridge as one array; callers pass either (payload) or (payload,
     * callbackId).
     */
    public void invoke(String methodName, Object... agrs) {
        appJsBridge.invoke(activity, webView, methodName, agrs);
    }


    public void proxyHttpWithHet(final String host, final String path, final String paramJson, final String sucessCallbackId, final String errorCallbackId) {
        Logc.d("proxyHttpWithHet.host:" + host + " path:" + path + " paramJson:" + paramJson + " sucessCallbackId:" + sucessCallbackId + " errorCallbackId:" + errorCallbackId);
        // A null observable from the API is reported to the page as httpResponseError with "method
        // not found" instead of being subscribed.
        Observable<String> observable = H5HttpRequestApi.getInstance().proxyHttpWithHet(host, path, paramJson);
        if (observable != null) {
            // No schedulers are set here, so both actions run on whichever thread the observable
            // emits on.
            observable.subscribe(
                    new Action1<String>() {
                        @Override
                        public void call(String jsonObject) {
                            Logc.i("proxyHttpWithHet:" + jsonObject);
                            invoke("httpResponseSuccess", jsonObject, sucessCallbackId);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // An ApiException is passed to the page as the exception object
                            // itself, while any other error sends only its message string, so the
                            // error payload's type depends on the error kind.
                            if (e instanceof ApiException) {
                                ApiException ex = (ApiException) e;
                                String errMsg = e.getMessage();
                                Logc.e("h5 from http get message", errMsg);
                                invoke("httpResponseError", ex, errorCallbackId);
                            } else {
                                invoke("httpResponseError", e.getMessage(), errorCallbackId);
                            }
                        }
                    }
            );
        } else {
            String errMsg = "method not found";
            Logc.e("h5 from http get message", errMsg);
            invoke("httpResponseError", errMsg, errorCallbackId);
        }
    }

    public void relProxyHttp(final String url, final String data, final String type, final String sucessCallbackId, final String errorCallbackId, final String needSign) {
        Logc.d("relProxyHttp.url:" + url + " data" + data + " type:" + type + " sucessCallbackId:" + sucessCallbackId + " errorCallbackId:" + errorCallbackId + " needSign" + needSign);
        // relProxyHttp1 receives needSign as the page sent it; the success payload is forwarded
        // even when it is empty.
        H5HttpRequestApi.getInstance().relProxyHttp1(url, data, type, needSign)
                .subscribe(
                        new Action1<String>() {
                            @Override
                            public void call(String jsonObject) {
                                Logc.i("relProxyHttp:" + jsonObject);
                                invoke("httpResponseSuccess", jsonObject, sucessCallbackId);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                if (e instanceof ApiException) {
                                    ApiException ex = (ApiException) e;
                                    String errMsg = e.getMessage();
                                    Logc.e("h5 from http get message", errMsg);
                                    invoke("httpResponseError", ex, errorCallbackId);
                                } else {
                                    invoke("httpResponseError", e.getMessage(), errorCallbackId);
                                }
                            }
                        }
                );
    }

    public void absProxyHttp(final String url, final String data, final String type, final String sucessCallbackId, final String errorCallbackId) {
        Logc.d("absProxyHttp.url:" + url + " data" + data + " type:" + type + " sucessCallbackId:" + sucessCallbackId + " errorCallbackId:" + errorCallbackId);
        H5HttpRequestApi.getInstance().absProxyHttp(url, data, type)
                .subscribe(
                        new Action1<String>() {
                            @Override
                            public void call(String jsonObject) {
                                Logc.i("absProxyHttp:" + jsonObject);
                                // An empty or null body is treated as failure, e.g. a response ""
                                // calls httpResponseError with null and errorCallbackId.
                                if (!TextUtils.isEmpty(jsonObject)) {
                                    invoke("httpResponseSuccess", jsonObject, sucessCallbackId);
                                } else {
                                    invoke("httpResponseError", null, errorCallbackId);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                if (e instanceof ApiException) {
                                    ApiException ex = (ApiException) e;
                                    String errMsg = e.getMessage();
                                    Logc.e("h5 from http get message", errMsg);
                                    invoke("httpResponseError", ex, errorCallbackId);
                                } else {
                                    invoke("httpResponseError", e.getMessage(), errorCallbackId);
                                }
                            }
                        }
                );
    }
}
