/*
 * Drives the avatar flow. The user either takes a photo through a FileProvider uri or picks one
 * from the gallery. The chosen image is then cropped square with UCrop into a fixed cache file,
 * which becomes the upload source. The order is takePhoto or openGallery, then the page's result
 * handler calls startCropPhotoForUCrop, then the crop file at zoomImageSaveName is read once the
 * crop result returns. avatarUri is state shared between takePhoto and that handler. saveAvatar is
 * a separate path: it downloads an avatar url in the background and writes it into the public
 * Pictures collection.
 */
package com.calsalio.yl.login.manager

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.calsalio.basic.AppNetDelegate
import com.calsalio.basic.base.helper.RxSchedulers
import com.calsalio.log.Logc
import com.calsalio.yl.login.constant.LoginConstant
import com.yalantis.ucrop.UCrop
import rx.Observable
import java.io.File
import java.io.FileOutputStream

/**
 * 描述 ：头像管理（拍照、相册选择、裁剪、保存到相册）
 * The request codes are the ones PersonalIconActivity.onActivityResult handles: 1 camera,
 * 2 gallery, 3 finished crop.
 */
class HetAvatarManager private constructor() {

    companion object {
        private const val TAG = "HetAvatarManager"
        const val REQUEST_CODE_CAMERA = 1
        const val REQUEST_CODE_GALLERY = 2
        /**
         * Callers tell the three results apart by these codes, so they must stay distinct from
         * other request codes the same activity uses.
         */
        const val REQUEST_CODE_CROP = 3

        /**
         * Side length in pixels the cropped avatar is scaled down to at most.
         */
        private const val AVATAR_MAX_SIZE = 480

        /**
         * Created lazily by instance and never reset. Every caller shares the one manager and its
         * avatarUri.
         */
        private var hetAvatarManager: HetAvatarManager? = null

        /**
         * Where the camera writes the photo; the page reads it back when the camera returns.
         */
        var avatarUri: Uri? = null

        /**
         * The outer null check skips the lock once the manager exists. The inner check stops two
         * threads that both passed the first check from creating two managers.
         */
        val instance: HetAvatarManager
            get() {
                // 双重检查加锁的懒加载单例
                if (hetAvatarManager == null) {
                    synchronized(HetAvatarManager::class.java) {
                        if (hetAvatarManager == null) {
                            hetAvatarManager = HetAvatarManager()
                        }
                    }
                }
                return hetAvatarManager!!
            }
    }

    /**
     * 裁剪后头像的保存路径（上传的就是这个文件）
     */
    val zoomImageSaveName: String
        get() = File(getAvatarDir(AppNetDelegate.getAppContext()), LoginConstant.AVATAR_CROP_NAME).absolutePath

    /**
     * Photos and crops stay in the app's cache, under Avatar/, which the FileProvider
     * (cache-path) can hand to the camera and the crop screen.
     */
    private fun getAvatarDir(context: Context): File {
        // Computed on every call, which creates the Avatar folder if it is missing. A cleared
        // cache therefore gets it back before the next photo or crop.
        val dir = File(context.cacheDir, LoginConstant.AVATAR_DIR_NAME)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * 拍照：相机把照片写入 Avatar/temp.jpg，结果以请求码1返回
     */
    fun takePhoto(activity: Activity) {
        val tempFile = File(getAvatarDir(activity), LoginConstant.AVATAR_TEMP_NAME)
        // Removes the previous photo so the result handler cannot read an old picture if the
        // camera writes nothing.
        if (tempFile.exists()) {
            tempFile.delete()
        }
        // The authority must match the provider declared as packageName + ".provider".
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", tempFile)
        // Set even if no camera app is found below, so the uri can point to a file that was never
        // written.
        avatarUri = uri
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // Lets the camera app write to the cache file through the content uri without needing
        // storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA)
        } catch (e: ActivityNotFoundException) {
            // Without a camera app, no result ever arrives for code 1. The failure is only logged.
            Logc.e(TAG, "no camera app: " + e.message)
        }
    }

    /**
     * 相册选择图片，结果以请求码2返回，图片Uri在data.data中
     */
    fun openGallery(activity: Activity) {
        // Picks from the shared image collection. Code 2 returns the chosen item's content uri.
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_GALLERY)
        } catch (e: ActivityNotFoundException) {
            Logc.e(TAG, "no gallery app: " + e.message)
        }
    }

    /**
     * 用UCrop按1:1裁剪，结果写入zoomImageSaveName，以请求码3返回
     */
    fun startCropPhotoForUCrop(uri: Uri, activity: Activity) {
        // A crop left from an earlier run is deleted, so after code 3 the file can only hold this
        // crop.
        val cropFile = File(zoomImageSaveName)
        if (cropFile.exists()) {
            cropFile.delete()
        }
        // Because the ratio is 1:1 and the size is capped, a 2000x2000 crop comes back at most
        // 480x480. A 300x300 crop is not enlarged.
        UCrop.of(uri, Uri.fromFile(cropFile))
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(AVATAR_MAX_SIZE, AVATAR_MAX_SIZE)
            .start(activity, REQUEST_CODE_CROP)
    }

    /**
     * 保存头像到相册：下载url的图片，以name为文件名存入Pictures，回调在主线程，成功时返回保存位置
     */
    fun saveAvatar(url: String?, name: String, callback: ILoginCallback<String>) {
        val context = AppNetDelegate.getAppContext()
        Observable.fromCallable {
            // The blocking get() waits for the download and decode and must not run on the main
            // thread. Placing it inside fromCallable means it runs only after subscribe, on the
            // scheduler the compose chooses.
            val bitmap = Glide.with(context).asBitmap().load(url).submit().get()
            saveToAlbum(context, bitmap, "$name.jpg")
        }
            .compose(RxSchedulers.apply_io_main<String>())
            .subscribe({ path ->
                Logc.d(TAG, "avatar saved to $path")
                // The path is either a content uri string or a file path, depending on which
                // branch saveToAlbum took.
                callback.onSuccess(path, 0)
            }, { throwable ->
                throwable.printStackTrace()
                // Any exception thrown in the callable, including a failed download or a failed
                // MediaStore insert, arrives here with code -1.
                callback.onFailure(-1, throwable.message, 0)
            })
    }

    /**
     * From Android 10 the picture goes into MediaStore under Pictures and its content Uri is
     * returned; before that it is written into the public Pictures folder, scanned, and its path
     * returned.
     */
    private fun saveToAlbum(context: Context, bitmap: Bitmap, fileName: String): String {
        // RELATIVE_PATH and scoped MediaStore inserts exist only from Android 10. Older versions
        // take the direct-file branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            // A null uri means the row was not created. Throwing sends the error to saveAvatar's
            // failure callback instead of writing nowhere.
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IllegalStateException("MediaStore insert failed")
            val outputStream = context.contentResolver.openOutputStream(uri)
                ?: throw IllegalStateException("cannot open $uri")
            // JPEG at quality 100. use closes the stream even if compress throws.
            outputStream.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            return uri.toString()
        } else {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(dir, fileName)
            // FileOutputStream replaces an existing file of the same name, so saving twice with
            // one name keeps only the latest image.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            // 通知相册刷新
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            // The absolute file path is returned here, while the Android 10 branch returns a
            // content uri.
            return file.absolutePath
        }
    }
}
