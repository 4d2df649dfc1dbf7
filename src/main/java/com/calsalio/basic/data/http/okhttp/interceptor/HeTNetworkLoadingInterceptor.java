/*
 * Wraps each request in show and hide calls of the application's loading listener when the current
 * tag applies to it. intercept reads the volatile tag once and checks it against the request path
 * with matches. It then posts showLoading to the main thread, proceeds, and in a finally posts
 * hideLoading, so the indicator is hidden whether the request returns or throws. Both runnables go
 * through the one main Handler, so the hide runs after the show and sees the object the show
 * stored.
 */
package com.calsalio.basic.data.http.okhttp.interceptor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>描述：请求加载框拦截器</p>
 * Shows the loading indicator of OkHttpManager's loading listener while a request runs. Only
 * requests that match the current tag are shown: the tag must want a progress bar, carry a live
 * activity, and name the request's path (or no path at all). Showing and hiding are posted to the
 * main thread, and the request never waits for them.
 */
public class HeTNetworkLoadingInterceptor implements Interceptor {

    private volatile OkHttpTag okHttpTag;
    private Handler mainHandler;

    public void setOkHttpTag(OkHttpTag okHttpTag) {
        this.okHttpTag = okHttpTag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Copied once so that a concurrent setOkHttpTag cannot switch tags between the checks and
        // the show.
        final OkHttpTag tag = okHttpTag;
        final NetworkLoadingListener listener = OkHttpManager.getLoadingListener();
        final Activity activity = tag == null ? null : tag.getActivity();
        if (tag == null || !tag.isNeedProgressBar() || activity == null || listener == null
                || !matches(tag.getPath(), request.url().encodedPath())) {
            return chain.proceed(request);
        }

        // Carries the indicator from the show runnable to the hide runnable. It stays null when
        // the activity was finishing, and hideLoading then receives null.
        final AtomicReference<Object> dialog = new AtomicReference<>();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    dialog.set(listener.showLoading(activity, tag.getShowMsg()));
                }
            }
        });
        try {
            return chain.proceed(request);
        } finally {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.hideLoading(dialog.get());
                }
            });
        }
    }

    /**
     * A tag path matches when the request path ends with it, leading slashes ignored; a full URL
     * as tag path is compared by its path.
     */
    private static boolean matches(String tagPath, String requestPath) {
        if (TextUtils.isEmpty(tagPath)) {
            return true;
        }
        String path = tagPath;
        if (path.contains("://")) {
            HttpUrl url = HttpUrl.parse(path);
            if (url != null) {
                path = url.encodedPath();
            }
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        path = trimSlashes(path);
        if (path.isEmpty()) {
            return true;
        }
        return trimSlashes(requestPath).endsWith(path);
    }

    private static String trimSlashes(String value) {
        String result = value == null ? "" : value;
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private void runOnMain(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (Looper.myLooper() == mainLooper) {
            runnable.run();
            return;
        }
        // The Handler is created once, on first use off the main thread; on the main thread the
        // runnable runs at once without posting.
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(mainLooper);
            }
        }
        mainHandler.post(runnable);
    }
}
