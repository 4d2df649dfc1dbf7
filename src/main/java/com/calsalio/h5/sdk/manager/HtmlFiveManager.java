/*
 * Configures a caller-supplied WebView to host an H5 app and pushes native data into it through an
 * AppJavaScriptsBridge exposed to page scripts as "bindJavaScript". The constructor checks its
 * arguments and then runs initWebView at once, so the bridge exists before any load or update
 * call. Update methods wrap the payload in a DataBean, serialize it the same way H5BridgeManager
 * does, and hand the JSON to the bridge's repaint. Caching is turned on only when
 * WebviewCacheManager's global flag is set at setup time.
 */
package com.calsalio.h5.sdk.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsalio.h5.sdk.bean.DataBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.biz.WebviewCacheManager;
import com.calsalio.h5.sdk.callback.IAppJavaScriptsInterface;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.log.Logc;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlFiveManager {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + HtmlFiveManager.class.getSimpleName();
    private Activity activity;
    private Gson gson;
    private WebView mWebView;
    private WebSettings webSetting;

    /**
     * Created in initWebView; every later call that reaches the page goes through this object.
     */
    protected AppJavaScriptsBridge appJavaScriptsBridge;

    private IAppJavaScriptsInterface appJavaScriptsInterface;

    /**
     * All three arguments are required, and each one throws IllegalArgumentException when null.
     */
    public HtmlFiveManager(Activity activity, WebView wv, IAppJavaScriptsInterface appJavaScriptsInterface) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null...");
        }
        this.activity = activity;
        if (wv == null) {
            throw new IllegalArgumentException("webview instance is null...");
        }
        this.mWebView = wv;
        if (appJavaScriptsInterface == null) {
            throw new IllegalArgumentException("appJavaScriptsInterface is null...");
        }
        this.appJavaScriptsInterface = appJavaScriptsInterface;
        initWebView();
    }

    private void initWebView() {
        webSetting = mWebView.getSettings();
        // Only the chrome client is installed here, and its onCloseWindow only logs.
        mWebView.setWebChromeClient(webChromeClient);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setSavePassword(false);
        appJavaScriptsBridge = new AppJavaScriptsBridge(appJavaScriptsInterface, activity, mWebView);
        // Page scripts reach the bridge under this name. The three removals take those names off
        // the set of objects that scripts can call.
        mWebView.addJavascriptInterface(appJavaScriptsBridge, "bindJavaScript");
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        // Returning true consumes every long press, so the view's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webSetting.setUseWideViewPort(true);// 将图片调整到适合webview的大小
        webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // Runs last and reads the global cache flag at this moment, so changing the flag later
        // does not touch this view.
        setCache(webSetting);
    }

    private void setCache(WebSettings webSetting){
        // When the flag is false nothing is set and the WebSettings defaults stay in place.
        if (WebviewCacheManager.getInstance().getCache()){
            //缓存模式如下：
            //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
            //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
            //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
            //LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT); // 读取缓存或者网络
            //使用localStorage则必须打开该开关
            webSetting.setDomStorageEnabled(true);
            //开启数据库缓存
            webSetting.setDatabaseEnabled(true);
            //这个属性设置缓存的存储路径，已弃用
            String cacheDirPath = H5FileUtils.getWebviewCachefolderPath(activity);
            // The path comes from H5FileUtils for this activity.
            webSetting.setAppCachePath(cacheDirPath);
            //开启Application Caches功能：如果 H5 页面已经支持了H5 Application Cache规范，则开启Application Caches功能后可以缓存页面
            webSetting.setAppCacheEnabled(true);
            //允许访问文件
            webSetting.setAllowFileAccess(true);
        }
    }
    /**
     * 设置方法
     *
     * @param methodName
     * @param args
     */
    public void setExtensionMethods(String methodName, String args) {
        // Null or empty text in either argument throws.
        if (TextUtils.isEmpty(methodName) || TextUtils.isEmpty(args)) {
            throw new IllegalArgumentException("args is null");
        }
        if (appJavaScriptsBridge == null) {
            throw new IllegalArgumentException("please call repaint after init webview...");
        }
        appJavaScriptsBridge.setExtensionMethods(methodName, args);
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
        if (appJavaScriptsBridge == null) {
            throw new IllegalArgumentException("please call repaint after init webview...");
        }
        appJavaScriptsBridge.setTitle(title);
    }

    /**
     * load html app
     *
     * @param path
     */
    public synchronized void loadUrl(String path) {
        // Unlike H5BridgeManager.loadUrl, there is no clean-view option; the path is logged and
        // then loaded directly.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path is null");
        }
        if (mWebView != null) {
            Logc.d(TAG, "webview load it=" + path);
            mWebView.loadUrl(path);
        }
    }


    /**
     * 运动数据是统一变动的需要重新绘制 js数据
     *
     * @param run
     * @param <T>
     */
    public synchronized <T> void updateRunData(T run) {
        // Throws on null, while H5BridgeManager.updateRunData ignores it.
        if (run == null) {
            throw new IllegalArgumentException("run is null");
        }
        DataBean<T> runData = new DataBean<>();
        runData.setData(run);
        runData.setType(1);
        repaint(runData);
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
        repaint(configData);
    }

    /**
     * 错误数据是统一变动的需要重新绘制 js数据
     *
     * @param error
     * @param <T>
     */
    public synchronized <T> void updateErrorData(T error) {
        if (error == null) {
            throw new IllegalArgumentException("error is null");
        }
        DataBean<T> errorData = new DataBean<>();
        errorData.setData(error);
        errorData.setType(1);
        repaint(errorData);
    }

    /**
     * Text that parses as a JSON object is embedded as an object; other data goes through Gson.
     * The JSON, which is null if packageJson failed, is then passed to the bridge's repaint.
     */
    private void repaint(DataBean obj) {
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
        if (appJavaScriptsBridge == null) {
            throw new IllegalStateException("please call repaint after init webview...");
        }
        appJavaScriptsBridge.repaint(json);
    }

    /**
     * Only text that parses as a JSON object is converted; "[1]" or "abc" is logged and returned
     * unchanged.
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
     * Builds an object with data and type keys and returns null if a put throws JSONException.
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

    WebViewClient webViewClient = new WebViewClient() {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Logc.e(TAG, Integer.toString(errorCode) + failingUrl);
        }
    };
    /**
     * Installed in initWebView; a close request from the page only logs and leaves the view in
     * place.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onCloseWindow(WebView window) {
            Logc.d(TAG, "webview is close");
        }
    };
}
