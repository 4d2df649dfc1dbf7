/*
 * Builds the full-screen page shell shared by the H5 activities. onCreate hides the window title,
 * makes the status bar translucent and locks the screen to portrait. handleTitleBar creates an X5
 * WebView filling a RelativeLayout, lays a custom title bar over its top and calls the subclass's
 * initCustomTitleConfig. The back key and onDestroy work on that same web view, and start marks
 * when loading began, for printDownTime.
 */
package com.calsalio.h5.sdk.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.h5.sdk.widget.HetH5CustomTitle;
import com.calsalio.log.Logc;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.WebView;

/**
 * H5 Base UI Activity
 *
 */
public abstract class H5CommonBaseUiActivity extends HetBaseActivity {

    protected WebView mWebView;
    private RelativeLayout relativeLayout;
    public HetH5CustomTitle mCustomTitle;
    private int titleHeight;
    private int topPpadding;

    /**
     * Reset in onCreate, so printDownTime measures from activity creation.
     */
    protected long start = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so these calls run ahead
        // of super.onCreate and handleTitleBar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        start = System.currentTimeMillis();
        handleTitleBar();
        mContext = this;

        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void handleTitleBar() {
        // The title is 50dp in pixels, plus the status-bar height on API 19+ where the bar is
        // translucent. For example, density 3 with a 72px bar gives 150 + 72 = 222px, and the 72
        // is also used as top padding.
        titleHeight = (int) (50 * getResources().getDisplayMetrics().density);
        topPpadding = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            topPpadding = ScreenUtils.getStatusBarHeight(this);
            titleHeight = titleHeight + topPpadding;
        }
        relativeLayout = new RelativeLayout(this);
        mWebView = new WebView(getApplicationContext());
        if (mWebView.getSettings() != null) {
            mWebView.getSettings().setTextZoom(100);
            String userAgent = mWebView.getSettings().getUserAgentString();
            // The check is case-sensitive: ";android " plus the OS release, such as ";android 10",
            // is appended only when the lowercase word is missing.
            if (!userAgent.contains("android")) {
                userAgent = userAgent + ";android " + android.os.Build.VERSION.RELEASE;
                mWebView.getSettings().setUserAgentString(userAgent);
            }
        }
        mWebView.setFocusable(true);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(mWebView, lp);
        IX5WebViewExtension x5WebViewExtension = mWebView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            //不显示滚动条
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        mCustomTitle = new HetH5CustomTitle(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
        mCustomTitle.setLayoutParams(params);
        mCustomTitle.setClipToPadding(true);
        if (Build.VERSION.SDK_INT >= 19) {
            mCustomTitle.setPadding(0, topPpadding, 0, 0);

        } else {
            mCustomTitle.setPadding(0, 0, 0, 0);
        }
        // Added after the web view, so the title draws on top while the web view still fills the
        // whole layout beneath it.
        relativeLayout.addView(mCustomTitle);
        setContentView(relativeLayout);

        initCustomTitleConfig();
    }

    protected abstract void initCustomTitleConfig();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the web view has history; otherwise the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView!=null&&mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (relativeLayout != null) {
            relativeLayout.removeAllViews();
        }
        // The web view is torn down after super.onDestroy and set to null so later calls see null.
        if (mWebView != null) {
            mWebView.removeJavascriptInterface("bindJavaScript");
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }


    protected void printDownTime() {
        long end = System.currentTimeMillis() - start;
        Logc.w("===加载JS耗时:" + end + "毫秒");
    }
}
