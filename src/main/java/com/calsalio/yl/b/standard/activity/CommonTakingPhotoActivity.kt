/*
 * Runs a full-screen camera screen that captures one photo, stamps it with the service details
 * from a JSON string, and returns an uploaded image URL to the caller. initView parses the JSON
 * into waterMarkBean, fills the on-screen overlay, and starts the camera through setUpCamera and
 * bindCameraUseCases once camera and storage permissions are granted. takePicture saves a JPEG,
 * and onImageSaved builds the stamped bitmap through drawBitmapWithWaterMark and drawWaterMark,
 * then swaps the preview for a confirm view. Confirming uploads waterMarkBitmap, and every exit
 * through goBack sets a result and finishes. The shared state is savedUri, waterMarkBitmap,
 * lensFacing and isFlash, which the click listeners and camera callbacks read and write.
 */
package com.calsalio.yl.b.standard.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.StaticLayout
import android.text.TextPaint
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calsalio.h5.sdk.callback.UploadCallBack
import com.calsalio.h5.sdk.utils.MediaUtils
import com.calsalio.h5.sdk.utils.RxFileTool
import com.calsalio.h5.sdk.utils.UploadUtils
import com.calsalio.log.Logc
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.databinding.ActivityCommonTakingPhotoBinding
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.base.utils.NoContinueClickListener
import com.calsalio.yl.base.utils.SaveBitmapUtils
import com.calsalio.yl.base.utils.WaterMarkBean
import java.io.File
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch

/**
 * The activity hands back either RESULT_OK with an "imageUrl" extra, or result code 100 with a
 * "failReason" extra.
 */
class CommonTakingPhotoActivity : BaseActivity() {

    /**
     * Set in onImageSaved to the location of the last capture; drawBitmapWithWaterMark returns
     * null while it is unset.
     */
    private var savedUri: Uri? = null
    /**
     * The stamped photo from the latest capture, shown for confirmation and uploaded on confirm;
     * each new capture replaces it.
     */
    private var waterMarkBitmap: Bitmap? = null
    /**
     * The timestamp file name of the latest capture, used as the file name below API 29 and as
     * DISPLAY_NAME on API 29 and above.
     */
    private var imageName: String? = null

    /**
     * Holds the URL from the last successful upload; it is only logged here.
     */
    private var urlUpload: String? = null

    override fun isNeedARouter(): Boolean {
        return true
    }

    /**
     * Inflated on first access; getView hands its root to BaseActivity.
     */
    private val binding: ActivityCommonTakingPhotoBinding by lazy {
        ActivityCommonTakingPhotoBinding.inflate(layoutInflater)
    }

    override fun getView(): View {
        return binding.root
    }

    /**
     * Public JVM field so it can be set from outside as a plain field. When it is null,
     * waterMarkBean stays null, the overlay keeps its layout text and drawWaterMark copies the
     * photo without text.
     */
    @JvmField
    var json: String? = null

    /**
     * Parsed from json in initView and read again by drawWaterMark, so the overlay and the stamped
     * photo come from the same data.
     */
    private var waterMarkBean: WaterMarkBean? = null

    /**
     * Parses the data before wiring the camera, so the overlay labels are filled before the
     * preview starts.
     */
    override fun initView() {

        json?.let { json ->
            LogUtils.d("json = $json")
            // Gson needs the runtime Type to deserialize into WaterMarkBean.
            val type: Type = object : TypeToken<WaterMarkBean>() {}.type
            waterMarkBean = Gson().fromJson(json, type)

            waterMarkBean?.let { bean ->

                bean.time ?.split(" ")?.let {
                    // time must split on a single space into exactly two parts, e.g. "Y-M-D H:M:S"
                    // gives hourAndMin "H:M", year "Y" and monthAndDay "M.D". Any other shape
                    // leaves the fields as the JSON set them.
                    if (it.size == 2) {
                        // Drops the seconds; a time with no colon is kept whole, because
                        // substringBeforeLast returns the input when the delimiter is missing.
                        bean.hourAndMin = it[1].substringBeforeLast(":")

                        val dateSpilt = it[0].split("-")
                        // The date must have exactly three dash-separated parts, or year and
                        // monthAndDay are left unchanged.
                        if (dateSpilt.size == 3) {
                            bean.year = dateSpilt[0]
                            bean.monthAndDay = dateSpilt[1] + "." + dateSpilt[2]
                        }
                    }
                }

                // Each label is set only for a non-null field. The prefixed labels below match the
                // text that drawWaterMark stamps on the photo.
                bean.hourAndMin ?.let {  binding.tvCurTime.setText(it)}
                bean.year ?.let {  binding.tvCurYear.setText(it)}
                bean.monthAndDay ?.let {   binding.tvCurDate.setText(it)}
                bean.addressDetail ?.let {  binding.tvLocation.setText(it)}
                bean.serviceName ?.let {  binding.tvServiceUsername.setText("服务人员: $it")}
                bean.oldManName ?.let {  binding.tvOlderUsername.setText("老人: $it")}
                bean.projectName ?.let {  binding.tvServiceName.setText("服务项目: $it")}
            }
        }

        // Finishes without setResult, so the caller receives RESULT_CANCELED with no data.
        binding.ivBack.setOnClickListener {
            finish()
        }

        // Hides BaseActivity's title bar, because this screen draws its own clPhotoTitle.
        customTitle.visibility = View.GONE

        BarUtils.setStatusBarLightMode(this, true)

        // Pushes the custom title bar below the status bar by setting its top margin to the status
        // bar height; reassigning layoutParams makes the change take effect.
        with((binding.clPhotoTitle.layoutParams as ConstraintLayout.LayoutParams)) {
            setMargins(0, BarUtils.getStatusBarHeight(), 0, 0)
            binding.clPhotoTitle.layoutParams = this
        }

        rereshFlashUI()

        // The camera starts only with both permissions. Posting to previewView delays binding
        // until the view is attached and laid out, because bindCameraUseCases requires a non-null
        // viewPort.
        if (PermissionUtils.isGranted(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            binding.previewView.post { setUpCamera() }
        } else {
            PermissionUtils.permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(granted: List<String>) {
                        // Starts the camera only when both permissions were granted in this
                        // request.
                        if (granted.size == 2) {
                            binding.previewView.post { setUpCamera() }
                        }
                    }

                    // Permanently denied permissions are checked first, then ordinary denials.
                    // When only one permission is listed, the first entry picks the message, and
                    // each match exits with result code 100.
                    override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                        if (deniedForever.size == 2) {
                           goBack(2, "请开启相机和存储权限")
                        } else if (deniedForever.firstOrNull() == Manifest.permission.CAMERA) {
                            goBack(2, "请开启相机权限")
                        } else if (deniedForever.firstOrNull() == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                            goBack(2, "请开启存储权限")
                        }

                        if (denied.size == 2) {
                            goBack(2, "请开启相机和存储权限")
                        } else if (denied[0] == Manifest.permission.CAMERA) {
                            goBack(2, "请开启相机权限")
                        } else if (denied[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                            goBack(2, "请开启存储权限")
                        }
                    }
                }).request()
        }

        // Cancel goes through goBack with type 3, which ignores the empty string and returns a
        // fixed cancel reason.
        binding.tvCancelPhoto.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                  goBack(3, "")
            }
        })

        // Ignored until setUpCamera has assigned cameraProvider. Otherwise it toggles between back
        // and front and rebinds with the new selector.
        binding.ivCameraChange.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                if (!::cameraProvider.isInitialized) return
                lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                    CameraSelector.LENS_FACING_FRONT
                } else {
                    CameraSelector.LENS_FACING_BACK
                }
                bindCameraUseCases()
            }
        })

        // Retake only swaps visibility back to the live preview; the camera stays bound, so no
        // rebind is needed.
        binding.tvARemake.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                binding.previewView.visibility = View.VISIBLE
                binding.groupTakingPictures.visibility = View.VISIBLE
                binding.groupInfo.visibility = View.VISIBLE

                binding.groupConfirm.visibility = View.GONE
                binding.ivShowPic.visibility = View.GONE
            }
        })

        // Uploads the bitmap currently held in waterMarkBitmap.
        binding.tvConfirm.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                uploadImage()
            }
        })

        // Only the flag and icon change here; the flash mode is applied to imageCapture at the
        // next takePicture.
        binding.ivCameraFlash.setOnClickListener {
            isFlash = !isFlash
            rereshFlashUI()
        }

        // Listener for button used to capture photo
        binding.ivCapture.setOnClickListener { takePicture() }
    }

    /**
     * Assigned inside setUpCamera's coroutine; hasBackCamera, hasFrontCamera and
     * bindCameraUseCases must not run before that.
     */
    private lateinit var cameraProvider: ProcessCameraProvider
    private var extensionsManager: ExtensionsManager? = null

    /**
     * Awaits the camera provider and extensions futures on lifecycleScope without blocking the
     * main thread. It then prefers the back camera, throws when neither camera exists, enables the
     * switch button and binds the camera.
     */
    private fun setUpCamera() {
        lifecycleScope.launch {
            cameraProvider = ProcessCameraProvider.getInstance(application).await()
            extensionsManager = ExtensionsManager.getInstanceAsync(application, cameraProvider).await()

            // Select back camera as a default, or front camera otherwise
            lensFacing = when {
                hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                else -> throw IllegalStateException("Back and front camera are unavailable")
            }

            updateCameraSwitchButton()

            bindCameraUseCases()
        }
    }

    private fun hasBackCamera(): Boolean {
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)
    }

    private fun hasFrontCamera(): Boolean {
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
    }

    /**
     * Read by cameraLensToSelector and by takePicture, which mirrors front-camera shots.
     */
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK

    /**
     * Switching is enabled only when both lenses exist; if the camera info cannot be read, the
     * button is disabled.
     */
    private fun updateCameraSwitchButton() {
        try {
            binding.ivCameraChange.isEnabled = hasBackCamera() && hasFrontCamera()
        } catch (exception: CameraInfoUnavailableException) {
            binding.ivCameraChange.isEnabled = false
        }
    }

    private var isFlash: Boolean = false

    /**
     * Shows the flash icon that matches isFlash.
     */
    private fun rereshFlashUI() {
        if (isFlash) {
            binding.ivCameraFlash.setImageResource(R.drawable.icon_flash_on)
        } else {
            binding.ivCameraFlash.setImageResource(R.drawable.icon_flash_off)
        }
    }

    /**
     * Built once per activity and reused across rebinds, so the orientation listener always
     * updates the instance that is bound. The 16:9 ratio matches the preview.
     */
    internal val imageCapture = ImageCapture.Builder()
        .setTargetAspectRatio(AspectRatio.RATIO_16_9)
        .build()

    private val preview = Preview.Builder().apply {
        setTargetAspectRatio(AspectRatio.RATIO_16_9)
    }.build()

    /**
     * Kept so the previous listener can be disabled on rebind and on destroy; otherwise each
     * rebind would leave another listener running.
     */
    private var orientationListener: OrientationEventListener? = null

    override fun onDestroy() {
        orientationListener?.disable()
        orientationListener = null
        super.onDestroy()
    }

    /**
     * Lens switching calls this again, so it must tear down the previous orientation listener and
     * camera binding before creating new ones.
     */
    private fun bindCameraUseCases() {

        var cameraSelector = cameraLensToSelector(lensFacing)

        orientationListener?.disable()

        // Maps degrees to a capture rotation over half-open ranges. For example, 100 falls in 45
        // until 135 and gives ROTATION_270, while 20 or 320 gives ROTATION_0. UNKNOWN, reported
        // when the device lies flat, keeps the last rotation.
        val orientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                // Keep the saved photo upright with the device orientation
                imageCapture.targetRotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
            }
        }
        orientationEventListener.enable()
        orientationListener = orientationEventListener

        // The preview's viewPort makes the saved photo match what previewView shows. The !! throws
        // if previewView has not been laid out yet.
        val useCaseGroup = UseCaseGroup.Builder()
            .setViewPort(binding.previewView.viewPort!!)
            .addUseCase(imageCapture)
            .addUseCase(preview)
            .build()

        // unbindAll releases the previous lens before binding the new one. Binding to this
        // activity's lifecycle starts and stops the camera with it.
        cameraProvider.unbindAll()
        cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup)

        // Attaches the view's surface only after binding, on every rebind.
        preview.setSurfaceProvider(binding.previewView.surfaceProvider)
    }

    /**
     * Accepts only the two LENS_FACING constants; any other value throws.
     */
    private fun cameraLensToSelector(lensFacing: Int): CameraSelector = when (lensFacing) {
        CameraSelector.LENS_FACING_FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
        CameraSelector.LENS_FACING_BACK -> CameraSelector.DEFAULT_BACK_CAMERA
        else -> throw IllegalArgumentException("Invalid lens facing type: $lensFacing")
    }

    /**
     * Capture a photo.
     * JPEG files are requested, no additional processing is done.
     * Images are saved to DCIM/Camera, through the shared photo collection on API 29 and above.
     */
    private fun takePicture() {

        // The pattern yields hyphen-separated fields down to milliseconds, plus ".jpg". Locale.US
        // keeps the digits ASCII whatever the device locale.
        imageName = SimpleDateFormat(FILENAME, Locale.US).format(System.currentTimeMillis()) + PHOTO_EXTENSION


        // A file path is built only below API 29, inside the public DCIM/Camera folder.
        val photoFile = if (android.os.Build.VERSION.SDK_INT >= 29) {
            null
        } else {
            File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/Camera/" + imageName
            );
        }

        // Mirroring is attached only to the file-based options below API 29.
        val metadata = ImageCapture.Metadata().apply {
            // Mirror image when using the front camera
            isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
        }

        val output = if (android.os.Build.VERSION.SDK_INT >= 29) {

            // On API 29 and above, the photo is inserted through MediaStore into DCIM/Camera, so
            // no direct file path is needed.
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, imageName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera")
            }

            val outputOptions = ImageCapture.OutputFileOptions.Builder(
                contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
            ).build()
            outputOptions
        } else {
            // photoFile is non-null here because this branch uses the same SDK check that created
            // it.
            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile!!)
                .setMetadata(metadata)
                .build()
            outputOptions
        }

        // Applied right before each capture, so the latest toggle is used.
        imageCapture.flashMode =  if (!isFlash) ImageCapture.FLASH_MODE_OFF else ImageCapture.FLASH_MODE_ON

        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(
            output,
            Dispatchers.Default.asExecutor(),
            object : ImageCapture.OnImageSavedCallback {
                // Failure is only logged; the preview stays visible so the user can capture again.
                override fun onError(exc: ImageCaptureException) {
                    Logc.e("Photo capture failed: ${exc.message}", exc)
                }

                // Runs on a Dispatchers.Default thread, so the heavy decode and drawing happen off
                // the main thread and view changes are posted back.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // On API 29 and above this is the MediaStore URI; below that it is built from
                    // photoFile.
                    savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                    Logc.d("Photo capture succeeded: $savedUri")

                    // When decoding or rotation fails this is null, and the screen stays on the
                    // preview.
                    waterMarkBitmap = drawBitmapWithWaterMark()
                    waterMarkBitmap?.let {
                        binding.ivShowPic.post {

                            binding.previewView.visibility = View.GONE
                            binding.groupTakingPictures.visibility = View.GONE
                            binding.groupInfo.visibility = View.GONE

                            binding.groupConfirm.visibility = View.VISIBLE
                            binding.ivShowPic.visibility = View.VISIBLE

                            Glide.with(binding.ivShowPic).load(it).into(binding.ivShowPic)
                        }
                    }

                }
            })
    }

    /**
     * FILENAME is a SimpleDateFormat pattern rather than a literal file name.
     */
    companion object {
        private const val FILENAME = "yyyy-MM-dd-HH-mm-ss-SSS"
        private const val PHOTO_EXTENSION = ".jpg"
    }

    /**
     * The worker thread immediately posts back to the UI thread, so the upload call starts on the
     * main thread. Nothing happens if no photo has been stamped yet.
     */
    private fun uploadImage() {
        Thread {
            runOnUiThread {
                waterMarkBitmap?.let { uploadImageToTencentCloud(it) }
            }
        }.start()
    }

    /**
     * Shows a progress dialog, saves the bitmap to a file, asks the media scanner to index it, and
     * then uploads it with 10 * 1024 passed as the maximum size. Both callbacks hide the dialog
     * before finishing through goBack.
     */
    private fun uploadImageToTencentCloud(bitmap: Bitmap) {
        this.showDialog(getString(R.string.image_upload_ing))

        val path = SaveBitmapUtils.saveBitmap(this, bitmap)
        LogUtils.d("uploadImageToTencentCloud filePath = $path")

        MediaUtils.scanFile(this, path)

        UploadUtils.upLoadWithMaxSize(this, path, 10 * 1024, object : UploadCallBack {
            override fun onSuccess(url: String) {
                this@CommonTakingPhotoActivity.hideDialog()
                urlUpload = url

                LogUtils.d("uploadImageToTencentCloud urlUpload = $urlUpload")

                goBack(1, url)
            }

            override fun onFailed(code: Int, msg: String) {
                this@CommonTakingPhotoActivity.hideDialog()
                LogUtils.d("uploadImageToTencentCloud code = $code, msg = $msg")

                goBack(2, msg)
            }
        })
    }

    /**
     * Type 1 returns RESULT_OK with "imageUrl", and type 2 returns code 100 with result as
     * "failReason". Any other type returns code 100 with a fixed cancel reason. Every path
     * finishes the activity.
     */
    private fun goBack(type : Int, result: String) {
        val intent = Intent()
        if (type == 1) {
            intent.putExtra("imageUrl", result)
            setResult(Activity.RESULT_OK, intent)
        } else if (type == 2) {
            intent.putExtra("failReason", result)
            setResult(100, intent)
        } else {
            intent.putExtra("failReason", "用户取消")
            setResult(100, intent)
        }

        finish()
    }

    /**
     * 绘制带有水印的照片
     */
    private fun drawBitmapWithWaterMark(): Bitmap ? {
        // Resolves savedUri to a file path, decodes it, and rotates by the EXIF degree so the
        // photo is upright before stamping; it returns null if there is no URI or rotation yields
        // no bitmap.
        val bitmapUri = savedUri ?: return null
        val filepath = RxFileTool.getPathFromUri(this@CommonTakingPhotoActivity, bitmapUri)
        LogUtils.d("filepath = $filepath")

        val bitmap = ImageUtils.getBitmap(filepath)
        val degree = ImageUtils.getRotateDegree(filepath)
        LogUtils.d("rotateDegree = $degree")
        ImageUtils.rotate(bitmap, degree, 0f, 0f) ?.let {
            return drawWaterMark(it)
        }

        return null
    }

    /**
     * Queries the DATA column and reads the first row; the finally block closes the cursor even
     * when the query or the read throws.
     */
    private fun getRealPathFromURI(context: Context, contentUri: Uri): String? {
        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri, proj, null, null, null)
            val column_index = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor?.moveToFirst()
            return cursor?.getString(column_index!!);
        } finally {
            cursor?.close()
        }
    }

    /**
     * 绘制水印
     */
    private fun drawWaterMark(bitmap: Bitmap): Bitmap {
        // Draws the original onto a new bitmap of the same size, then stacks the text. The large
        // time sits at baseline (startX, startY), with year and month.day to its right, followed
        // by wrapped address, service person, elder and wrapped project lines. Sizes come from
        // screen density, not photo size.
        val width = bitmap.width
        val height = bitmap.height
        // Bitmap.config can be null, so ARGB_8888 is used as the fallback.
        val resultBitmap = Bitmap.createBitmap(width, height, bitmap.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)

        // The photo is drawn first so the text lands on top of it.
        canvas.drawBitmap(bitmap, 0f, 0f, null)

        val w = width
        val h = height

        LogUtils.d("w = $w, h = $h")
        LogUtils.d("startX = $startX, startY = $startY")

        waterMarkBean?.let { bean ->

            var textHourAndMinSize = 72f
            var textDateSize = 28f

            // These locals shadow the startX and startY fields; the later
            // this@CommonTakingPhotoActivity references read the fields instead.
            var startX = startX.toFloat()
            var startY = startY.toFloat()

            bean.hourAndMin ?.let {
                waterMarkPaint.textSize = ConvertUtils.sp2px(textHourAndMinSize).toFloat()
                canvas.drawText(it, startX, startY, waterMarkPaint)
            }

            // Moves x past the time plus padding, measured with the paint's current size, which is
            // the 72sp just set when hourAndMin is present. A fixed sample string stands in when
            // it is null.
            startX += getTextWidth(waterMarkPaint, bean.hourAndMin ?: "16:12") + padding

            // Raises the baseline by the large font's bottom plus 8dp, so the year sits high and
            // month.day fits below it, beside the time.
            startY -= (waterMarkPaint.getFontMetrics().bottom) + ConvertUtils.dp2px(8f)

            waterMarkPaint.typeface = Typeface.DEFAULT

            bean.year ?.let {
                waterMarkPaint.textSize = ConvertUtils.sp2px(textDateSize).toFloat()
                canvas.drawText(it, startX, startY, waterMarkPaint)
            }

            // The step uses the height at the 28sp size just set when year was drawn.
            startY += getTextheight(waterMarkPaint)
            bean.monthAndDay ?.let {
                waterMarkPaint.textSize = ConvertUtils.sp2px(textDateSize).toFloat()
                canvas.drawText(it, startX, startY, waterMarkPaint)
            }


            // The save/translate/restore pair lets the StaticLayout draw at origin and leaves the
            // canvas untranslated afterward.
            canvas.save()

            startX = this@CommonTakingPhotoActivity.startX.toFloat()
            // StaticLayout draws from its top edge, not a baseline, so the address top is placed
            // one line height minus 10dp below the start baseline.
            startY = this@CommonTakingPhotoActivity.startY + getTextheight(waterMarkPaint) - ConvertUtils.dp2px( 10f)
            canvas.translate(startX, startY)

            waterMarkPaint.textSize = ConvertUtils.sp2px(textDateSize).toFloat()
            // The wrap width is photo width minus 15dp minus startX, giving a margin on both
            // sides. A null address becomes an empty layout.
            var staticLayout = StaticLayout.Builder.obtain(bean.addressDetail ?: "", 0, bean.addressDetail?.length ?: 0, waterMarkPaint, w - ConvertUtils.dp2px( 15f) - this@CommonTakingPhotoActivity.startX)
                .build()
            staticLayout.draw(canvas)

            canvas.restore()

            startX = this@CommonTakingPhotoActivity.startX.toFloat()
            // The next baseline is the address top plus its wrapped height plus 25dp (padding *
            // 5).
            startY += staticLayout.height + padding * 5

            bean.serviceName ?.let {
                waterMarkPaint.textSize = ConvertUtils.sp2px(textDateSize).toFloat()
                canvas.drawText("服务人员: $it", startX, startY, waterMarkPaint)
            }

            startX = this@CommonTakingPhotoActivity.startX.toFloat()
            // Each following line sits one line height plus 5dp lower.
            startY += getTextheight(waterMarkPaint) + padding

            bean.oldManName?.let {
                waterMarkPaint.textSize = ConvertUtils.sp2px(textDateSize).toFloat()
                canvas.drawText("老人: $it", startX, startY, waterMarkPaint)
            }

            canvas.save()

            startX = this@CommonTakingPhotoActivity.startX.toFloat()
            // This offset is 15 raw pixels, not dp.
            startY += 15f
            canvas.translate(startX, startY)

            waterMarkPaint.textSize = ConvertUtils.sp2px(textDateSize).toFloat()
            // Unlike the other lines, the project label is drawn even when projectName is null.
            var text = "服务项目: ${bean.projectName ?: ""}"
            staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, waterMarkPaint, w - ConvertUtils.dp2px( 15f) - this@CommonTakingPhotoActivity.startX)
                .build()
            staticLayout.draw(canvas)

            canvas.restore()

        }

        return resultBitmap
    }

    /**
     * Shared across drawWaterMark calls; the text size and typeface changed there are not reset,
     * so they carry over to the next photo.
     */
    private val waterMarkPaint: TextPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            typeface = Typeface.DEFAULT_BOLD
        }
    }
    /**
     * These values are converted from dp to pixels using the screen density on first use.
     */
    private val startX by lazy { ConvertUtils.dp2px(15f) }
    private val startY by lazy { ConvertUtils.dp2px(100f) }
    private val padding by lazy { ConvertUtils.dp2px(5f) }

    /**
     * Returns the width at the paint's current text size.
     */
    private fun getTextWidth(paint: Paint, str: String): Float {
        val width = paint.measureText(str)
        return width
    }

    /**
     * Gives the full line height, e.g. top -60 and bottom 15 give 75.
     */
    private fun getTextheight(paint: Paint): Float {
        return paint.fontMetrics.bottom - paint.fontMetrics.top
    }
}
