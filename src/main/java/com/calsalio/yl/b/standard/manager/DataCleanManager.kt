/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * the external one. getTotalCacheSize sums file lengths with a recursive walk and formats the byte
 * total. clearAllCache deletes the contents of both directories with a recursive delete that keeps
 * the directories themselves. The two share no state, and each call reads the file system afresh.
 */
package com.calsalio.yl.b.standard.manager

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 缓存清理：应用内部缓存目录与外部缓存目录
 */
object DataCleanManager {

    /**
     * Size of the internal cache directory plus, when external storage is mounted, the external
     * one, formatted for display, e.g. "0KB", "512.00KB", "1.25MB".
     */
    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFolderSize(context.cacheDir)
        // Only the mounted, writable state matches, so read-only media are skipped. A null
        // externalCacheDir still counts as 0 in getFolderSize.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(cacheSize.toDouble())
    }

    /**
     * Deletes everything inside both cache directories; the directories themselves stay.
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir, false)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir, false)
        }
    }

    /**
     * Removes the children of dir recursively, and dir itself when deleteSelf is true. Returns
     * false as soon as one entry cannot be removed.
     */
    private fun deleteDir(dir: File?, deleteSelf: Boolean): Boolean {
        // A missing file or a null dir counts as already removed.
        if (dir == null || !dir.exists()) {
            return true
        }
        if (dir.isDirectory) {
            // Children go first so that a directory is empty when its own delete runs. A null from
            // listFiles skips them.
            dir.listFiles()?.forEach { child ->
                if (!deleteDir(child, true)) {
                    return false
                }
            }
        }
        return if (deleteSelf) dir.delete() else true
    }

    /**
     * Total length in bytes of the files below file (or of file itself when it is a plain file).
     */
    private fun getFolderSize(file: File?): Long {
        if (file == null || !file.exists()) {
            return 0
        }
        if (!file.isDirectory) {
            return file.length()
        }
        var size = 0L
        file.listFiles()?.forEach { child ->
            size += getFolderSize(child)
        }
        return size
    }

    /**
     * Formats a byte count with two decimals in the largest unit that keeps it at least 1;
     * anything below 1 KB shows as "0KB".
     */
    private fun getFormatSize(size: Double): String {
        // For example, 1,310,720 bytes is 1280 KB, which is not below 1, but 1.25 MB is, so the
        // result is "1.25MB". 1023 bytes gives "0KB".
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0KB"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            // HALF_UP at scale 2 always prints two decimals, so 512 KB shows as "512.00KB".
            return BigDecimal(kiloByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return BigDecimal(megaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB"
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            return BigDecimal(gigaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB"
        }
        return BigDecimal(teraBytes).setScale(2, RoundingMode.HALF_UP).toPlainString() + "TB"
    }
}
