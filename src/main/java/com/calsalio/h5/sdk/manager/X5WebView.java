/*
 * Web view subclass that applies the same settings whichever constructor runs, so views created in
 * code and views inflated from XML behave alike.
 */
package com.calsalio.h5.sdk.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * Web view of the app's H5 pages, usable from a layout. JavaScript (and the DOM storage the pages
 * keep their state in) is on from the start, as the pages talk to the app through the
 * bindJavaScript bridge.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        initSettings();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        // getSettings is null-checked; without settings the view keeps its defaults.
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // Pages that declare no charset are decoded as UTF-8.
            settings.setDefaultTextEncodingName("UTF-8");
        }
    }
}
