/*
 * Launches the system camera, video recorder and pickers for images, videos and documents, each
 * with its own request code from 104 to 108, which the calling Activity must match when it handles
 * results. Photo capture keeps its output location in shared fields: curPhotoURI on Android 10 and
 * later, and curPhotoPath below it. The caller reads these after the result returns. uriToFileQ
 * turns a returned content Uri into a File by copying the data into the app cache.
 */
package com.calsalio.yl.base.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MediaUtils {
    private const val TAG = "MediaUtils"

    /**
     * Subfolder under DCIM that is used by both photo paths, the MediaStore RELATIVE_PATH and the
     * legacy file directory.
     */
    private const val cameraPath = "/Camera"
    private const val suffix = ".jpg"

    // 图片拍照 URI
    var curPhotoURI: Uri? = null

    // 图片拍照 File path
    var curPhotoPath: String? = null
    private const val IMAGE_UNSPECIFIED = "image/*"
    private const val VIDEO_UNSPECIFIED = "video/*"

    /**
     * Creates the legacy photo target. createTempFile inserts random digits between prefix and
     * suffix, giving a name like JPEG_yyyyMMdd_HHmmss_<digits>.jpg in DCIM/Camera.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.CHINA
        ).format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = File(
            Environment
                .getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM
                )
                .absolutePath + "$cameraPath/"
        )

        val image = File.createTempFile(
            imageFileName,  /* prefix */
            suffix,  /* suffix */
            storageDir /* directory */
        )

        // Save a file: path for use with ACTION_VIEW intents
        curPhotoPath = image.absolutePath
        // Only curPhotoPath is updated here, so below Android 10 the caller must use the path and
        // not curPhotoURI.
        return image
    }

    /**
     * Does nothing when no app can handle image capture. Otherwise the full-size photo is written
     * to the Uri passed as EXTRA_OUTPUT.
     */
    fun dispatchImageIntent(activity: Activity) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
            // Android 10 and later use a MediaStore row instead of a file path, so the photo lands
            // in the shared gallery without direct file access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10
                val contentValues = ContentValues()
                val imageName =
                    "JPEG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date()) + suffix
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName)
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + cameraPath)
                // insert creates an empty image entry and returns its content Uri, which the
                // camera app then writes into.
                curPhotoURI = activity.contentResolver
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, curPhotoURI)
            } else  { // File
                val photoFile = createImageFile()
                // The authority is the package name plus .provider, so a FileProvider with that
                // authority must be registered, or getUriForFile throws.
                val photoURI = FileProvider.getUriForFile(
                    activity,
                    activity.packageName + ".provider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            }
            // Request code 104 identifies the photo result in onActivityResult.
            activity.startActivityForResult(takePictureIntent, 104)
        }
    }

    /**
     * size is in megabytes. For example, 5 becomes 5 * 1024 * 1024 = 5242880 bytes, and 0 means no
     * size limit is set.
     */
    fun dispatchVideoIntent(activity: Activity, size: Long) {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (takeVideoIntent.resolveActivity(activity.packageManager) != null) {
            if (size != 0L) {
                takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, size * 1024 * 1024)
            }
            // Quality 1 asks the recorder for high quality.
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
            // Request code 105 identifies the recorded video result.
            activity.startActivityForResult(takeVideoIntent, 105)   // 调用系统的录像功能
        }
    }

    /**
     * 选择图片的intent
     */
    fun getImageContent(activity: Activity) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = IMAGE_UNSPECIFIED
        // Wrapping the intent in a chooser lets the user pick among gallery and file apps. The
        // result comes back with request code 106.
        val wrapperIntent = Intent.createChooser(intent, null)
        activity.startActivityForResult(
            wrapperIntent, 106
        )
    }

    /**
     * 选择视频的intent
     */
    fun getVideoContent(activity: Activity) {
        val videoIntent = Intent(Intent.ACTION_GET_CONTENT)
        videoIntent.type = VIDEO_UNSPECIFIED
        // Request code 107, without a chooser, so the system resolves the handler directly.
        activity.startActivityForResult(
            videoIntent, 107
        )
    }

    /**
     * 通过系统选取文件
     * CASE: MIME_TYPES中的文件类型可实现筛选
     */
    fun getFileContent(activity: Activity) {
        val DOC = "application/msword"
        val DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        val XLS = "application/vnd.ms-excel application/x-excel"
        val XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        val PDF = "application/pdf"
        val APK = "application/vnd.android.package-archive"
        // Word, Excel, PDF and APK types limit what the document picker offers.
        val MIME_TYPES = arrayOf(DOC, DOCX, XLS, XLSX, PDF, APK)
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_MIME_TYPES, MIME_TYPES)
        // Request code 108 identifies the picked document.
        activity.startActivityForResult(intent, 108)
    }

    /**
     * 将[Uri]转换为[File]。
     * 在上面的 [getImageContent] 等方法中，返回的都是Uri对象。如果是某些较早版本的Android，相关文件可直接由Uri获得path转化为[File]，Android 10 则无法访问文件路径
     * 因此需要从 Uri -> 创建文件读取流 -> 从文件读取流中读取信息 -> 创建一个新文件 -> 将信息写入该文件 -> 获取新文件的路径
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun uriToFileQ(context: Context, uri: Uri): File? = when (uri.scheme) {
        // A file Uri already carries a path. requireNotNull throws IllegalArgumentException if
        // that path is null.
        ContentResolver.SCHEME_FILE -> File(requireNotNull(uri.path))
        ContentResolver.SCHEME_CONTENT -> {
            //把文件保存到沙盒
            val contentResolver = context.contentResolver
            // The copy is named with the current millis plus the extension mapped from the
            // resolver's MIME type, so repeated calls do not overwrite each other.
            val displayName = "${System.currentTimeMillis()}.${
                MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))
            }"
            // ios为 从Content的Uri获得的文件读取流  ios2为 向实际创建的新文件的写入流
            val ios = contentResolver.openInputStream(uri)
            var file: File? = null
            // If the resolver gives no input stream, nothing is copied and null is returned.
            if (ios != null) {
                // Writing to cacheDir needs no storage permission, and the system may clear these
                // files.
                file = File("${context.cacheDir.absolutePath}/$displayName")
                val ios2 = FileOutputStream(file)
                // android.os.FileUtils.copy exists only from API 29, which is why this method
                // requires Android 10.
                FileUtils.copy(ios, ios2)
                ios2.close()
                ios.close()
            }
            file
        }
        else -> null
    }
}
