/*
 * Runs one background thread per URL, streams the HTTP body into a temporary file beside the
 * target, and reports progress, failure and success through listener callbacks posted to a lazily
 * created main-thread Handler. The static RUNNING set is shared by down(), the download thread and
 * isHalfFile(). down() claims a URL, the thread releases it when it ends, and isHalfFile() counts
 * a leftover temporary file only when no claim is held. fileOf() and tempOf() derive both paths
 * from the URL alone, so every call for one URL points at the same files.
 */
package com.calsalio.basic.data.api.down;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.utils.MD5;
import com.calsalio.log.Logc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <p>描述：文件下载（应用升级包）</p>
 * Downloads a URL into the app's download folder under the URL's file name. The file is written
 * as "name.tmp" and renamed when complete, so a ".tmp" file left behind is a half downloaded one.
 * All listener calls arrive on the main thread.
 */
public class DownApi {

    /**
     * Appended to the complete file's path; for example "v2.apk" is written as "v2.apk.tmp" until
     * it is renamed.
     */
    private static final String TEMP_SUFFIX = ".tmp";

    /**
     * URLs being downloaded right now; a second down() of the same URL is ignored meanwhile.
     */
    private static final Set<String> RUNNING = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Created on the first post() and reused after that; post() is synchronized because the
     * download thread and callers may reach it at the same time.
     */
    private static Handler mainHandler;

    public interface OnDownListener {
        /**
         * @param path absolute path of the complete file
         */
        void onDownSucess(String path);

        void onDownFailed(Throwable e);

        /**
         * @param read  bytes received so far
         * @param total total bytes, or -1 when the server sends no length
         * @param done  true once the whole file is received
         */
        void onDownProgress(long read, long total, boolean done);
    }

    /**
     * Starts downloading url on a background thread. Nothing happens while the same URL is still
     * downloading.
     */
    public static void down(final Context context, final String url, final OnDownListener listener) {
        // An empty URL still reports through the listener, posted like every other callback, so
        // the failure arrives on the main thread.
        if (TextUtils.isEmpty(url)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownFailed(new IllegalArgumentException("download url is empty"));
                    }
                }
            });
            return;
        }
        // add() returns false when the URL is already claimed, so a duplicate request returns
        // without any callback.
        if (!RUNNING.add(url)) {
            Logc.w("already downloading " + url);
            return;
        }
        // Only the application context is handed to the thread, so a caller's Activity context is
        // not held for the length of the download.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(appContext, url, listener);
                } finally {
                    // Released in finally so that even an unexpected throw leaves the URL free for
                    // a later down().
                    RUNNING.remove(url);
                }
            }
        }, "DownApi").start();
    }

    /**
     * True when a half downloaded file of url is left and no download of it is running.
     */
    public static boolean isHalfFile(Context context, String url) {
        // While a download runs, its temporary file exists as expected, so a running URL is never
        // reported as half downloaded.
        if (context == null || TextUtils.isEmpty(url) || RUNNING.contains(url)) {
            return false;
        }
        return tempOf(fileOf(context.getApplicationContext(), url)).exists();
    }

    private static void download(Context context, String url, final OnDownListener listener) {
        File target = fileOf(context, url);
        File temp = tempOf(target);
        try {
            File folder = target.getParentFile();
            if (folder != null && !folder.exists() && !folder.mkdirs()) {
                throw new IOException("Can't create " + folder);
            }
            // A leftover temporary file is discarded, so every download starts from byte zero
            // rather than resuming.
            if (temp.exists()) {
                temp.delete();
            }
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = OkHttpManager.getDownloadClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new ServerException(response.code(), "HTTP " + response.code() + " " + response.message());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new ServerException(-1, "Empty download body");
                }
                final long total = body.contentLength();
                long read = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        read += count;
                        final long current = read;
                        // One Runnable is posted per read, each carrying its own copy of the
                        // running count. A read returns at most 8192 bytes, so a 20000-byte body
                        // gives at least three progress calls.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onDownProgress(current, total, false);
                                }
                            }
                        });
                    }
                    out.flush();
                }
                final long finished = read;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // With an unknown length, the final call reports the byte count as the
                            // total; for example 5000 bytes read with total -1 gives (5000, 5000,
                            // true).
                            listener.onDownProgress(finished, total < 0 ? finished : total, true);
                        }
                    }
                });
            }
            // An older complete file is removed first so that the rename puts the new file in its
            // place.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("Can't rename " + temp + " to " + target);
            }
        } catch (final Exception e) {
            Logc.e("down failed: " + url + ", " + e.getMessage());
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownFailed(e);
                    }
                }
            });
            return;
        }
        // Success is posted only after the rename, so the reported path names the complete file.
        final String path = target.getAbsolutePath();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownSucess(path);
                }
            }
        });
    }

    /**
     * The complete file of url: the last segment of the URL path in the download folder, or the
     * URL's MD5 when the path has no file name.
     */
    private static File fileOf(Context context, String url) {
        // Uses the app's external downloads folder, or a "download" folder under the internal
        // files folder when external storage is unavailable.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) {
            folder = new File(context.getFilesDir(), "download");
        }
        String name = null;
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            List<String> segments = httpUrl.pathSegments();
            // Example: a URL path ending in "/app/v2.apk" gives "v2.apk". A path ending in "/"
            // gives an empty last segment and an unparsable URL gives null; both fall back to MD5.
            name = segments.isEmpty() ? null : segments.get(segments.size() - 1);
        }
        if (TextUtils.isEmpty(name)) {
            name = MD5.encode(url);
        }
        return new File(folder, name);
    }

    private static File tempOf(File target) {
        return new File(target.getPath() + TEMP_SUFFIX);
    }

    private static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
