/*
 * Builds a view intent for an APK file and starts the system installer with it. Only an empty path
 * is rejected, and that only produces a log line, not an error. The file is not checked before the
 * installer is started.
 */
package com.calsalio.version.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.calsalio.log.Logc;

import java.io.File;

/**
 * Installing a downloaded APK.
 */
public class CommonApkUpdateUtil {

    /**
     * Opens the system installer for the APK file at apkPath. From Android N on the file is handed
     * over through the FileProvider of authority applicationId + ".provider" (the context's package
     * when applicationId is empty). Started as a new task, so any context works.
     */
    public static void startInstall(Context context, String apkPath, String applicationId) {
        if (TextUtils.isEmpty(apkPath)) {
            Logc.e("apk path is empty, nothing to install");
            return;
        }
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName = TextUtils.isEmpty(applicationId) ? context.getPackageName() : applicationId;
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the APK's folder. Otherwise getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, packageName + ".provider", apkFile);
            // Gives the installer temporary read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
