/*
 * Configures a Tencent X5 WebView for hosted H5 pages and handles its navigation, error and
 * progress events. The constructor stores the WebView and bridges. initWebView then applies the
 * settings, installs the two client objects below and registers the JS bridges, and loadUrl starts
 * each page. The clients share flags with loadUrl: a load error marks the page as failed and
 * offers a retry of lastUrl, while the first completed, error-free load calls
 * IH5BridgeInterface.onWebViewShow once. Payment, dialer and payment-result URLs are taken over
 * here before an optional UrlInterceptListener sees the rest.
 */
package com.calsalio.h5.sdk.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.callback.IH5BridgeInterface;
import com.calsalio.h5.sdk.utils.CommonUtil;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;

public class H5WebviewManager {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5WebviewManager.class.getSimpleName();
    private WebSettings webSetting;
    private Activity activity;
    private boolean isWebviewLoadingFinish = false;
    /**
     * Cleared by onReceivedError and set again by the retry button; while false, reaching 100%
     * progress does not count as the page being shown.
     */
    private boolean isLoadingUrlSuccess = true; //加载页面是否成功

    private IH5BridgeInterface ih5BridgeInterface;
    private H5NativeBridge h5NativeBridge;
    private String lastUrl;
    public UrlInterceptListener urlInterceptListener;
    private CommonDialog commonDialog;
    /**
     * All three collaborators are required: a null WebView, bridge or callback interface throws
     * IllegalArgumentException at construction rather than failing later in initWebView.
     */
    public H5WebviewManager(Activity activity, WebView wv, H5NativeBridge h5NativeBridge, IH5BridgeInterface ih5BridgeInterface) {
        if (wv == null) {
            throw new IllegalArgumentException("webview instance is null...");
        } else {
            mWebView = wv;
        }

        if (h5NativeBridge == null) {
            throw new IllegalArgumentException("h5NativeBridge instance is null...");
        } else {
            this.h5NativeBridge = h5NativeBridge;
        }
        if (ih5BridgeInterface == null) {
            throw new IllegalArgumentException("ih5BridgeInterface is null...");
        } else {
            this.ih5BridgeInterface = ih5BridgeInterface;
        }
        this.activity = activity;
        isLoadingUrlSuccess = true;
        progressCompleteEventSent = false;
    }

    public H5WebviewManager(Activity activity, WebView wv, IH5BridgeInterface ih5BridgeInterface) {
        if (wv == null) {
            throw new IllegalArgumentException("webview instance is null...");
        } else {
            mWebView = wv;
        }
        // The bridge field has not been assigned yet inside this constructor, so this message is
        // always logged; setH5NativeBridge must be called before initWebView, which registers the
        // bridge object with the page as-is.
        if (h5NativeBridge == null) {
            Logc.d(TAG, "h5NativeBridge not set yet, call setH5NativeBridge before initWebView");
        }
        if (ih5BridgeInterface == null) {
            throw new IllegalArgumentException("ih5BridgeInterface is null...");
        } else {
            this.ih5BridgeInterface = ih5BridgeInterface;
        }
        this.activity = activity;
        isLoadingUrlSuccess = true;
        progressCompleteEventSent = false;
    }

    public void setH5NativeBridge(H5NativeBridge h5NativeBridge) {
        this.h5NativeBridge = h5NativeBridge;
    }

    /**
     * Asks the user for confirmation before saving the image under a hit-test result; only the
     * positive button does anything.
     */
    private void showDialog(final WebView.HitTestResult hitTestResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.common_h5_dialog_msg)).setPositiveButton(activity.getString(R.string.common_h5_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveBitmap(hitTestResult);
            }
        }).setNegativeButton(activity.getString(R.string.common_h5_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void saveBitmap(WebView.HitTestResult hitTestResult) {
        if (hitTestResult == null) {
            return;
        }

        // Only image hits and image-link hits carry a picture location in getExtra; other hit
        // types are ignored.
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            String picUrl = hitTestResult.getExtra();
            if (!TextUtils.isEmpty(picUrl)) {
                picUrl = picUrl.replace("file://", "");
                int pngIndex = picUrl.lastIndexOf(".png");
                int imgIndex = picUrl.lastIndexOf(".img");
                if (pngIndex > 0 || imgIndex > 0) {
                    int endIndex = pngIndex > 0 ? pngIndex : imgIndex;
                    picUrl = picUrl.substring(0, endIndex + 4);
                }
            }
            File file = new File(picUrl);
            Uri uri = Uri.fromFile(file);
            try {
                // With inSampleSize 1 the image is decoded at full size; a missing file is caught
                // and only printed, so nothing gets saved.
                Bitmap bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
                CommonUtil.saveBitmap2file(bitmap,activity);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化webview
     */
    public void initWebView() {
        // With the three-argument constructor this must come after setH5NativeBridge, because the
        // bridge registered below is read from the field at this point.
        webSetting = mWebView.getSettings();
        // Every page sees this fixed desktop-browser user-agent string instead of the WebView
        // default.
        webSetting.setUserAgentString(
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:54.0) Gecko/20100101 Firefox/54.0");
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setSavePassword(false);

        //注入JS接口
        mWebView.addJavascriptInterface(h5NativeBridge, "bindJavaScript");
        // Pages reach the native bridge as bindJavaScript and the analytics tracker as
        // hetEventTrack; each initWebView call registers a fresh HetEventTrack.
        HetEventTrack hetEventTrack = new HetEventTrack();
        mWebView.addJavascriptInterface(hetEventTrack,"hetEventTrack");
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        // Remote debugging of page contents is turned on only when the host app is built as
        // debuggable.
        WebView.setWebContentsDebuggingEnabled(
                (mWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // Cache settings follow the WebviewCacheManager flag as it stands at this moment, so
        // HetH5SdkBaseManager.setWebviewCache must be called before initWebView to take effect.
        setCache(webSetting);
        isWebviewLoadingFinish = true;
    }

    /**
     * The whole URL string goes to the dialer. For tel:123456 the dial screen opens with that
     * number filled in, and no call is placed until the user confirms.
     */
    public void callPhone(String phoneNum) {
        //用intent启动拨打电话
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse(phoneNum);
        intent.setData(data);
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * 自定义webviewClient ，设置H5接口url的拦截
     */
    WebViewClient webViewClient = new WebViewClient() {
        // A failed load marks the page as failed, which holds back the onWebViewShow notification,
        // and opens the retry dialog.
        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);
            Logc.e(TAG,i + s1);
            isLoadingUrlSuccess = false;
            showLoadingFailedDialog();
        }

        // Returning true stops the WebView from loading the URL itself. The checks run in order:
        // the weixin pay scheme is opened by an external app, URLs containing hetpaysuccess or
        // hetpayfail go to urlRouter, and any URL containing tel: goes to the dialer. Everything
        // else is left to urlInterceptListener or, without one, to the default behaviour.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {

            if(s == null) return false;
            Logc.e("shouldOverrideUrlLoading " + s);

            try {
                if (s.startsWith("weixin://wap/pay?")) {
                    Logc.e("跳转微信支付 " + s);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(s);
                    intent.setData(uri);
                    activity.startActivity(intent);
                    return true;
                } else if (s != null && (s.contains("hetpaysuccess") || s.contains("hetpayfail"))) {
                    urlRouter(s);
                    return true;
                }else if (s!= null && s.contains("tel:")) {
                    callPhone(s);
                    return true;
                }
            } catch (Exception e) {
                return true;
            }

            if (urlInterceptListener != null) {
                return urlInterceptListener.urlIntercept(s);
            } else {
                return super.shouldOverrideUrlLoading(webView, s);
            }

        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
            super.doUpdateVisitedHistory(webView, s, b);
        }

        // Every SSL error cancels the request, so a page with certificate problems never loads.
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.cancel();
        }
    };

    public void setUrlInterceptListener(UrlInterceptListener urlInterceptListener) {
        this.urlInterceptListener = urlInterceptListener;
    }

    /**
     * url 通过内部路由跳转 指定的activity
     */
    private void urlRouter(String s) {
        // CLEAR_TOP plus finish closes this WebView screen after handing the payment result URL to
        // whichever activity handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(s));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 设置webview缓存
     */
    private void setCache(WebSettings webSetting) {
        // When caching is off nothing below runs, and the WebView keeps its default cache mode and
        // storage settings.
        if (WebviewCacheManager.getInstance().getCache()) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
            ///dom storage 是html5 提供的一种持久化能力，提供了高于cookie的便捷存储方式。
            webSetting.setDomStorageEnabled(true);
            ///database storage api
            webSetting.setDatabaseEnabled(true);
            ///设置app cache的路径
            String cacheDirPath = H5FileUtils.getWebviewCachefolderPath(activity);
            // App cache files go to the folder that H5FileUtils returns for this activity.
            webSetting.setAppCachePath(cacheDirPath);
            ///开启 app cache
            webSetting.setAppCacheEnabled(true);
            webSetting.setAllowFileAccess(true);
        }
    }

    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onCloseWindow(WebView webView) {
            Logc.d(TAG, "webview is close");
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A pending history clear runs on the first progress callback that finds back history,
            // so the newly loaded page becomes the first entry; the request is then dropped.
            if (clearHistoryAfterLoadingUrl && mWebView.canGoBack()) {
                if (mWebView != null) {
                    mWebView.clearHistory();
                } else {
                    Logc.e("Something's up. WebView is null!");
                }
                clearHistoryAfterLoadingUrl = false;
            }
            // At full progress a pending clear request expires even if it never ran. onWebViewShow
            // fires only for the first successful completion in this manager's life, because
            // progressCompleteEventSent is reset only in the constructors.
            if (newProgress == 100) {
                clearHistoryAfterLoadingUrl = false;
                if (isLoadingUrlSuccess && !progressCompleteEventSent) {
                    progressCompleteEventSent = true;
                    Logc.d(TAG, "webview loading progess=" + newProgress);
                    if (ih5BridgeInterface != null) {
                        ih5BridgeInterface.onWebViewShow();
                    }
                }
            }
        }
    };

    /**
     * Plain loads keep the back history.
     */
    public synchronized void loadUrl(final String path) {
        loadUrl(path, false);
    }

    /**
     * Set by loadUrl and used up by onProgressChanged in the chrome client.
     */
    boolean clearHistoryAfterLoadingUrl = false;

    /**
     * 加载url
     *
     * @param path
     * @param clearHistory 加载url完成后是否清除历史记录
     */
    public synchronized void loadUrl(String path, boolean clearHistory) {
        // An empty path is rejected before lastUrl is touched, so the retry dialog always reloads
        // the last non-empty URL.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path is null");
        }
        if (mWebView != null) {
            Logc.d(TAG, "webview load url=" + path);
            // Remembered so the retry button in the load-failure dialog can reload the same page.
            lastUrl = path;
            mWebView.loadUrl(path);
            clearHistoryAfterLoadingUrl = clearHistory;
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    private WebView mWebView;
    /**
     * Guards onWebViewShow so that it fires at most once.
     */
    private boolean progressCompleteEventSent = false;

    /**
     * Cancel closes the activity. Confirm sets the success flag back to true before reloading
     * lastUrl, so the next completed load can count as shown. Touching outside the dialog does not
     * dismiss it.
     */
    private void showLoadingFailedDialog() {
        commonDialog = new CommonDialog(activity);
        String message = activity.getString(R.string.common_h5_loading_url_failed_message);
        commonDialog.setTitle(message);
        commonDialog.setConfirmText(activity.getString(R.string.common_h5_loading_url_failed_btn_again));
        commonDialog.setMessage("");
        commonDialog.setCancleText(activity.getString(R.string.common_h5_loading_url_failed_btn_back));
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                if(commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
                if(activity != null) {
                    activity.finish();
                }

            }

            @Override
            public void onConfirmClick(String... string) {
                if(commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
                if(!TextUtils.isEmpty(lastUrl)) {
                    isLoadingUrlSuccess = true;
                    loadUrl(lastUrl);
                }

            }
        });
        commonDialog.show();
    }

    /**
     * Returning true tells the WebView the URL was handled and must not be loaded; false lets it
     * load normally.
     */
    public interface UrlInterceptListener {
        public boolean urlIntercept(String url);
    }

}
