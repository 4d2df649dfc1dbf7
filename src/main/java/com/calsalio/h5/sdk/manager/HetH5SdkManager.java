/*
 * A facade for one-time SDK setup, held as a single process-wide instance that keeps no state of
 * its own. Every method delegates to another singleton: initialization goes to
 * HetH5SdkBaseManager, plugin checks to H5PlugManager, web cache policy to WebviewCacheManager,
 * and location and account callbacks to AppJsNativeManager. inith5Sdk is the entry point for
 * supplying the context and the app sign value.
 */
package com.calsalio.h5.sdk.manager;

import android.content.Context;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.biz.H5PlugManager;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.biz.OnH5DownloadListener;
import com.calsalio.h5.sdk.biz.WebviewCacheManager;
import com.calsalio.h5.sdk.callback.IGetAccountInfoInterface;
import com.calsalio.h5.sdk.callback.IGetLocationInterface;
import com.calsalio.h5.sdk.callback.IUserLocationInterface;

public class HetH5SdkManager {
    /**
     * html5 sdk公共log消息标识
     */
    public static String COMMON_TAG = "heth5sdk";
    private final String TAG = COMMON_TAG + HetH5SdkBaseManager.class.getSimpleName();
    private static HetH5SdkManager instance = null;

    private HetH5SdkManager() {
    }

    /**
     * Double-checked: the outer test skips the lock once an instance exists, and the inner test
     * stops two threads that both saw null from each creating one.
     */
    public static HetH5SdkManager getInstance() {
        if (instance == null) {
            synchronized (HetH5SdkBaseManager.class) {
                if (instance == null) {
                    instance = new HetH5SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param mContext 上下文
     * @param appSign  具体的sign 值参考无免登录业务API定义
     */
    public void inith5Sdk(Context mContext, String appSign) {
        HetH5SdkBaseManager.getInstance().inith5Sdk(mContext,appSign);
    }

    /**
     * @param mContext           上下文
     * @param onH5DownloadListener 下载插件监听
     */
    public void getH5Plug(Context mContext,DeviceBean deviceBean, final OnH5DownloadListener onH5DownloadListener) {
    }

    /**
     * @param mContext           上下文
     */
    public void getH5Plug(Context mContext,DeviceBean deviceBean) {
        // Hands the context and device to H5PlugManager.checkH5plug.
        H5PlugManager.getInstance().checkH5plug( mContext, deviceBean);
    }

    /**
     * 设置缓存
     * @param isShow true 所有webview 允许动态缓存h5静态资源加速加载
     */
    public void setWebviewCache(boolean isShow) {
        // The flag is read by HtmlFiveManager while it sets up a web view, so it only affects
        // views set up after this call.
        WebviewCacheManager.getInstance().setCache(isShow);
    }

    public void clearCache(Context mContext) {
        WebviewCacheManager.getInstance().clearWebViewCache(mContext);

    }

    /**
     * 设置用户定位
     * @param userLocation
     */
    public void setUserLocation(IUserLocationInterface userLocation){
        // Stores the callback on AppJsNativeManager for later lookups from JS.
        AppJsNativeManager.getInstance().setUserLocationInterface(userLocation);
    }

    /**
     * 获取用户定位 围绕用户
     * @param locationInterface
     */
    public void setGetLocationInterface(IGetLocationInterface locationInterface){
        AppJsNativeManager.getInstance().setGetLocationInterface(locationInterface);
    }

    /**
     * 获取用户账户信息
     * @param getAccountInfoInterface
     */
    public void setGetAccountInfoInterface(IGetAccountInfoInterface getAccountInfoInterface){
        AppJsNativeManager.getInstance().setGetAccountInfoInterface(getAccountInfoInterface);
    }
}
