/*
 * Collects debug logs and sends them to the cloud host, all on one single-thread executor. start
 * dumps logcat into the log directory and then uploads; check only uploads what is already there.
 * getLogDir resolves that directory and dumpLogcat writes one file named by time. uploadAll walks
 * the files, posts each one through HttpApi and deletes it only after stored accepts the reply.
 */
package com.calsalio.gitee;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.http.HttpApi;
import com.calsalio.module.util.Logc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 调试日志收集与上传
 * start() saves the current logcat buffer into a file of the app's "gitee/log" directory and
 * uploads every file in that directory to the cloud host (AppGlobalHost). A file is deleted only
 * after the cloud answered that it stored it (code 0), so a failed upload is retried by the next
 * start() or check().
 * All work runs on one background thread, one task after the other.
 */
public class GiteeSDK {

    /**
     * 上传路径，拼接在云端地址之后
     */
    public static final String UPLOAD_PATH = "/v1/app/collection/debug_log/upload";

    private static final String LOG_DIR = "gitee/log";

    /**
     * With one thread, a start and a check queued together run in order and never upload the same
     * file at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private GiteeSDK() {
    }

    /**
     * 检查上次留下未上传的日志文件，有则上传
     */
    public static void check(Context context) {
        if (context == null) {
            return;
        }
        // Holds the application context, so the queued task keeps no Activity alive. The given
        // context is used when it has no application context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File dir = getLogDir(appContext);
                // listFiles gives null when the directory could not be made or read.
                File[] files = dir.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }
                Logc.i("gitee: " + files.length + " log file(s) left to upload");
                uploadAll(dir);
            }
        });
    }

    /**
     * 保存当前 logcat 日志并上传
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File dir = getLogDir(appContext);
                dumpLogcat(dir);
                uploadAll(dir);
            }
        });
    }

    private static File getLogDir(Context context) {
        // Prefers external app-specific storage. That call gives null when the storage is
        // unavailable, and internal files are used instead.
        File dir = context.getExternalFilesDir(LOG_DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), LOG_DIR);
        }
        // A failed mkdirs is only logged. The later write or listFiles then fails and is handled
        // there.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logc.e("gitee: cannot create " + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * Writes "logcat -d -v time" (the buffer so far, without waiting for more) to a file named by
     * time and device model. An empty dump leaves no file.
     */
    private static void dumpLogcat(File dir) {
        // Locale.US keeps the digits plain whatever the device locale. Spaces in the model become
        // underscores, so model "AB 12" gives a name ending in _AB_12.txt.
        String name = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.US).format(new Date())
                + "_" + (Build.MODEL == null ? "unknown" : Build.MODEL.trim().replace(' ', '_')) + ".txt";
        File file = new File(dir, name);
        Process process = null;
        InputStream in = null;
        OutputStream out = null;
        long size = 0;
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            in = process.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies until logcat closes its output, which -d makes it do after the current
            // buffer.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                size += len;
            }
        } catch (IOException e) {
            Logc.e("gitee: logcat dump failed: " + e.getMessage());
        } finally {
            close(in);
            close(out);
            if (process != null) {
                process.destroy();
            }
        }
        // Also removes a file left empty by a failed exec or a failed read.
        if (size == 0 && file.exists() && !file.delete()) {
            Logc.e("gitee: cannot delete empty " + file.getName());
        }
    }

    /**
     * Uploads the files of dir oldest first and stops at the first failure, keeping that file and
     * the rest for a later try. Nothing is sent while no cloud host is set.
     */
    private static void uploadAll(File dir) {
        String host = AppGlobalHost.getHost();
        if (TextUtils.isEmpty(host)) {
            Logc.e("gitee: no host set, logs kept");
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Names begin with the timestamp, so sorting by name puts the oldest first.
        Arrays.sort(files);
        HttpApi httpApi = new HttpApi();
        for (File file : files) {
            // Subdirectories are skipped.
            if (!file.isFile()) {
                continue;
            }
            try {
                Response<ResponseBody> response = httpApi.uploadFile(host, UPLOAD_PATH, file.getName(), file);
                ResponseBody body = response.body();
                String reply = body == null ? "" : body.string();
                // An HTTP success whose reply has a nonzero or unreadable code also counts as a
                // failure.
                if (!response.isSuccessful() || !stored(reply)) {
                    Logc.e("gitee: upload " + file.getName() + " failed, http " + response.code() + " " + reply);
                    return;
                }
                // A failed delete is only logged, and that file is sent again on the next run.
                Logc.i("gitee: uploaded " + file.getName() + ", deleted " + file.delete());
            } catch (IOException e) {
                Logc.e("gitee: upload " + file.getName() + " failed: " + e.getMessage());
                return;
            }
        }
    }

    /**
     * Whether the cloud's answer says the file was stored: code 0.
     */
    private static boolean stored(String reply) {
        try {
            // A missing code reads as -1, so the file counts as not stored. Empty or non-JSON text
            // fails the parse and gives false.
            return new JSONObject(reply).optInt("code", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Close errors are ignored, since the outcome of the copy is already decided.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
