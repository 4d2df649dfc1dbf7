/*
 * Process-wide holder of the web view cache flag, plus the routine that wipes cached web data. The
 * flag is a volatile field on a lazily created singleton, so a value set on one thread is seen by
 * the next reader on another. Clearing empties the H5 cache folder and the web view's own cache
 * folders, then drops the two web view databases.
 */
package com.calsalio.h5.sdk.biz;

import android.content.Context;

import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.log.Logc;

import java.io.File;

/**
 * Cache switch of the H5 web views. With the cache on, pages keep their static resources (HTTP
 * cache, DOM storage, databases, application cache) to load faster; it is read when a web view is
 * set up, so it takes effect for web views created afterwards.
 */
public class WebviewCacheManager {

    private static final String TAG = HetH5SdkBaseManager.COMMON_TAG + "WebviewCacheManager";

    /**
     * Volatile so that the double-checked locking in getInstance hands out only a fully built
     * instance.
     */
    private static volatile WebviewCacheManager instance;

    private volatile boolean cache = false;

    private WebviewCacheManager() {
    }

    public static WebviewCacheManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (WebviewCacheManager.class) {
                if (instance == null) {
                    instance = new WebviewCacheManager();
                }
            }
        }
        return instance;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public boolean getCache() {
        return cache;
    }

    /**
     * Deletes what the web views have cached: the H5 application cache folder, the web view's HTTP
     * cache and its databases.
     */
    public void clearWebViewCache(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // getWebviewCachefolderPath creates the folder when it is missing, so this call may leave
        // an empty folder behind. Only the folder's contents are deleted; the folders themselves
        // stay.
        deleteContents(new File(H5FileUtils.getWebviewCachefolderPath(app)));
        deleteContents(new File(app.getCacheDir(), "WebView"));
        deleteContents(new File(app.getCacheDir(), "org.chromium.android_webview"));
        // deleteDatabase returns false instead of failing when the database does not exist, so a
        // missing database is harmless.
        app.deleteDatabase("webview.db");
        app.deleteDatabase("webviewCache.db");
        Logc.d(TAG, "web view cache cleared");
    }

    private void deleteContents(File folder) {
        // listFiles returns null for a missing path or a plain file, which ends the recursion.
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Sub folders are emptied first, because File.delete fails on a non-empty folder.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            // A failed delete is only logged, and the loop goes on with the remaining children.
            if (!child.delete()) {
                Logc.e(TAG, "can't delete " + child);
            }
        }
    }
}
