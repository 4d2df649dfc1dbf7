/*
 * Writes a bitmap to a JPEG named from a timestamp and returns where it went. The folder depends
 * on the Android version and is created when missing. Every write failure becomes a null return
 * instead of an exception.
 */
package com.calsalio.yl.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import com.calsalio.log.Logc
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 保存图片到本地文件
 */
object SaveBitmapUtils {
    private const val TAG = "SaveBitmapUtils"
    private const val cameraPath = "/Camera"
    private const val suffix = ".jpg"

    /**
     * Writes the bitmap as a JPEG and returns the file's absolute path, or null when writing
     * failed. Before Android 10 the file goes to the public DCIM/Camera album; from Android 10,
     * where a plain path there is no longer writable, to the app's own Pictures folder. The bitmap
     * is left as it is (not recycled), so the caller may keep showing it.
     */
    fun saveBitmap(context: Context, bitmap: Bitmap): String? {
        // The millisecond field makes names differ between saves that are more than a millisecond
        // apart.
        val fileName = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(Date()) + suffix
        val dir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // getExternalFilesDir returns null when shared storage is unavailable, and then the
            // app's internal files folder is used.
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        } else {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + cameraPath)
        }
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, fileName)
        return try {
            FileOutputStream(file).use {
                // use closes the stream even when compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.flush()
            }
            file.absolutePath
        } catch (e: IOException) {
            Logc.e(TAG, e.toString())
            null
        }
    }
}
