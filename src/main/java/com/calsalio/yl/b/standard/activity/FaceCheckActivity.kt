/*
 * Takes a photo with CameraX and hands its location back through the activity result. Camera setup
 * waits until the preview view is laid out, then obtains the camera provider asynchronously and
 * picks a lens. bindCameraUseCases binds the shared capture and preview use cases and keeps the
 * capture rotation in step with device orientation. A shot is saved to the media store on API 29
 * and above, or to a DCIM/Camera file below that. goBack sets the result and finishes, and both
 * the capture path and the upload path report through it.
 */
package com.calsalio.yl.b.standard.activity

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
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
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.lifecycle.lifecycleScope
import com.calsalio.gitee.util.RxFileTool
import com.calsalio.h5.sdk.callback.UploadCallBack
import com.calsalio.h5.sdk.utils.MediaUtils
import com.calsalio.h5.sdk.utils.UploadUtils
import com.calsalio.log.Logc
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.databinding.ActivityFaceCheckBinding
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.base.utils.NoContinueClickListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch

//人脸拍照
class FaceCheckActivity : BaseActivity() {


    private val binding by lazy {
        ActivityFaceCheckBinding.inflate(layoutInflater)
    }

    /**
     * Assigned inside the coroutine in setUpCamera, so it is uninitialized until that coroutine
     * completes.
     */
    private lateinit var cameraProvider: ProcessCameraProvider

    // 用于切换前后摄像头
    private var lensFacing = CameraSelector.LENS_FACING_BACK

    /**
     * Kept so that each rebind and onDestroy can disable the previous listener, leaving only one
     * listener updating imageCapture.
     */
    private var orientationListener: OrientationEventListener? = null

    private lateinit var extensionsManager: ExtensionsManager


    /**
     * Built once with a 16:9 target and reused on every rebind, so the rotation set by the
     * orientation listener always lands on the bound instance.
     */
    private val imageCapture = ImageCapture.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build()

    private val preview = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build()

    /**
     * URI of the last saved photo; uploadImage reads it.
     */
    private var savedUri: Uri? = null

    /**
     * Rebuilt on each capture from the current time down to milliseconds, followed by
     * PHOTO_EXTENSION.
     */
    private var imageName: String = ""

    private var urlUpload: String? = null


    companion object {
        /**
         * SimpleDateFormat pattern for photo names, formatted with Locale.US so the digits do not
         * depend on the device locale.
         */
        private const val FILENAME = "yyyy-MM-dd-HH-mm-ss-SSS"
        private const val PHOTO_EXTENSION = ".jpg"
    }

    override fun getView(): View {
        return binding.root
    }

    /**
     * Stops orientation callbacks before teardown so they no longer touch imageCapture.
     */
    override fun onDestroy() {
        orientationListener?.disable()
        orientationListener = null
        super.onDestroy()
    }

    override fun initView() {
        customTitle.visibility = View.GONE
        customTitle.tvTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
        customTitle.ivTitleLeft.setImageResource(R.drawable.ic_title_back_white)
        customTitle.setTitle("人脸拍照")
        customTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.color_131315))

        // Posted so the preview view is laid out first, because bindCameraUseCases dereferences
        // its viewPort with !!, and that value is null before layout.
        binding.previewView.post {
            setUpCamera()
        }
        binding.tvCancelPhoto.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                goBack(3, "")
            }
        })

        binding.ivCameraChange.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                // Taps before setUpCamera finishes are ignored because cameraProvider is not yet
                // assigned.
                if (!::cameraProvider.isInitialized) return
                lensFacing = if (CameraSelector.LENS_FACING_BACK == lensFacing) {
                    CameraSelector.LENS_FACING_FRONT
                } else {
                    CameraSelector.LENS_FACING_BACK
                }
                bindCameraUseCases()
            }
        })


        binding.ivCapture.setOnClickListener { takePicture() }
    }


    private fun setUpCamera() {
        lifecycleScope.launch {
            cameraProvider = ProcessCameraProvider.getInstance(application).await()
            // Awaited after the provider because the extensions manager is created from it.
            extensionsManager = ExtensionsManager.getInstanceAsync(application, cameraProvider).await()
            // The back camera is preferred. If neither camera exists, the exception is thrown
            // inside the coroutine.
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


    //相机切换按钮使能
    private fun updateCameraSwitchButton() {
        // Enabled only when both lenses exist. If camera info cannot be read, the button is
        // disabled.
        try {
            binding.ivCameraChange.isEnabled = hasBackCamera() && hasFrontCamera()
        } catch (exception: CameraInfoUnavailableException) {
            binding.ivCameraChange.isEnabled = false
        }
    }

    private fun bindCameraUseCases() {
        val cameraSelector = cameraLensToSelector(lensFacing)

        //方向传感器，处理图片角度问题
        orientationListener?.disable()
        // Maps device orientation in degrees to the capture target rotation in 90-degree sectors.
        // For example, 100 falls in 45 to 134 and gives ROTATION_270, while 350 or the unknown
        // value -1 falls through to ROTATION_0.
        val orientationEventListener = object : OrientationEventListener(this as Context) {
            override fun onOrientationChanged(orientation: Int) {
                val rotation: Int = if (orientation >= 45 && orientation < 135) {
                    Surface.ROTATION_270
                } else if (orientation >= 135 && orientation < 225) {
                    Surface.ROTATION_180
                } else if (orientation >= 225 && orientation < 315) {
                    Surface.ROTATION_90
                } else {
                    Surface.ROTATION_0
                }
                Logc.e("---------------------$rotation")

                imageCapture.targetRotation = rotation

            }
        }
        orientationEventListener.enable()
        orientationListener = orientationEventListener

        // Grouping both use cases under the preview view's viewport makes the captured crop match
        // what the preview shows.
        val useCaseGroup = UseCaseGroup.Builder().setViewPort(binding.previewView.viewPort!!)
            .addUseCase(imageCapture)
            .addUseCase(preview)
            .build()

        // Must unbind the use-cases before rebinding them.
        cameraProvider.unbindAll()

        cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup)

        // Connects the preview output to the view after binding. The preview instance is the same
        // across rebinds.
        preview.surfaceProvider = binding.previewView.surfaceProvider
    }


    /**
     * Only the two lens constants are accepted; any other value throws.
     */
    private fun cameraLensToSelector(lensFacing: Int): CameraSelector = when (lensFacing) {
        CameraSelector.LENS_FACING_FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
        CameraSelector.LENS_FACING_BACK -> CameraSelector.DEFAULT_BACK_CAMERA
        else -> throw IllegalArgumentException("Invalid lens facing type: $lensFacing")
    }

    //拍照
    private fun takePicture() {

        val dateFormat = SimpleDateFormat(FILENAME, Locale.US)
        imageName = dateFormat.format(System.currentTimeMillis()) + PHOTO_EXTENSION
        val outputOptions: ImageCapture.OutputFileOptions
        var photoFile: File? = null
        // On API 29 and above the image goes through MediaStore into DCIM/Camera via a relative
        // path, and photoFile stays null. Below that, it is written directly to a file under the
        // public DCIM directory.
        if (Build.VERSION.SDK_INT >= 29) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, imageName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera")
            }

            // Create output options object which writes to the media store
            outputOptions = ImageCapture.OutputFileOptions.Builder(
                contentResolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            ).build()
        } else {
            photoFile = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/Camera/" + imageName
            )
            // Front-camera shots are mirrored horizontally; this metadata is set only on the file
            // path.
            val metadata = ImageCapture.Metadata().apply {
                isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
            }
            outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()
        }
        imageCapture.takePicture(
            outputOptions,
            Dispatchers.Default.asExecutor(),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // The URI from the result is used when present. Otherwise the file written
                    // below API 29 is wrapped as a file URI.
                    savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                    val msg = "Photo capture succeeded: ${savedUri}"

                    Logc.d(msg)

                    // Capture success returns the local saved URI as imageUrl, not an uploaded
                    // address.
                    goBack(1, savedUri.toString())
                }

                // A failed capture is only logged, so the screen stays open for another attempt.
                override fun onError(exc: ImageCaptureException) {
                    Logc.e("Photo capture failed: ${exc.message}", exc)
                }
            })
    }


    private fun uploadImage() {
        // The thread only posts back to the UI thread, so the upload call starts on the main
        // thread. Nothing happens when no photo has been saved.
        Thread {
            runOnUiThread {
                savedUri?.let { uri ->
                    uploadImageToTencentCloud(uri)
                }

            }
        }.start()
    }


    /**
     * 上传图片到腾迅云
     */
    private fun uploadImageToTencentCloud(uri: Uri) {
        showDialog(getString(R.string.image_upload_ing))
        // From API 29 the URI is a content URI and is resolved to a path. Before that it is a file
        // URI and is converted directly.
        val filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RxFileTool.getPathFromUri(this, uri)
        } else {
            uri.toFile().absolutePath
        }
        // Registers the file with the media scanner before the upload starts.
        MediaUtils.scanFile(this, filePath)
        UploadUtils.upLoadWithMaxSize(this, filePath, 10 * 1024, object : UploadCallBack {
            override fun onSuccess(url: String) {

                // The progress dialog shown above is hidden in both callbacks before leaving.
                hideDialog()

                urlUpload = url

                // The uploaded URL is stored and returned as imageUrl.
                goBack(1, urlUpload)


            }

            override fun onFailed(code: Int, msg: String) {
                hideDialog()

                goBack(2, msg)

            }

        })

    }


    /**
     * 返回拍照结果
     * @param type 1 成功  2 失败  其他 取消
     */
    private fun goBack(type: Int, result: String?) {
        // Type 1 gives RESULT_OK with imageUrl. Type 2 gives result code 100 with the passed
        // message as failReason. Any other type, such as the cancel button's 3, gives 100 with a
        // fixed cancel text and ignores result. In every case the activity finishes.
        val intent = Intent()
        if (type == 1) {
            intent.putExtra("imageUrl", result)
            setResult(RESULT_OK, intent)
        } else {
            intent.putExtra("failReason", if (type == 2) result else "用户取消")
            setResult(100, intent)
        }
        finish()
    }

}
