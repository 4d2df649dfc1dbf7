/*
 * Process-wide entry point of the H5 SDK: inith5Sdk registers the JS bridge service, starts the X5
 * engine and stores the app sign, and the cache methods forward to WebviewCacheManager.
 */
package com.calsalio.h5.sdk.biz;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.library.hfive.js.JsBridgeImpl;
import com.calsalio.log.Logc;
import com.calsalio.sdk.HService;
import com.tencent.smtt.sdk.QbSdk;

public class HetH5SdkBaseManager {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + HetH5SdkBaseManager.class.getSimpleName();
    public static String COMMON_TAG = "heth5sdk";

    private HetH5SdkBaseManager() {

    }

    private static HetH5SdkBaseManager instance = null;

    /**
     * Created lazily on the first call, with a class lock around creation.
     */
    public static HetH5SdkBaseManager getInstance() {
        if (instance == null) {
            synchronized (HetH5SdkBaseManager.class) {
                if (instance == null) {
                    instance = new HetH5SdkBaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * The application context is used for X5 initialisation; the callback only logs whether the X5
     * view layer became ready.
     */
    private void initX5(Context mContext) {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回调
                Logc.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(mContext.getApplicationContext(), cb);
    }

    public void inith5Sdk(Context mContext, String appSign) {
        HService.registerService(JsBridgeImpl.class);
        initX5(mContext);
        // By the time an empty appSign throws, the bridge service and X5 start-up have already
        // run, and nothing is stored.
        if (TextUtils.isEmpty(appSign)) {
            Logc.e(TAG, "appSign null");
            throw new IllegalArgumentException("appSign is null");
        }
        SharePreferencesUtil.putString(mContext, "CURRENT_APP_SIGN", appSign);
    }

    /**
     * Affects only WebViews configured afterwards, because H5WebviewManager reads this flag in
     * initWebView.
     */
    public void setWebviewCache(boolean isCache) {
        WebviewCacheManager.getInstance().setCache(isCache);
    }

    public void clearCache(Context mContext) {
        WebviewCacheManager.getInstance().clearWebViewCache(mContext);
    }

}
