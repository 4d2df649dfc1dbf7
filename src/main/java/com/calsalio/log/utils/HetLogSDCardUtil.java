/*
 * Picks the directory that holds the logs: the app's external files directory when external
 * storage is mounted, otherwise its internal files directory, and null when no context is given.
 */
package com.calsalio.log.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 类说明：日志存储位置
 */
public class HetLogSDCardUtil {

    /**
     * 默认日志根目录：外部存储挂载时为应用的外部文件目录，否则为内部文件目录。
     * 两者都属于应用自己的目录，不需要存储权限。
     */
    public static String getDefaultRootPath(Context context) {
        if (context == null) {
            return null;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = context.getExternalFilesDir(null);
            // getExternalFilesDir can still return null while storage reports mounted, so that
            // case also falls back to internal storage.
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
