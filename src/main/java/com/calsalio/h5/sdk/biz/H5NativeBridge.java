/*
 * Bridges JavaScript running in an embedded WebView to native Android features. Page calls arrive
 * through the JavascriptInterface methods, which mostly hop onto the UI thread and delegate to a
 * host IH5BridgeInterface, a BLE data provider, an extended interface or utility classes. Results
 * go back through invokeJsMethod and invokeJsCallbackMethod, which lazily build one AppJsSDK bound
 * to the current activity and WebView and pass it a JS method name, a payload and usually a
 * callback id the page supplied. The activity, WebView, device bean and interfaces are shared
 * mutable fields set by the constructor or setters, so they should be in place before the page
 * starts calling in. Network-status callback ids and the last route code are also kept as fields
 * between calls.
 */
package com.calsalio.h5.sdk.biz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.http.HttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.bean.CallBackFailBean;
import com.calsalio.h5.sdk.bean.NewLocationBean;
import com.calsalio.h5.sdk.bean.SaveImageBean;
import com.calsalio.h5.sdk.callback.IGetBleDataInterface;
import com.calsalio.h5.sdk.callback.IGetBleDataInterfaceV5x;
import com.calsalio.h5.sdk.callback.IGetLocationCallback;
import com.calsalio.h5.sdk.callback.IH5BleCallBack;
import com.calsalio.h5.sdk.callback.IH5BleHistroyCallBack;
import com.calsalio.h5.sdk.callback.IH5BridgeInterface;
import com.calsalio.h5.sdk.callback.IH5BridgeInterfaceEx;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IH5UiCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.manager.AppJsNativeManager;
import com.calsalio.h5.sdk.manager.AppJsSDK;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.calsalio.h5.sdk.utils.Base64Utils;
import com.calsalio.h5.sdk.utils.CommonUtil;
import com.calsalio.h5.sdk.utils.MediaUtils;
import com.calsalio.h5.sdk.utils.UploadUtils;
import com.calsalio.log.Logc;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Methods annotated with JavascriptInterface are the ones page script can reach. The unannotated
 * public methods are called by native code to push events into the page, such as view appearance,
 * network changes, navigation bar heights or a device config request.
 */
public class H5NativeBridge {
    /**
     * Prepended to every key written or read through the default SharedPreferences fallback. For
     * example, key "theme" is stored as "h5.pref.key_theme".
     */
    public static final String PREF_KEY_PREFIX = "h5.pref.key_";
    /**
     * Combines the shared SDK tag with the runtime simple class name, so a subclass logs under its
     * own name.
     */
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + getClass().getSimpleName();
    /**
     * Used for UI-thread hops, preferences, permission-driven actions and finishing the page. Most
     * entry points do nothing at all when it is null.
     */
    protected Activity activity;
    /**
     * Supplies the device id and product flag for getDeviceInfo and updateBleHistroyData. It is
     * also the cached copy getDeviceInfo falls back to when the network request fails.
     */
    protected DeviceBean deviceBean;

    /**
     * Stored by onNetworkStatusChange and reused by sendNetworkType on every later change. A new
     * registration replaces the old pair, and both stay null until the page registers.
     */
    private String lastNetSuccessCallbackId;
    private String lastNetFailedCallbackId;
    String outPut;
    /**
     * The base BLE provider. The getBleData, setBleData and three-argument getBLERealTimeData
     * paths only work when it also implements IGetBleDataInterfaceV5x.
     */
    private IGetBleDataInterface iGetBleDataInterface;
    private IH5BridgeInterface ih5BridgeInterface;
    /**
     * Hooks for device control, startup parameters, closing with a result and device config.
     * Global-data storage does not use this field; it checks the activity instead.
     */
    private IH5BridgeInterfaceEx iH5BridgeInterfaceEx;
    protected WebView webView;
    /**
     * These values equal the literal JS method names that send and getBleData use for their
     * replies.
     */
    static final String SUCCESS_CALLBACK = "success";
    static final String ERROR_CALLBACK = "error";
    /**
     * Created on first use. It captures the activity and WebView set at that moment, so calling
     * setActivity or setWebView later does not reach an instance that already exists.
     */
    private AppJsSDK appJsSDK;
    /**
     * Last route code chosen by h5SendDataToNative. 10000 means no known route matched.
     */
    private int code = 10000;

    /**
     * Leaves every field unset. setActivity, setWebView and setIh5BridgeInterface should run
     * before the page calls anything, because the first invocation builds the AppJsSDK from
     * whatever activity and WebView are present then.
     */
    public H5NativeBridge() {

    }

    /**
     * Builds the AppJsSDK eagerly, so replies are bound to the given activity and WebView from the
     * start.
     */
    public H5NativeBridge(IH5BridgeInterface ih5BridgeInterface, Activity activity, WebView webView) {
        this();
        this.ih5BridgeInterface = ih5BridgeInterface;
        this.activity = activity;
        this.webView = webView;
        appJsSDK = new AppJsSDK(activity, webView);
    }

    public void setIh5BridgeInterface(IH5BridgeInterface ih5BridgeInterface) {
        this.ih5BridgeInterface = ih5BridgeInterface;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setGetBleeDataInterface(IGetBleDataInterface iGetBleeDataInterface) {
        this.iGetBleDataInterface = iGetBleeDataInterface;
    }

    public void setExtraInterface(IH5BridgeInterfaceEx extraInterface) {
        iH5BridgeInterfaceEx = extraInterface;
    }

    public void setDeviceBean(DeviceBean deviceBean){
        this.deviceBean = deviceBean;
    }

    /**
     * Forwards a page HTTP request to AppJsSDK, which reports the outcome to the success or error
     * callback id. The lazy creation mirrors invokeJsMethod, so proxying also works after the
     * no-argument constructor.
     */
    @JavascriptInterface
    public void proxyHttpWithHet(final String host, final String path, final String data, final String sucessCallbackId, final String errorCallbackId) {
        if (appJsSDK == null) {
            appJsSDK = new AppJsSDK(activity, webView);
        }
        if (appJsSDK != null) {
            appJsSDK.proxyHttpWithHet(host, path, data, sucessCallbackId, errorCallbackId);
        }
    }

    /**
     * Same lazy-create-then-forward pattern. The url, type and needSign strings go to AppJsSDK
     * unchanged, and AppJsSDK decides what they mean.
     */
    @JavascriptInterface
    public void relProxyHttp(final String url, final String data, final String type, final String sucessCallbackId, final String errorCallbackId, final String needSign) {
        if (appJsSDK == null) {
            appJsSDK = new AppJsSDK(activity, webView);
        }
        if (appJsSDK != null) {
            appJsSDK.relProxyHttp(url, data, type, sucessCallbackId, errorCallbackId, needSign);
        }
    }

    /**
     * Same forwarding as relProxyHttp, but without a signing flag.
     */
    @JavascriptInterface
    public void absProxyHttp(final String url, final String data, final String type, final String sucessCallbackId, final String errorCallbackId) {
        if (appJsSDK == null) {
            appJsSDK = new AppJsSDK(activity, webView);
        }
        if (appJsSDK != null) {
            appJsSDK.absProxyHttp(url, data, type, sucessCallbackId, errorCallbackId);
        }
    }

    /**
     * Sets only the title text and passes null for the color and image arguments. The host's UI
     * callbacks are empty, so the page gets no reply.
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ih5BridgeInterface != null) {

                        ih5BridgeInterface.setNavigationBarTitle(title, null, null, null, new IH5UiCallBack() {
                            @Override
                            public void onSucess(String output) {

                            }

                            @Override
                            public void onFailed(String output) {

                            }

                            @Override
                            public void onComplete(String output) {

                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Relays a page load failure to the host on the UI thread, passing the error code and message
     * through untouched.
     */
    @JavascriptInterface
    public void onLoadH5Failed(final int errCode, final String errMsg) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ih5BridgeInterface != null) {
                        ih5BridgeInterface.onLoadH5Failed(errCode, errMsg);
                    }
                }
            });
        }
    }

    /**
     * Shows a toast carrying only the text. A null tip is dropped before it reaches the host.
     */
    @JavascriptInterface
    public void tips(final String tip) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tip != null) {
                        if (ih5BridgeInterface != null) {
                            ih5BridgeInterface.showToast(tip, null, null, null, null, new IH5UiCallBack() {
                                @Override
                                public void onSucess(String output) {

                                }

                                @Override
                                public void onFailed(String output) {

                                }

                                @Override
                                public void onComplete(String output) {

                                }
                            });

                        }
                    }
                }
            });
        }
    }

    /**
     * Runs two steps in order. First it sends ready to the page with the host's mode JSON, on the
     * calling thread. Then it posts onWebViewCreate to the UI thread. The data argument is not
     * read.
     */
    @JavascriptInterface
    public void config(final String data) {
        ready(ih5BridgeInterface.getModeJson());
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ih5BridgeInterface.onWebViewCreate();
                }
            });
        }
    }

    /**
     * Passes a raw payload to the host and maps the outcome onto the page callbacks. onSucess with
     * code 0 goes to the success id, any other code goes to the fail id, and onFailed always goes
     * to the fail id. A String msg is forwarded as is; otherwise the code is sent as text. For
     * example, onSucess(0, null) yields "0" on the success id, and onFailed(-1, someObject) yields
     * "-1" on the fail id.
     */
    @JavascriptInterface
    public void send(final String data, final String successCallbackId, final String failCallbackId) {
        Logc.d(TAG,  data);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ih5BridgeInterface != null) {
                        ih5BridgeInterface.send(data, new IMethodCallBack() {
                            @Override
                            public void onSucess(int code, Object msg) {
                                if (code == 0) {
                                    if (msg != null && msg instanceof String) {
                                        invokeJsCallbackMethod("success", (String) msg, successCallbackId);
                                    } else {
                                        invokeJsCallbackMethod("success", String.valueOf(code), successCallbackId);
                                    }
                                } else {
                                    if (msg != null && msg instanceof String) {
                                        invokeJsCallbackMethod("error", (String) msg, failCallbackId);
                                    } else {
                                        invokeJsCallbackMethod("error", String.valueOf(code), failCallbackId);
                                    }
                                }
                            }

                            @Override
                            public void onFailed(int code, Object msg) {
                                if (msg != null && msg instanceof String) {
                                    invokeJsCallbackMethod("error", (String) msg, failCallbackId);
                                } else {
                                    invokeJsCallbackMethod("error", String.valueOf(code), failCallbackId);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Lets native code invoke any page function by name with one argument and no callback id.
     */
    public void setExtensionMethods(String methodName, String args) {
        invokeJsMethod(methodName, args);
    }

    /**
     * 页面加载成功之后执行
     *
     * @param data device Mode
     */

    public void ready(final String data) {
        // Sent as a plain method call, so the mode JSON reaches the page-side ready method without
        // any callback id.
        invokeJsMethod("ready", data);
    }

    /**
     * Asks the page to redraw with new data, through a plain method call.
     */
    public void repaint(final String data) {
        invokeJsMethod("repaint", data);
    }

    /**
     * 调用JS的API callback方法
     */

    public synchronized void sendDataCallBackToH5(String methodNameType, String sendData, String statusId) {
        // Synchronized on this bridge, like the invoke helpers it calls. Replies arriving on BLE,
        // network and UI threads therefore go to AppJsSDK one at a time.
        invokeJsCallbackMethod(methodNameType, sendData, statusId);
    }

    /**
     * 调用JS的API 普通方法
     */
    public void sendDataToH5(String methodNameType, String sendData) {
        // No callback id is attached, so the page receives this as an event rather than as the
        // answer to a request.
        invokeJsMethod(methodNameType, sendData);
    }

    /**
     * Escapes a string one character at a time so it can be embedded in a quoted literal. With
     * isJsjson true, double quotes stay as they are and single quotes are escaped, which suits a
     * single-quoted JavaScript string. With false it is the other way round. Backslash, slash and
     * the b, f, n, r, t control characters are escaped in both modes. For example, a"b'c/ becomes
     * a"b\'c\/ with true and a\"b'c\/ with false. s must be non-null because its length is read at
     * once.
     */
    public static String stringToJson(String s, boolean isJsjson) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\"':
                    if (!isJsjson) sb.append("\\\"");
                    else sb.append("\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\'':
                    if (isJsjson) sb.append("\\'");
                    else sb.append("\'");
                    break;
                // Every other character, including other control characters and non-ASCII text, is
                // copied unchanged.
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Both invoke helpers synchronize on this bridge, so AppJsSDK is created only once even when
     * callbacks arrive on several threads. agrs may be null, as in viewAppear.
     */
    private synchronized void invokeJsMethod(final String methodName, final Object agrs) {
        if (appJsSDK == null) {
            appJsSDK = new AppJsSDK(activity, webView);
        }
        if (appJsSDK != null) {
            appJsSDK.invoke(methodName, agrs);
        }
    }


    /**
     * Sends a JS method name, a payload and a third value that is normally a callback id. The
     * payload may be a String, a Boolean (from h5SaveGlobalData) or null, and it reaches AppJsSDK
     * unconverted. Being final, subclasses keep this routing.
     */
    final synchronized void invokeJsCallbackMethod(final String methodName, final Object agrs1, final Object args2) {
        if (appJsSDK == null) {
            appJsSDK = new AppJsSDK(activity, webView);
        }
        if (appJsSDK != null) {
            appJsSDK.invoke(methodName, agrs1, args2);
        }
    }

    /***********************************************************************************************
     * getNetworkType
     **********************************************************************************************/
    @JavascriptInterface
    public void onNetworkStatusChange(String sucessCallbackId, final String failCallbackId) {
        // Only stores the ids. Nothing is sent until native code calls sendNetworkType.
        lastNetSuccessCallbackId = sucessCallbackId;
        lastNetFailedCallbackId = failCallbackId;
    }

    // 以 h5.pref.key_ 开头作为 sharedPreference 存储会保存H5存的值
    @JavascriptInterface
    public boolean h5SaveGlobalData(String key, String data) {
        // Delegates storage entirely when the activity itself implements IH5BridgeInterfaceEx. In
        // that case the preference fallback below is skipped and the interface decides the
        // returned boolean.
        if (activity instanceof IH5BridgeInterfaceEx) {
            return (((IH5BridgeInterfaceEx) activity).h5SaveGlobalData(key, data));
        }

        if (activity != null) {
            // apply() writes asynchronously, so the true returned next means the edit was queued,
            // not that it reached disk.
            PreferenceManager
                    .getDefaultSharedPreferences(activity)
                    .edit()
                    .putString(PREF_KEY_PREFIX + key, data)
                    .apply();
            return true;
        }
        // Returns false only when there is no activity to take preferences from.
        return false;
    }

    /**
     * The boolean result is itself the payload: true goes to the success id, false to the error
     * id. The same value is also returned to the script synchronously.
     */
    @JavascriptInterface
    public boolean h5SaveGlobalData(String key, String data, final String sucessCallbackId, final String errorCallbackId) {
        boolean bResult = h5SaveGlobalData(key, data);
        if (bResult) {
            invokeJsCallbackMethod("h5SaveGlobalDataResponse", true, sucessCallbackId);
        } else {
            invokeJsCallbackMethod("h5SaveGlobalDataResponse", false, errorCallbackId);
        }
        return bResult;
    }

    @JavascriptInterface
    public String h5GetGlobalData(String key, String defaultVal) {
        // Uses the same delegation rule as the save path, so reads and writes hit the same store
        // as long as the activity does not change.
        if (activity instanceof IH5BridgeInterfaceEx) {
            return (((IH5BridgeInterfaceEx) activity).h5GetGlobalData(key, defaultVal));
        }
        if (activity != null) {
            return PreferenceManager
                    .getDefaultSharedPreferences(activity)
                    .getString(PREF_KEY_PREFIX + key, defaultVal);
        } else {
            // With no activity there is no store, so the caller's default comes back unchanged.
            return defaultVal;
        }
    }

    /**
     * Always answers through the success id, even when the value is only the default. The error id
     * is never used.
     */
    @JavascriptInterface
    public String h5GetGlobalData(String key, String defaultVal, final String sucessCallbackId, final String errorCallbackId) {
        String result = h5GetGlobalData(key, defaultVal);
        invokeJsCallbackMethod("h5GetGlobalDataResponse", result, sucessCallbackId);
        return result;
    }

    /**
     * Maps the route to a code by substring checks made in order, and the first match wins. For
     * example, "a/common/title" gives 10001, a route containing both common/right and common/left
     * gives 10002, and an unmatched route gives 10000. An empty or null route does nothing and
     * fires no callback.
     */
    @JavascriptInterface
    public void h5SendDataToNative(final String routeUrl, final String data, final String sucessCallbackId, final String failedCallbackId) {
        if (!TextUtils.isEmpty(routeUrl)) {
            code = 10000;
            if (routeUrl.contains("common/title")) {
                code = 10001;
            } else if (routeUrl.contains("common/right")) {
                code = 10002;
            } else if (routeUrl.contains("common/left")) {
                code = 10003;
            } else if (routeUrl.contains("common/dialog")) {
                code = 10004;
            }
            // Snapshots the code into a local so the posted runnable sends the value chosen for
            // this call, even if a later call overwrites the field before the runnable runs.
            final int routeCode = code;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ih5BridgeInterface != null) {
                            // The host's answer returns under the name nativeResponse. Which id
                            // receives it depends only on whether the host calls onSucess or
                            // onFailed.
                            ih5BridgeInterface.h5SendDataToNative(routeCode, routeUrl, data, new IH5CallBack() {
                                @Override
                                public void onSucess(String output) {
                                    invokeJsCallbackMethod("nativeResponse", output, sucessCallbackId);
                                }

                                @Override
                                public void onFailed(String output) {
                                    invokeJsCallbackMethod("nativeResponse", output, failedCallbackId);
                                }
                            });
                        }
                    }
                });
            }
        }
    }


    /**
     * Sets the WebView text zoom in percent. A negative scale uses the system font scale times
     * 100, truncated; for example, 1.5 becomes 150. Values from 80 to 150 inclusive are applied as
     * given. Values from 0 to 79, or above 150, are only logged and leave the zoom unchanged.
     */
    @JavascriptInterface
    public void setFontScale(int scale) {
        if (webView != null && webView.getSettings() != null) {
            // Negative scale uses system scale
            if (scale < 0) {
                int systemFontScale = (int) (webView.getContext().getResources().getConfiguration().fontScale * 100);
                webView.getSettings().setTextZoom(systemFontScale);
                Logc.d("Font scale set to " + systemFontScale);
            } else if(scale > 150 || scale < 80) {
                Logc.e("Illegal scale:" + scale + ", should be in range [80, 150], or negative to use system scale");
            } else {
                webView.getSettings().setTextZoom(scale);
                Logc.d("Font scale set to " + scale);
            }
        }
    }

    /**
     * Read-only counterpart of h5SendDataToNative. The route code is always 0, no payload is sent,
     * and the answer comes back as nativeResponse.
     */
    @JavascriptInterface
    public void h5GetDataFromNative(final String routeUrl, final String sucessCallbackId, final String failedCallbackId) {
        if (!TextUtils.isEmpty(routeUrl)) {
            Logc.d(TAG, routeUrl + sucessCallbackId);
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ih5BridgeInterface != null) {
                            ih5BridgeInterface.h5GetDataFromNative(0, routeUrl, new IH5CallBack() {
                                @Override
                                public void onSucess(String output) {
                                    invokeJsCallbackMethod("nativeResponse", output, sucessCallbackId);
                                }

                                @Override
                                public void onFailed(String output) {
                                    invokeJsCallbackMethod("nativeResponse", output, failedCallbackId);
                                }
                            });
                        }
                    }
                });
            }

        }

    }


    /**
     * The id only gates the reply. The fixed version text goes out through a plain method call,
     * not to the given id, and an empty id sends nothing.
     */
    @JavascriptInterface
    public void getAPPJSBridgeVersion(final String sucessCallbackId) {
        if (!TextUtils.isEmpty(sucessCallbackId)) {
            String content = "2.0.0";
            sendDataToH5("sendAPPJSBridegeVersion", content);
        }
    }


    /**
     * Sends language and country joined by an underscore, for example en_US; a locale with no
     * country gives "en_". From API 24 the first entry of the default LocaleList is used, and
     * earlier versions use Locale.getDefault().
     */
    @JavascriptInterface
    public void getAPPLanguage() {
        if (activity != null) {
            Locale locale;
            if (Build.VERSION.SDK_INT >= 24) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            String appLanguage = locale.getLanguage() + "_" + locale.getCountry();
            sendDataToH5("sendAPPLanguage", appLanguage);
        }
    }

    /**
     * An empty title is skipped inside the UI runnable. The style arguments go to the host
     * unchanged, and the three callback ids are not passed on.
     */
    @JavascriptInterface
    public void showToast(final String title, final String icon, final String image, final String duration, final String mask, String sucessCallbackId, String failCallbackId, String completeCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(title) && ih5BridgeInterface != null) {
                        ih5BridgeInterface.showToast(title, icon, image, duration, mask, new IH5UiCallBack() {
                            @Override
                            public void onSucess(String output) {

                            }

                            @Override
                            public void onFailed(String output) {

                            }

                            @Override
                            public void onComplete(String output) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Forwarded on the UI thread so the host can touch its views. It does nothing without an
     * activity or a host.
     */
    @JavascriptInterface
    public void hideToast() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ih5BridgeInterface != null) {
                        ih5BridgeInterface.hideToast();
                    }
                }
            });
        }
    }


    /**
     * Only the success outcome reaches the page, as showAlertViewResponse on the success id. The
     * host's failure and completion callbacks produce no page callback.
     */
    @JavascriptInterface
    public void showAlertView(final String title, final String content, final String showCancel, final String cancelText, final String cancelColor, final String confirmText, final String confirmColor, final String successCallbackId, final String failCallbackId, final String completeCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ih5BridgeInterface != null) {
                        ih5BridgeInterface.showAlertView(title, content, showCancel, cancelText, cancelColor, confirmText, confirmColor, new IH5UiCallBack() {
                            @Override
                            public void onSucess(String output) {
                                sendDataCallBackToH5("showAlertViewResponse", output, successCallbackId);
                            }

                            @Override
                            public void onFailed(String output) {

                            }

                            @Override
                            public void onComplete(String output) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Native entry for network changes. It recomputes the status and delivers it to the ids stored
     * by onNetworkStatusChange; if the page never registered, those ids are null and null is
     * passed on.
     */
    public void sendNetworkType() {
        String content = getNetworkType();
        if (!TextUtils.isEmpty(content)) {
            sendDataCallBackToH5("onNetworkStatusChangeResponse", content, lastNetSuccessCallbackId);
        } else {
            sendDataCallBackToH5("onNetworkStatusChangeResponse", null, lastNetFailedCallbackId);
        }
    }


    /**
     * One-shot query that answers to the ids given with this call instead of the stored pair.
     */
    @JavascriptInterface
    public void getNetworkType(final String successCallbackId, final String failCallbackId) {
        String content = getNetworkType();
        if (!TextUtils.isEmpty(content)) {
            sendDataCallBackToH5("getNetworkTypeResponse", content, successCallbackId);
        } else {
            sendDataCallBackToH5("getNetworkTypeResponse", null, failCallbackId);
        }
    }

    /**
     * Builds {"data":{"isConnected":"1","networkType":"wifi"}} when the net type text contains
     * WIFI, and "mobile" for any other non-empty type. When no type is reported it builds
     * {"data":{"isConnected":"0"}}. All values are strings. A JSONException is only logged, and
     * whatever was built up to that point is returned.
     */
    public String getNetworkType() {
        JSONObject data = new JSONObject();
        JSONObject output = new JSONObject();
        String netType = SystemInfoUtils.getNetType(activity);
        try {
            if (!TextUtils.isEmpty(netType)) {
                data.put("isConnected", "1");
                if (netType.contains("WIFI")) {
                    data.put("networkType", "wifi");
                } else {
                    data.put("networkType", "mobile");
                }

            } else {
                data.put("isConnected", "0");
            }
            output.put("data", data);

        } catch (JSONException e) {
            Logc.e(TAG, e.toString());
        }
        return output.toString();
    }

    /***********************************************************************************************
     * BLE Operation APIs
     **********************************************************************************************/
    @JavascriptInterface
    public void getBLERealTimeData(final String successCallbackId, final String failCallbackId) {
        // Older BLE read through the base provider. Both outcomes share one response name, so the
        // page tells them apart by callback id. Nothing is sent when no provider is set.
        Logc.e(TAG + "getBLERealTimeData", "test");
        if (iGetBleDataInterface != null) {
            iGetBleDataInterface.getBLERealTimeData(new IH5BleCallBack() {
                @Override
                public void onSucess(String output) {
                    Logc.e(TAG + "getBLERealTimeData", output);
                    sendDataCallBackToH5("getBLERealTimeDataResponse", output, successCallbackId);
                }

                @Override
                public void onFailed(String output) {
                    Logc.e(TAG + "getBLERealTimeData", output);
                    sendDataCallBackToH5("getBLERealTimeDataResponse", output, failCallbackId);
                }
            });
        }
    }

    /**
     * Reuses the older response name but reads through the V5x getBleData with the options string.
     * If the provider is not V5x, the call ends without any reply.
     */
    @JavascriptInterface
    public void getBLERealTimeData(final String successCallbackId, final String failCallbackId, final String options) {
        Logc.d("getBleData from H5 " + options + ", " + successCallbackId + ", " + failCallbackId);
        if (iGetBleDataInterface instanceof IGetBleDataInterfaceV5x) {
            ((IGetBleDataInterfaceV5x) iGetBleDataInterface).getBleData(options, new IH5BleCallBack() {
                @Override
                public void onSucess(String output) {
                    Logc.e(TAG + "getBleData", output + ", " + successCallbackId + ", " + failCallbackId);
                    invokeJsCallbackMethod("getBLERealTimeDataResponse", output, successCallbackId);
                }

                @Override
                public void onFailed(String output) {
                    Logc.e(TAG + "getBleData", output);
                    invokeJsCallbackMethod("getBLERealTimeDataResponse", output, failCallbackId);
                }
            });
        }
    }

    // v5.x interface for bluetooth data exchange
    @JavascriptInterface
    public void getBleData(final String data, final String successCallbackId, final String failCallbackId) {
        // V5x read that answers with the generic success and error method names instead of a named
        // response. As with the overload above, a non-V5x provider means no reply.
        Logc.d("getBleData from H5 " + data + ", " + successCallbackId + ", " + failCallbackId);
        if (iGetBleDataInterface instanceof IGetBleDataInterfaceV5x) {
            ((IGetBleDataInterfaceV5x) iGetBleDataInterface).getBleData(data, new IH5BleCallBack() {
                @Override
                public void onSucess(String output) {
                    Logc.e(TAG + "getBleData", output);
                    invokeJsCallbackMethod("success", output, successCallbackId);
                }

                @Override
                public void onFailed(String output) {
                    Logc.e(TAG + "getBleData", output);
                    invokeJsCallbackMethod("error", output, failCallbackId);
                }
            });
        }
    }

    /**
     * Writes through the V5x provider. Unlike the read paths, a missing or non-V5x provider is
     * logged as an error, but the page still gets no callback.
     */
    @JavascriptInterface
    public void setBleData(final String data, final String successCallbackId, final String failCallbackId)
    {
        Logc.d("setBleData from H5 " + data + ", " + successCallbackId + ", " + failCallbackId);
        if (iGetBleDataInterface instanceof IGetBleDataInterfaceV5x) {
            ((IGetBleDataInterfaceV5x) iGetBleDataInterface).setBleData(data, new IH5BleCallBack() {
                @Override
                public void onSucess(String output) {
                    Logc.e(TAG + "setBleData", output);
                    invokeJsCallbackMethod("success", output, successCallbackId);
                }

                @Override
                public void onFailed(String output) {
                    Logc.e(TAG + "setBleData", output);
                    invokeJsCallbackMethod("error", output, failCallbackId);
                }
            });
        } else {
            Logc.e("ERROR! Interface of IGetBleDataInterfaceV5x is expected, while getting " + iGetBleDataInterface);
        }
    }

    /**
     * Forwards device control to the extended interface. The callback ids are not passed on, so
     * the page gets no reply from this call.
     */
    @JavascriptInterface
    public void startDeviceControl(final String deviceId, int streamId, final String options, final String successCallbackId, final String failedCallbackId) {
        if (null != iH5BridgeInterfaceEx)
            iH5BridgeInterfaceEx.startDeviceControl(deviceId, streamId, options);

    }


    /**
     * Synchronous form: the page receives the value as the return of its call. It is null when no
     * extended interface is set.
     */
    @JavascriptInterface
    public String getPageStartupParam() {
        return null == iH5BridgeInterfaceEx ? null : iH5BridgeInterfaceEx.getPageStartupParam();
    }

    /**
     * Returns the value and also sends it to the success id, even when it is null. The fail id is
     * not used.
     */
    @JavascriptInterface
    public String getPageStartupParam(final String successCallbackId, final String failCallbackId) {
        final String output = null == iH5BridgeInterfaceEx ? null : iH5BridgeInterfaceEx.getPageStartupParam();
        invokeJsCallbackMethod("getPageStartupParamResponse", output, successCallbackId);
        return output;
    }


    /**
     * Hands the data to setParamAndClosePage on the extended interface. Without one, nothing
     * happens.
     */
    @JavascriptInterface
    public void setParamAndClose(final String data) {
        if (null != iH5BridgeInterfaceEx)
            iH5BridgeInterfaceEx.setParamAndClosePage(data);
    }


    /**
     * Escapes the id with stringToJson in JS mode so a quote inside it cannot end the
     * single-quoted literal; for example, ab'c becomes setDeviceConfig('ab\'c');. The script
     * result arrives asynchronously and is passed with the original, unescaped id. A null id is
     * concatenated as the text null. Requires webView to be set.
     */
    public void getDeviceConfig(final String deviceId) {

        // 调用H5的setDeviceConfig，结果连同deviceId交给receiveDeviceConfig
        String safeDeviceId = deviceId == null ? null : stringToJson(deviceId, true);
        webView.evaluateJavascript("setDeviceConfig('" + safeDeviceId + "');", resultString -> {

            if (null != iH5BridgeInterfaceEx)
                iH5BridgeInterfaceEx.receiveDeviceConfig(deviceId, resultString);
        });
    }

    /**
     * 获取蓝牙历史数据
     *
     * @param successCallbackId 成功返回回调
     * @param failCallbackId    失败返回回调
     */
    @JavascriptInterface
    public void getBLEHistoryData(final String successCallbackId, final String failCallbackId,
                                  final String progressCallbackId) {
        // The success callback sends a null payload; the history bytes themselves are not
        // forwarded here. Each progress tick is wrapped through HistoryBean and ProgressData as
        // {"data":{"progress":42}} and sent to the progress id under the same response name.
        if (iGetBleDataInterface != null) {
            iGetBleDataInterface.getBLEHistoryData(new IH5BleHistroyCallBack() {
                @Override
                public void onSucess(byte[] data) {
                    sendDataCallBackToH5("getBLEHistoryDataResponse", null, successCallbackId);
                }

                @Override
                public void onFailed(String output) {
                    sendDataCallBackToH5("getBLEHistoryDataResponse", output, failCallbackId);
                }

                @Override
                public void onProgess(int progess) {
                    HistoryBean bean = new HistoryBean();
                    ProgressData progressData = new ProgressData();
                    progressData.setProgress(progess);
                    bean.setData(progressData);
                    sendDataCallBackToH5("getBLEHistoryDataResponse", GsonUtil.getInstance().toJson(bean), progressCallbackId);
                }
            });
        }
    }


    /**
     * 获取蓝牙时间
     *
     * @param successCallbackId 成功返回回调
     * @param failCallbackId    失败返回回调
     */
    @JavascriptInterface
    public void getBLETimeData(final String successCallbackId, final String failCallbackId) {
        // Reads the device clock through the BLE provider. Both outcomes use one response name and
        // differ only by callback id.
        if (iGetBleDataInterface != null) {
            iGetBleDataInterface.getBLETimeData(new IH5BleCallBack() {
                @Override
                public void onSucess(String output) {
                    sendDataCallBackToH5("getBLETimeDataResponse", output, successCallbackId);
                }

                @Override
                public void onFailed(String output) {
                    sendDataCallBackToH5("getBLETimeDataResponse", output, failCallbackId);
                }
            });
        }
    }

    /**
     * 设置蓝牙时间
     *
     * @param successCallbackId 成功返回回调
     * @param failCallbackId    失败返回回调
     */
    @JavascriptInterface
    public void setBLETimeData(final String successCallbackId, final String failCallbackId) {
        // Asks the provider to write the device clock. No time value from the page is involved,
        // and the reply again differs only by callback id.
        if (iGetBleDataInterface != null) {
            iGetBleDataInterface.setBLETimeData(new IH5BleCallBack() {
                @Override
                public void onSucess(String output) {
                    sendDataCallBackToH5("setBLETimeDataResponse", output, successCallbackId);
                }

                @Override
                public void onFailed(String output) {
                    sendDataCallBackToH5("setBLETimeDataResponse", output, failCallbackId);
                }
            });
        }
    }


    /**
     * Subscribes to the app-wide ble_available event key. Each event value is turned into text
     * with String.valueOf and sent to both the success and complete ids; the fail id is unused.
     * The subscription lasts until unregisterBleStateChange runs.
     */
    @JavascriptInterface
    public void onBluetoothAdapterStateChange(final String successCallbackId, final String failCallbackId, final String completeCallbackId) {
        RxManage.getInstance().register("ble_available", new Action1<Object>() {
            @Override
            public void call(Object integer) {
                sendDataCallBackToH5("onBluetoothAdapterStateChangeResponse", String.valueOf(integer), successCallbackId);
                sendDataCallBackToH5("onBluetoothAdapterStateChangeResponse", String.valueOf(integer), completeCallbackId);
            }
        });
    }

    /**
     * Ends the subscription made by onBluetoothAdapterStateChange, using the same event key.
     */
    public void unregisterBleStateChange() {
        RxManage.getInstance().unregister("ble_available");
    }


    /**
     * Answers synchronously on the calling thread with "1" or "0", sending the same value to both
     * the success and complete ids. Without an activity nothing is sent.
     */
    @JavascriptInterface
    public void getBluetoothAdapterState(final String successCallbackId, final String failCallbackId, final String completeCallbackId) {
        if (activity != null) {
            boolean bleAvailable = BleUtil.isBleEnable(activity);
            String output = bleAvailable ? "1" : "0";
            sendDataCallBackToH5("getBluetoothAdapterStateResponse", output, successCallbackId);
            sendDataCallBackToH5("getBluetoothAdapterStateResponse", output, completeCallbackId);
            Logc.i(TAG, "getBluetoothAdapterState" + bleAvailable);
        }
    }

    /**
     * Chooses the request by product flag: 1 uses DetailApi.getDeviceInfoNew, and any other value
     * uses H5HttpRequestApi.getDeviceInfo, both keyed by the stored device id. A non-null reply is
     * serialized with Gson to the success id; a null reply sends a fixed message to the fail id.
     * Requires deviceBean to be set.
     */
    @JavascriptInterface
    public void getDeviceInfo(final String successCallbackId, final String failCallbackId) {
        if(deviceBean.getProductFlag() == 1){
            DetailApi.getApi()
                    .getDeviceInfoNew(deviceBean.getDeviceId())
                    .subscribe(new Action1<DeviceBean>() {
                        @Override
                        public void call(DeviceBean deviceBean) {
                           // The parameter shadows the field, so the fresh server copy is what
                           // gets serialized here.
                           if(deviceBean != null){
                               String output = GsonUtil.getInstance().toJson(deviceBean);
                               sendDataCallBackToH5("getDeviceInfoResponse", output, successCallbackId);
                           }else {
                               String errorInfo = "no device info message";
                               sendDataCallBackToH5("getDeviceInfoResponse", errorInfo, failCallbackId);
                           }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // In this error action, deviceBean refers to the bridge's field,
                            // because only the success action declares a parameter with that name.
                            // A network error therefore still answers the success id, with the
                            // cached device.
                            String errorInfo = throwable.getMessage();
                            Logc.e("h5 from http get message", errorInfo);
                            // On failure, send the cached device info
                            String output = GsonUtil.getInstance().toJson(deviceBean);
                            sendDataCallBackToH5("getDeviceInfoResponse", output, successCallbackId);
                        }
                    });
        }
        else {
            H5HttpRequestApi.getInstance()
                    .getDeviceInfo(deviceBean.getDeviceId())
                    .subscribe(new Action1<DeviceBean>() {
                        @Override
                        public void call(DeviceBean deviceBean) {
                            if(deviceBean != null){
                                //upload the device info to H5 page
                                String output = GsonUtil.getInstance().toJson(deviceBean);
                                sendDataCallBackToH5("getDeviceInfoResponse", output, successCallbackId);
                            }else {
                                String errorInfo = "no device info message";
                                sendDataCallBackToH5("getDeviceInfoResponse", errorInfo, failCallbackId);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Same fallback as the other branch: the field's cached device goes to
                            // the success id, and only the log records the error.
                            String errorInfo = throwable.getMessage();
                            Logc.e("h5 from http get message", errorInfo);
                            // On failure, send the cached device info
                            String output = GsonUtil.getInstance().toJson(deviceBean);
                            sendDataCallBackToH5("getDeviceInfoResponse", output, successCallbackId);
                        }
                    });
        }
    }




    @JavascriptInterface
    public void getDeviceMcuUpgrade(final String successCallbackId, final String failCallbackId) {

    }



    /***********************************************************************************************
     * UI APIs
     **********************************************************************************************/

    @JavascriptInterface
    public void showShareActionSheet(final String title, final String content, final boolean images, final String url, final String sucessCallbackId, final String failCallbackId, final String completeCallbackId) {
        // The title, content, images flag and url go to the host unchanged. The host's UI
        // callbacks are empty, so none of the three ids receive a reply.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ih5BridgeInterface != null) {
                        ih5BridgeInterface.showShareActionSheet(title, content, images, url, new IH5UiCallBack() {
                            @Override
                            public void onSucess(String output) {

                            }

                            @Override
                            public void onFailed(String output) {

                            }

                            @Override
                            public void onComplete(String output) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * itemList and itemColor are passed to the host as raw strings, and the host interprets them.
     * The page ids are not used.
     */
    @JavascriptInterface
    public void showActionSheet(final String title, final String itemList, final String itemColor, final String sucessCallbackId, final String failCallbackId, final String completeCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ih5BridgeInterface != null) {
                        ih5BridgeInterface.showActionSheet(title, itemList, itemColor, new IH5UiCallBack() {
                            @Override
                            public void onSucess(String output) {

                            }

                            @Override
                            public void onFailed(String output) {

                            }

                            @Override
                            public void onComplete(String output) {

                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Passes the color style and right-button flag to the host as raw strings, on the UI thread.
     */
    @JavascriptInterface
    public void setNavigationBarButton(final String colorStyle, final String rightButtonHide, final String sucessCallbackId, final String failCallbackId, final String completeCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ih5BridgeInterface != null) {
                        ih5BridgeInterface.setNavigationBarButton(colorStyle, rightButtonHide, new IH5UiCallBack() {
                            @Override
                            public void onSucess(String output) {

                            }

                            @Override
                            public void onFailed(String output) {

                            }

                            @Override
                            public void onComplete(String output) {

                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Applies the title through the host, then adjusts the status bar for a transparent
     * background. The comparison upper-cases with Locale.US, so "transparent" and "Transparent"
     * both match.
     */
    @JavascriptInterface
    public void setNavigationBarTitle(final String title, final String frontColor, final String backgroundColor, final String image, final String sucessCallbackId, final String failCallbackId, final String completeCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ih5BridgeInterface != null) {
                        ih5BridgeInterface.setNavigationBarTitle(title, frontColor, backgroundColor, image, new IH5UiCallBack() {
                            @Override
                            public void onSucess(String output) {

                            }

                            @Override
                            public void onFailed(String output) {

                            }

                            @Override
                            public void onComplete(String output) {

                            }
                        });
                        if (backgroundColor != null && backgroundColor.toUpperCase(Locale.US).equals("TRANSPARENT")) {
                            try {
                                // Luminance runs from 0 to 1: "#FFFFFF" gives 1.0, making
                                // isLightText true, and "#000000" gives 0.0, making it false. A
                                // missing or unparsable frontColor throws and is caught below,
                                // leaving the status bar unchanged.
                                int textColor = Color.parseColor(frontColor);
                                double l = ColorUtils.calculateLuminance(textColor);
                                // Make status bar text darker for light text color
                                boolean isLightText = l > 0.5;
                                setStatusBarText(isLightText);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The item list goes to the host as a raw string; the success and fail ids are not passed on.
     */
    @JavascriptInterface
    public void setNavigationBarLeftBarButtonItems(final String itemList, final String successCallbackId, final String failCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ih5BridgeInterface != null) {
                        ih5BridgeInterface.setNavigationBarLeftBarButtonItems(itemList, new IH5UiCallBack() {
                            @Override
                            public void onSucess(String output) {

                            }

                            @Override
                            public void onFailed(String output) {

                            }

                            @Override
                            public void onComplete(String output) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Mirrors the left-button method for the right side, with the same raw string and unused ids.
     */
    @JavascriptInterface
    public void setNavigationBarRightBarButtonItems(final String itemList, final String successCallbackId, final String failCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ih5BridgeInterface != null) {
                        ih5BridgeInterface.setNavigationBarRightBarButtonItems(itemList, new IH5UiCallBack() {
                            @Override
                            public void onSucess(String output) {

                            }

                            @Override
                            public void onFailed(String output) {

                            }

                            @Override
                            public void onComplete(String output) {

                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Passes the menu items and their background color to the host as raw strings on the UI
     * thread.
     */
    @JavascriptInterface
    public void setNavigationBarMenuItem(final String itemList, final String backgroundColor, final String successCallbackId, final String failCallbackId, final String completeCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ih5BridgeInterface != null) {
                        ih5BridgeInterface.setNavigationBarMenuItem(itemList, backgroundColor, new IH5UiCallBack() {
                            @Override
                            public void onSucess(String output) {

                            }

                            @Override
                            public void onFailed(String output) {

                            }

                            @Override
                            public void onComplete(String output) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns the host's status bar height to the page synchronously, in whatever unit the host
     * reports, or 0 when no host is set.
     */
    @JavascriptInterface
    public int getStateHeight() {
        int statubarHeight = 0;
        if (ih5BridgeInterface != null) {
            statubarHeight = ih5BridgeInterface.getStateHeight();
            return statubarHeight;
        }
        return statubarHeight;
    }


    /**
     * H5加载成功后调用
     */
    @JavascriptInterface
    public void loadPageSucess() {
        // Copied to a local so the null check and the call use the same reference even if
        // setIh5BridgeInterface runs in between.
        IH5BridgeInterface ih5Activity = ih5BridgeInterface;
        if (ih5Activity != null) {
            ih5Activity.loadPageSucess();
        }
    }


    /**
     * Returns the host's title height synchronously, or 0 when no host is set.
     */
    @JavascriptInterface
    public int getTitleHeight() {
        int titleFullHeight = 0;
        if (ih5BridgeInterface != null) {
            titleFullHeight = ih5BridgeInterface.getTitleHeight();
            return titleFullHeight;
        }
        return titleFullHeight;
    }

    /**
     * From API 23 the write-storage permission is requested first, and a denial answers the fail
     * id with status "1002" without downloading. Below API 23 the download starts directly.
     */
    @JavascriptInterface
    public void saveImgLocal(final String imgurl, final String sucessCallbackId, final String failCallbackId) {

        if (Build.VERSION.SDK_INT >= 23) {
            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean grant) {

                            if (!grant) {
                                SaveImageBean bean = new SaveImageBean();
                                bean.setStatus("1002");
                                sendDataCallBackToH5("saveImgLocalResponse", GsonUtil.getInstance().toJson(bean), failCallbackId);
                            } else {
                                save(imgurl, sucessCallbackId, failCallbackId);
                            }

                        }
                    });
        } else {
            save(imgurl, sucessCallbackId, failCallbackId);
        }
    }


    /**
     * Downloads the URL with a GET, decodes it into a Bitmap and stores it through CommonUtil.
     * Status "0" goes to the success id. A body that does not decode sends a bean with no status
     * to the fail id, and a request error sends the throwable message in the bean's error field.
     */
    private void save(String imgurl, final String sucessCallbackId, final String failCallbackId) {
        HttpApi api = new HttpApi();

        api.doGetUrl(imgurl).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                InputStream is = responseBody.byteStream();
                Bitmap bitmap = null;
                SaveImageBean bean = new SaveImageBean();
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
                        CommonUtil.saveBitmap2file(bitmap, activity);
                        bean.setStatus("0");
                        sendDataCallBackToH5("saveImgLocalResponse", GsonUtil.getInstance().toJson(bean), sucessCallbackId);
                    } else {
                        sendDataCallBackToH5("saveImgLocalResponse", GsonUtil.getInstance().toJson(bean), failCallbackId);
                    }
                } else {
                    sendDataCallBackToH5("saveImgLocalResponse", GsonUtil.getInstance().toJson(bean), failCallbackId);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                SaveImageBean bean = new SaveImageBean();
                bean.setError(throwable.getMessage());
                sendDataCallBackToH5("saveImgLocalResponse", GsonUtil.getInstance().toJson(bean), failCallbackId);
            }
        });
    }

    /**
     * Uploads raw history bytes for the stored device to a versioned path; for example, version v1
     * gives /v1/device/data/upload. On success the page gets a null payload on the success id, and
     * only then is the provider's local history cleared. A failure leaves the history uncleared.
     */
    public void updateBleHistroyData(byte[] data, final String sucessCallbackId, final String failCallbackId) {
        String url = "/" + AppDelegate.getHttpVersion() + "/device/data/upload";
        String deviceId = deviceBean.getDeviceId();
        Api.getInstance().uploadDeviceFiles(url,deviceId,data)
                .subscribe(new Action1<ApiResult<String>>() {
                    @Override
                    public void call(ApiResult<String> result) {
                        Logc.d(TAG, "upload success");
                        sendDataCallBackToH5("getBLEHistoryDataResponse", null, sucessCallbackId);
                        if (null != iGetBleDataInterface) iGetBleDataInterface.clearBleHistroyDate();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logc.e(TAG, "upload failed");
                        // For ApiException the error text is the code followed directly by the
                        // message; for example, code 401 and message expired give "401expired".
                        // Other errors use String.valueOf, so a missing message becomes "null".
                        // Either way the payload is a JSON object with a single error key.
                        if(throwable instanceof ApiException) {
                            JSONObject errObject = new JSONObject();
                            try {
                                errObject.put("error", ((ApiException) throwable).getCode() + throwable.getMessage());
                            } catch (JSONException e) {
                                Logc.e(TAG, e.toString());
                            }
                            sendDataCallBackToH5("getBLEHistoryDataResponse", errObject.toString(), failCallbackId);
                        } else {
                            JSONObject errObject = new JSONObject();
                            try {
                                errObject.put("error", String.valueOf(throwable.getMessage()));
                            } catch (JSONException e) {
                                Logc.e(TAG, e.toString());
                            }
                            sendDataCallBackToH5("getBLEHistoryDataResponse", errObject.toString(), failCallbackId);
                        }
                    }
                });

    }

    /**
     * Tells the page the native view became visible, with no argument.
     */
    public void viewAppear() {
        sendDataToH5("viewAppear", null);
    }

    /**
     * Tells the page the native view is hidden, with no argument.
     */
    public void viewDisAppear() {
        sendDataToH5("viewDisAppear", null);
    }

    /**
     * Uses the callback-style call to carry two values: the navigation bar height as payload, and
     * the status bar height in the slot that normally holds a callback id. For example, (44, 24)
     * sends "44" and "24".
     */
    public void sendNavigationBarHeight(int navbarHeight, int  statusBarHeight) {
        String content =  String.valueOf(navbarHeight);
        String otherHeight = String.valueOf(statusBarHeight);
        sendDataCallBackToH5("sendNavigationBarHeight", content, otherHeight);
    }

    /**
     * Prefers WindowInsetsControllerCompat and passes the flag straight to
     * setAppearanceLightStatusBars. When no controller is returned, it posts a fallback that first
     * clears all system UI flags. For true it then sets layout fullscreen and stable; for false it
     * sets light status bar plus layout fullscreen on API 23 and above. Below 23 with false, the
     * flags stay cleared. Requires activity.
     */
    @JavascriptInterface
    public void setStatusBarText(final boolean isLightText) {
        WindowInsetsControllerCompat controller = ViewCompat
                .getWindowInsetsController(activity.getWindow().getDecorView());
        if (controller != null) {
            controller.setAppearanceLightStatusBars(isLightText);
        } else {
            Logc.e("No controller!");
            activity.runOnUiThread(() -> {
                View view = activity.getWindow().getDecorView();
                view.setSystemUiVisibility(0);
                if (isLightText) {
                    view.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        view.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        // No light status bar control on API below 23
                        Logc.e("Not supported for API " + Build.VERSION.SDK_INT);
                    }
                }
            });
        }
    }

    /**
     * The host handles the camera. Its outcome returns as nativeResponse to the success or error
     * id.
     */
    @JavascriptInterface
    public void takingPictures(final String params, final String sucessCallbackId, final String errorCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (ih5BridgeInterface != null) {
                    ih5BridgeInterface.takingPictures(params, new IH5CallBack() {
                        @Override
                        public void onSucess(String output) {
                            invokeJsCallbackMethod("nativeResponse", output, sucessCallbackId);
                        }

                        @Override
                        public void onFailed(String output) {
                            invokeJsCallbackMethod("nativeResponse", output, errorCallbackId);
                        }
                    });
                }
            });
        }
    }

    /**
     * Same flow as takingPictures, using the host's idCardPhoto with the raw params string.
     */
    @JavascriptInterface
    public void idCardPhoto(final String params, final String sucessCallbackId, final String errorCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (ih5BridgeInterface != null) {
                    ih5BridgeInterface.idCardPhoto(params, new IH5CallBack() {
                        @Override
                        public void onSucess(String output) {
                            invokeJsCallbackMethod("nativeResponse", output, sucessCallbackId);
                        }

                        @Override
                        public void onFailed(String output) {
                            invokeJsCallbackMethod("nativeResponse", output, errorCallbackId);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds a tel: URI from the number as given and starts ACTION_CALL, which places the call
     * directly. From API 23 the CALL_PHONE permission is requested first, and a denial shows a
     * toast instead.
     */
    @JavascriptInterface
    public void callPhone(final String phoneNumber) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (Build.VERSION.SDK_INT >= 23) {
                    RxPermissions.getInstance(AppDelegate.getAppContext())
                            .request(Manifest.permission.CALL_PHONE)
                            .subscribe(grant -> {
                                if (!grant) {
                                    ToastUtil.showToast(activity, "请打开相关权限！");
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                                    activity.startActivity(intent);
                                }
                            });
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * The activity is checked again inside the runnable because the field can be cleared between
     * posting and running.
     */
    @JavascriptInterface
    public void toFinish() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (activity != null) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Steps back through WebView history when possible. At the first page it finishes the activity
     * instead.
     */
    @JavascriptInterface
    public void titleBack() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            });
        }
    }

    /**
     * After clearing, canGoBack is false, so a following titleBack finishes the activity instead
     * of navigating.
     */
    @JavascriptInterface
    public void clearHistory() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (webView != null) {
                    webView.clearHistory();
                }
            });
        }
    }

    /**
     * Reads the stored login token, keyed by the login_token string resource, and replies as
     * nativeResponse. A missing or empty token is sent as an empty string, never null.
     */
    @JavascriptInterface
    public void getToken(String callbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                String tokenLocal = SharePreferencesUtil.getString(AppNetDelegate.getAppContext(), activity.getString(R.string.login_token));
                invokeJsCallbackMethod("nativeResponse", !(TextUtils.isEmpty(tokenLocal)) ? tokenLocal : "", callbackId);
            });
        }
    }

    /**
     * The host runs the picker. Unlike the camera calls, the result comes back under the other
     * native response name used by the media and file methods.
     */
    @JavascriptInterface
    public void chooseImage(final String params, final String sucessCallbackId, final String errorCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (ih5BridgeInterface != null) {
                    ih5BridgeInterface.chooseImage(params, new IH5CallBack() {
                        @Override
                        public void onSucess(String output) {
                            invokeJsCallbackMethod("hetNativeResponse", output, sucessCallbackId);
                        }

                        @Override
                        public void onFailed(String output) {
                            invokeJsCallbackMethod("hetNativeResponse", output , errorCallbackId);
                        }
                    });
                }
            });
        }
    }

    /**
     * Same flow as chooseImage, for video, using the same response name.
     */
    @JavascriptInterface
    public void chooseVideo(final String params, final String sucessCallbackId, final String errorCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (ih5BridgeInterface != null) {
                    ih5BridgeInterface.chooseVideo(params, new IH5CallBack() {
                        @Override
                        public void onSucess(String output) {
                            invokeJsCallbackMethod("hetNativeResponse", output, sucessCallbackId);
                        }

                        @Override
                        public void onFailed(String output) {
                            invokeJsCallbackMethod("hetNativeResponse", output, errorCallbackId);
                        }
                    });
                }
            });
        }
    }

    /**
     * Same flow as chooseImage, for files, using the same response name.
     */
    @JavascriptInterface
    public void chooseFile(final String params, final String sucessCallbackId, final String errorCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (ih5BridgeInterface != null) {
                    ih5BridgeInterface.chooseFile(params, new IH5CallBack() {
                        @Override
                        public void onSucess(String output) {
                            invokeJsCallbackMethod("hetNativeResponse", output, sucessCallbackId);
                        }

                        @Override
                        public void onFailed(String output) {
                            invokeJsCallbackMethod("hetNativeResponse", output, errorCallbackId);
                        }
                    });
                }
            });
        }
    }

    /**
     * Needs no host: UploadUtils uploads using the activity and the raw params string, and replies
     * as nativeResponse.
     */
    @JavascriptInterface
    public void uploadFile(final String params, final String sucessCallbackId, final String errorCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                UploadUtils.uploadFile(activity, params, new IH5CallBack() {
                    @Override
                    public void onSucess(String output) {
                        invokeJsCallbackMethod("nativeResponse", output, sucessCallbackId);
                    }

                    @Override
                    public void onFailed(String output) {
                        invokeJsCallbackMethod("nativeResponse", output, errorCallbackId);
                    }
                });
            });
        }
    }

    /**
     * Also handled by UploadUtils without a host, but it replies under the same response name as
     * the picker methods.
     */
    @JavascriptInterface
    public void compressImage(final String params, final String sucessCallbackId, final String errorCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                UploadUtils.compressImage(activity, params, new IH5CallBack() {
                    @Override
                    public void onSucess(String output) {
                        invokeJsCallbackMethod("hetNativeResponse", output, sucessCallbackId);
                    }

                    @Override
                    public void onFailed(String output) {
                        invokeJsCallbackMethod("hetNativeResponse", output, errorCallbackId);
                    }
                });
            });
        }
    }

    /**
     * Decodes the base64 text, saves the bitmap to the album, asks the media scanner to index it,
     * then replies {"path": ...}. A null path, or any exception from decoding through JSON
     * building, answers the error id with a CallBackFailBean coded -2.
     */
    @JavascriptInterface
    public void saveBase64ToPhotosAlbum(final String base64, final String successCallbackId, final String errorCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                try {
                    Bitmap bitmap = Base64Utils.base64ToPicture(base64);
                    String imagePath = Base64Utils.savePictureToAlbum(activity, bitmap);
                    MediaUtils.scanFile(activity, imagePath);
                    if (imagePath != null) {
                        JSONObject path = new JSONObject();
                        path.put("path", imagePath);
                        invokeJsCallbackMethod("hetNativeResponse", path.toString(), successCallbackId);
                    } else {
                        CallBackFailBean callBackFailBean = new CallBackFailBean(-2,"保存失败");
                        invokeJsCallbackMethod("hetNativeResponse", GsonUtil.getInstance().toJson(callBackFailBean), errorCallbackId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CallBackFailBean callBackFailBean = new CallBackFailBean(-2,"保存失败");
                    invokeJsCallbackMethod("hetNativeResponse", GsonUtil.getInstance().toJson(callBackFailBean), errorCallbackId);
                }
            });
        }
    }

    /**
     * The location provider is looked up on the AppJsNativeManager singleton at each call, so it
     * can be registered after the bridge was built. With no provider, "no found method" goes to
     * the error id. A success carrying null data sends nothing.
     */
    @JavascriptInterface
    public void getLocation(final String type, final String successCallbackId, final String errorCallbackId) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (AppJsNativeManager.getInstance().getGetLocationInterface() != null) {
                    AppJsNativeManager.getInstance().getGetLocationInterface().getLocation(type, new IGetLocationCallback(){
                        @Override
                        public void onSuccess(NewLocationBean data) {
                            if(data != null){
                                String output = GsonUtil.getInstance().toJson(data);
                                invokeJsCallbackMethod("userLocationResponse",output, successCallbackId);
                            }
                        }

                        @Override
                        public void onFailed(String output) {
                            invokeJsCallbackMethod("userLocationResponse", output, errorCallbackId);
                        }
                    });
                } else {
                    invokeJsCallbackMethod("userLocationResponse",  "no found method", errorCallbackId);
                }
            });
        }
    }

    /**
     * Same lookup pattern as getLocation, using the account-info provider and the raw params. A
     * null success output sends nothing, and a missing provider gets "no found method" on the
     * error id.
     */
    @JavascriptInterface
    public void getAccountInfo(final String params, final String successCallbackId, final String errorCallbackId) {
          if (activity != null) {
            activity.runOnUiThread(() -> {
                if (AppJsNativeManager.getInstance().getGetAccountInfoInterface() != null) {
                    AppJsNativeManager.getInstance().getGetAccountInfoInterface().getAccountInfo(params, new IH5CallBack() {
                        @Override
                        public void onSucess(String output) {
                            if (output != null) {
                                invokeJsCallbackMethod("hetNativeResponse", output, successCallbackId);
                            }
                        }

                        @Override
                        public void onFailed(String params1) {
                            invokeJsCallbackMethod("hetNativeResponse", params1, errorCallbackId);
                        }
                    });
                } else {
                    invokeJsCallbackMethod("hetNativeResponse",  "no found method", errorCallbackId);
                }
            });
        }
    }

    /**
     * Gson shape for a single progress value; the field name becomes the JSON key progress.
     */
    class ProgressData {
        int progress;

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * Wraps the progress under a data key, so history progress arrives as {"data":{"progress":n}},
     * the same outer shape getNetworkType uses.
     */
    class HistoryBean {
        ProgressData data;

        public ProgressData getData() {
            return data;
        }

        public void setData(ProgressData data) {
            this.data = data;
        }
    }

}
