/*
 * Exposes methods to page JavaScript via @JavascriptInterface and routes them two ways: HTTP proxy
 * calls go straight to AppJsSDK on the calling thread, while UI-facing calls are posted with
 * runOnUiThread and handed to the IAppJavaScriptsInterface host. Results go back to the page by
 * invoking a named JS function (success, error, nativeResponse, userLocationResponse, ready,
 * repaint) through AppJsSDK.invoke, together with the callback id the page supplied so it can
 * match the reply. The activity, web view and host interface are set once in the constructor and
 * shared by every call; when the activity is null, every UI-thread method does nothing and no
 * callback fires.
 */
package com.calsalio.h5.sdk.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.h5.sdk.bean.LocationBean;
import com.calsalio.h5.sdk.bean.UserLocationBean;
import com.calsalio.h5.sdk.callback.IAppJavaScriptsInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.ILocationCallback;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;
import com.tencent.smtt.sdk.WebView;

import rx.functions.Action1;

/**
 * <p>类描述：h5-java Bridge</p>
 */

public class AppJavaScriptsBridge {

    private final String TAG = this.getClass().getSimpleName();

    private WebView webView;
    private Activity activity;
    private IAppJavaScriptsInterface appJavaScriptsInterface;
    /**
     * Names of the JS functions that receive the outcome of send().
     */
    static final String SUCCESS_CALLBACK = "success";
    static final String ERROR_CALLBACK = "error";
    private AppJsSDK appJsSDK;

    /**
     * Route code shared by h5SendDataToNative calls; it is reset to 10_000 on each call, so it
     * only holds the most recent route's value.
     */
    private int code = 10_000;

    public AppJavaScriptsBridge(IAppJavaScriptsInterface iAppJavaScriptsInterface, Activity activity, WebView webView) {
        this.appJavaScriptsInterface = iAppJavaScriptsInterface;
        this.activity = activity;
        this.webView = webView;
        // One AppJsSDK bound to this activity and web view serves every bridge method, so all
        // replies go to the same page.
        this.appJsSDK = new AppJsSDK(activity, webView);
    }

    /**
     * Forwards host, path and JSON params to AppJsSDK, which later calls httpResponseSuccess or
     * httpResponseError in the page with the matching callback id; nothing is posted to the UI
     * thread here.
     */
    @JavascriptInterface
    public void proxyHttpWithHet(final String host, final String path, final String paramJson, final String sucessCallbackId, final String errorCallbackId) {
        if (appJsSDK == null) {
            appJsSDK = new AppJsSDK(activity, webView);
        }

        if (appJsSDK != null) {
            appJsSDK.proxyHttpWithHet(host, path, paramJson, sucessCallbackId, errorCallbackId);
        }
    }

    /**
     * Logs every argument, then forwards to AppJsSDK.relProxyHttp; needSign is passed through as
     * the string the page sent.
     */
    @JavascriptInterface
    public void relProxyHttp(final String url, final String data, final String type, final String sucessCallbackId, final String errorCallbackId, final String needSign) {
        Logc.d("AppJavaScriptsBridge", "relProxyHttp.url:" + url + " data" + data + " type:" + type + " sucessCallbackId:" + sucessCallbackId + " errorCallbackId:" + errorCallbackId + " needSign" + needSign);
        if (appJsSDK == null) {
            appJsSDK = new AppJsSDK(activity, webView);
        }

        if (appJsSDK != null) {
            appJsSDK.relProxyHttp(url, data, type, sucessCallbackId, errorCallbackId, needSign);
        }
    }

    /**
     * Same path as relProxyHttp without needSign; AppJsSDK reports an empty response body as an
     * error rather than a success.
     */
    @JavascriptInterface
    public void absProxyHttp(final String url, final String data, final String type, final String sucessCallbackId, final String errorCallbackId) {
        Logc.i("AppJavaScriptsBridge", "absProxyHttp.url:" + url + " data" + data + " type:" + type + " sucessCallbackId:" + sucessCallbackId + " errorCallbackId:" + errorCallbackId);

        if (appJsSDK == null) {
            appJsSDK = new AppJsSDK(activity, webView);
        }

        if (appJsSDK != null) {
            appJsSDK.absProxyHttp(url, data, type, sucessCallbackId, errorCallbackId);
        }
    }

    /**
     * The null check runs inside the posted runnable, so a null title is dropped there, while an
     * empty title still reaches the host.
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (title != null && appJavaScriptsInterface != null) {
                        appJavaScriptsInterface.setTitle(title);
                    }
                }
            });
        }
    }

    /**
     * Passes the page's error code and message unchanged to the host on the UI thread; errMsg may
     * be null.
     */
    @JavascriptInterface
    public void onLoadH5Failed(final int errCode, final String errMsg) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (appJavaScriptsInterface != null) {
                        appJavaScriptsInterface.onLoadH5Failed(errCode, errMsg);
                    }
                }
            });
        }
    }

    /**
     * Also used internally by invokeJsMethod and invokeJsCallbackMethod to report an empty JS
     * method name through the host.
     */
    @JavascriptInterface
    public void tips(final String tip) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tip != null && appJavaScriptsInterface != null) {
                        appJavaScriptsInterface.tips(tip);
                    }
                }
            });
        }
    }

    /**
     * Page handshake: replies at once with ready carrying the host's mode JSON on the calling
     * thread, then tells the host on the UI thread that the web view is up; the data argument is
     * not used, and a non-null host interface is required because it is called without a check.
     */
    @JavascriptInterface
    public void config(final String data) {
        ready(appJavaScriptsInterface.getModeJson());
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appJavaScriptsInterface.onWebViewCreate();
                }
            });
        }
    }

    /**
     * Passes data1 to the host and maps its answer: a String msg is sent as-is, anything else is
     * replaced by the code as text, e.g. onSucess(0, null) sends "0" to success with
     * sucCallbackId, and onFailed(-1, obj) sends "-1" to error with errorCallbackId.
     */
    @JavascriptInterface
    public void send(final String data1, final String sucCallbackId, final String errorCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appJavaScriptsInterface.send(data1, new IMethodCallBack() {
                        @Override
                        public void onSucess(int code, Object msg) {
                            // Only code 0 counts as success; a non-zero code from onSucess is
                            // routed to the error callback, so the host can reject a request
                            // without calling onFailed.
                            if (code == 0) {
                                if (msg != null && msg instanceof String) {
                                    String args = (String) msg;
                                    invokeJsCallbackMethod(SUCCESS_CALLBACK, args, sucCallbackId);
                                } else {
                                    invokeJsCallbackMethod(SUCCESS_CALLBACK, String.valueOf(code), sucCallbackId);
                                }
                            } else {
                                if (msg != null && msg instanceof String) {
                                    String args = (String) msg;
                                    invokeJsCallbackMethod(ERROR_CALLBACK, args, errorCallbackId);
                                } else {
                                    invokeJsCallbackMethod(ERROR_CALLBACK, String.valueOf(code), errorCallbackId);
                                }
                            }
                        }

                        @Override
                        public void onFailed(int code, Object msg) {
                            if (msg != null && msg instanceof String) {
                                String args = (String) msg;
                                invokeJsCallbackMethod(ERROR_CALLBACK, args, errorCallbackId);
                            } else {
                                invokeJsCallbackMethod(ERROR_CALLBACK, String.valueOf(code), errorCallbackId);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Lets native code call any named JS function with one data argument; an empty name shows a
     * tip instead of calling the page.
     */
    public void setExtensionMethods(String methodName, String data) {
        invokeJsMethod(methodName, data);
    }

    public void ready(final String data) {
        invokeJsMethod("ready", data);
    }

    /**
     * ready and repaint push data to fixed JS function names without a callback id.
     */
    public void repaint(final String data) {
        invokeJsMethod("repaint", data);
    }

    /**
     * Single-argument call into the page; an empty methodName shows tips("methodName is null") via
     * the host and skips the call, which only matters for setExtensionMethods since the other
     * callers pass fixed names.
     */
    private void invokeJsMethod(final String methodName, final Object agrs) {
        if (TextUtils.isEmpty(methodName)) {
            tips("methodName is null");
            return;
        }
        if (appJsSDK == null) {
            appJsSDK = new AppJsSDK(activity, webView);
        }

        if (appJsSDK != null) {
            appJsSDK.invoke(methodName, agrs);
        }
    }

    /**
     * Two-argument form: the result payload first, then the page's callback id, passed in that
     * order to AppJsSDK.invoke so the page can find the waiting callback.
     */
    private void invokeJsCallbackMethod(final String methodName, final Object agrs1, final Object args2) {
        if (TextUtils.isEmpty(methodName)) {
            tips("methodName is null");
            return;
        }
        if (appJsSDK == null) {
            appJsSDK = new AppJsSDK(activity, webView);
        }

        if (appJsSDK != null) {
            appJsSDK.invoke(methodName, agrs1, args2);
        }
    }

    /**
     * 获取h5中的数据
     */
    @JavascriptInterface
    public void h5SendDataToNative(final String routeUrl, final String data, final String sucessCallbackId, final String failedCallbackId) {
        // Maps the route to a code by the first matching substring, checked in the order title,
        // right, left, dialog, else 10_000; e.g. "x/common/left" gives 10_003. An empty route does
        // nothing and no callback fires.
        if (!TextUtils.isEmpty(routeUrl)) {
            code = 10_000;
            if (routeUrl.contains("common/title")) {
                code = 10_001;
            } else if (routeUrl.contains("common/right")) {
                code = 10_002;
            } else if (routeUrl.contains("common/left")) {
                code = 10_003;
            } else if (routeUrl.contains("common/dialog")) {
                code = 10_004;
            }
            // Copied into a final local because the shared field can be overwritten by a later
            // call before the posted runnable runs.
            final int routeCode = code;

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (appJavaScriptsInterface != null) {
                            // Both outcomes go to the page's nativeResponse function; only the
                            // callback id differs.
                            appJavaScriptsInterface.h5SendDataToNative(routeCode, routeUrl, data, new IH5CallBack() {
                                @Override
                                public void onSucess(String json) {
                                    invokeJsCallbackMethod("nativeResponse", json, sucessCallbackId);
                                }

                                @Override
                                public void onFailed(String json) {
                                    invokeJsCallbackMethod("nativeResponse", json, failedCallbackId);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * 发送数据到h5页面
     */
    @JavascriptInterface
    public void h5GetDataFromNative(final String routeUrl, final String sucessCallbackId, final String failedCallbackId) {
        // Always passes route code 0 to the host; an empty route gets no reply at all.
        if (!TextUtils.isEmpty(routeUrl)) {

            Logc.d(TAG, routeUrl + sucessCallbackId);

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (appJavaScriptsInterface != null) {
                            appJavaScriptsInterface.h5GetDataFromNative(0, routeUrl, new IH5CallBack() {
                                @Override
                                public void onSucess(String json) {
                                    invokeJsCallbackMethod("nativeResponse", json, sucessCallbackId);
                                }

                                @Override
                                public void onFailed(String json) {
                                    invokeJsCallbackMethod("nativeResponse", json, failedCallbackId);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取用户位置
     */
    @JavascriptInterface
    public void userLocation(final String type, final boolean altitude, final String successCallbackId, final String failCallbackId, final String completeCallbackId) {
        // With no IUserLocationInterface registered in AppJsNativeManager, falls back to an
        // IP-based lookup via IpLocationApi; otherwise delegates to the registered provider with
        // type and altitude. Success sends the same JSON to both the success and complete ids,
        // while failure sends only to the fail id, so the complete id is not called on failure.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppJsNativeManager.getInstance().getUserLocationInterface() == null) {
                        IpLocationApi.getLocationForIpAddress(new Action1<UserLocationBean>() {
                            @Override
                            public void call(UserLocationBean localtion) {
                                // A null bean and a thrown error from the IP lookup are both
                                // reported with the fixed text "no found method".
                                if (localtion != null) {
                                    // The UserLocationBean is wrapped in LocationBean before Gson
                                    // serializes it for the page.
                                    String json = GsonUtil.getInstance().toJson(new LocationBean(localtion));
                                    invokeJsCallbackMethod("userLocationResponse", json, successCallbackId);
                                    invokeJsCallbackMethod("userLocationResponse", json, completeCallbackId);
                                } else {
                                    invokeJsCallbackMethod("userLocationResponse", "no found method", failCallbackId);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                invokeJsCallbackMethod("userLocationResponse", "no found method", failCallbackId);
                            }
                        });
                        return;
                    }

                    if (AppJsNativeManager.getInstance().getUserLocationInterface() != null) {
                        AppJsNativeManager.getInstance().getUserLocationInterface().onUserLocation(type, altitude, new ILocationCallback() {
                            @Override
                            public void onSucess(UserLocationBean localtion) {
                                // A null location from the registered provider produces no
                                // callback to the page at all.
                                if (localtion != null) {
                                    String json = GsonUtil.getInstance().toJson(new LocationBean(localtion));
                                    invokeJsCallbackMethod("userLocationResponse", json, successCallbackId);
                                    invokeJsCallbackMethod("userLocationResponse", json, completeCallbackId);
                                }
                            }

                            @Override
                            public void onFailed(String json) {
                                invokeJsCallbackMethod("userLocationResponse", json, failCallbackId);
                            }
                        });
                    }

                }
            });
        }
    }
}
