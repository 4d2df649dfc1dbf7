/*
 * Runs a small CameraX flow for photographing an identity card. initView reads which side is
 * wanted and posts setUpCamera, which gets the camera provider, picks a lens and binds preview and
 * capture together. takePicture saves a JPEG and switches the screen to the photo; the retake
 * button switches back, and confirm uploads the saved file. Every way out goes through goBack,
 * which sets the result for the H5 caller and finishes the screen.
 */
package com.calsalio.yl.b.standard.activity

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.calsalio.h5.sdk.callback.UploadCallBack
import com.calsalio.h5.sdk.utils.MediaUtils
import com.calsalio.h5.sdk.utils.RxFileTool
import com.calsalio.h5.sdk.utils.UploadUtils
import com.calsalio.log.Logc
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.databinding.ActivityIdCardPhotoBinding
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.base.activity.CommonH5Activity
import com.calsalio.yl.base.utils.NoContinueClickListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch

/**
 * 身份证拍照：H5 的身份证识别入口（CommonH5Activity 以 TYPE 1 打开，REQUEST_CODE_102 接收结果）。
 * The card is framed in the preview, captured, shown for a retake or confirm, then uploaded; the
 * uploaded address goes back under "imageUrl".
 */
class IdCardPhotoActivity : BaseActivity() {
    /**
     * It is inflated on first access, so every reference, getView included, shares one view tree.
     */
    private val binding: ActivityIdCardPhotoBinding by lazy {
        ActivityIdCardPhotoBinding.inflate(layoutInflater)
    }

    /**
     * 1 人像面, 2 国徽面. The caller passes it as the TYPE extra; without it the portrait side is
     * asked for.
     */
    private var type = TYPE_PORTRAIT

    /**
     * Written by setUpCamera and read by bindCameraUseCases and by takePicture, which mirrors
     * front-camera files.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    /**
     * It is only assigned inside setUpCamera's coroutine, so the camera helpers below may only run
     * after that.
     */
    private lateinit var cameraProvider: ProcessCameraProvider

    /**
     * It is null until a capture succeeds, so confirm does nothing before the first photo, and
     * each later capture overwrites it.
     */
    private var savedUri: Uri? = null
    private var imageName: String? = null

    /**
     * It is kept so it can be disabled on destroy and before a rebind, which leaves one listener
     * active.
     */
    private var orientationEventListener: OrientationEventListener? = null

    /**
     * 16:9 for both use cases, as on the other camera screens, so the photo matches the framing.
     */
    private val imageCapture = ImageCapture.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build()
    private val preview: Preview = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build()

    override fun getView(): View {
        return binding.root
    }

    override fun onDestroy() {
        orientationEventListener?.disable()
        super.onDestroy()
    }

    override fun initView() {
        type = intent.getIntExtra(CommonH5Activity.TYPE, TYPE_PORTRAIT)

        customTitle.tvTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
        customTitle.ivTitleLeft.setImageResource(R.drawable.ic_title_back_white)
        customTitle.setTitle(getString(R.string.id_card_photo))
        customTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.color_131315))

        // Any type other than TYPE_EMBLEM, 3 for example, gets the portrait tip.
        binding.tvIdCardTip.text = getString(
            if (type == TYPE_EMBLEM) R.string.id_card_emblem_tip else R.string.id_card_portrait_tip
        )

        // Posted so previewView has been laid out and has a viewPort when the use cases are bound.
        binding.previewView.post {
            setUpCamera()
        }

        binding.tvCancelPhoto.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                // 3 is neither success nor failure, so goBack reports a cancel and the empty text
                // is not used.
                goBack(3, "")
            }
        })

        binding.tvARemake.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                // Back to the live preview; the next capture replaces savedUri.
                showPreview(true)
            }
        })

        binding.tvConfirm.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                savedUri?.let { uploadImage(it) }
            }
        })

        // Each tap starts a capture under a new time-based name.
        binding.ivCapture.setOnClickListener { takePicture() }
    }

    /**
     * true shows the live preview with the capture controls, false the taken photo with retake
     * and confirm.
     */
    private fun showPreview(live: Boolean) {
        // The four visibilities always flip together, so exactly one of the two modes is on
        // screen.
        binding.previewView.visibility = if (live) View.VISIBLE else View.GONE
        binding.groupTakingPictures.visibility = if (live) View.VISIBLE else View.GONE
        binding.groupConfirm.visibility = if (live) View.GONE else View.VISIBLE
        binding.ivShowPic.visibility = if (live) View.GONE else View.VISIBLE
    }

    private fun setUpCamera() {
        lifecycleScope.launch {
            // await suspends the coroutine instead of blocking the main thread, and lifecycleScope
            // cancels it if the activity is destroyed first.
            cameraProvider = ProcessCameraProvider.getInstance(application).await()
            // The back camera is used for a card held in front of the device; the front one only
            // on a device without a back camera.
            lensFacing = when {
                hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                else -> throw IllegalStateException("Back and front camera are unavailable")
            }
            bindCameraUseCases()
        }
    }

    private fun hasBackCamera(): Boolean {
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)
    }

    private fun hasFrontCamera(): Boolean {
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
    }

    private fun bindCameraUseCases() {
        // Only the front lens maps to the front camera; any other value falls back to the back
        // camera.
        val cameraSelector = when (lensFacing) {
            CameraSelector.LENS_FACING_FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
            else -> CameraSelector.DEFAULT_BACK_CAMERA
        }
        // Keeps the saved photo upright whichever way the device is held.
        orientationEventListener?.disable()
        orientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                // This is reported when the device lies flat and no angle can be read, and the
                // last rotation is then kept.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                // The sensor angle is rounded to the nearest quarter turn: 100 falls in 45..134
                // and gives ROTATION_270, while 350 or 20 give ROTATION_0.
                imageCapture.targetRotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
            }
        }.apply { enable() }
        // viewPort is null before previewView has a size; in that case nothing is bound and the
        // preview stays empty.
        val viewPort = binding.previewView.viewPort ?: return
        val useCaseGroup = UseCaseGroup.Builder().setViewPort(viewPort)
            .addUseCase(imageCapture)
            .addUseCase(preview)
            .build()
        // Releases earlier bindings of this provider, so a repeated call replaces them instead of
        // adding to them.
        cameraProvider.unbindAll()
        // The camera is tied to this activity's lifecycle, so it stops and restarts with the
        // activity without extra calls.
        cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup)
        preview.setSurfaceProvider(binding.previewView.surfaceProvider)
    }

    private fun takePicture() {
        // The pattern plus .jpg gives names that differ to the millisecond, and Locale.US keeps
        // the digits plain ASCII whatever the device language.
        imageName = SimpleDateFormat(FILENAME, Locale.US).format(System.currentTimeMillis()) + PHOTO_EXTENSION
        val outputOptions: ImageCapture.OutputFileOptions
        // It stays null on Q and above, where the location comes back as output.savedUri instead.
        var photoFile: File? = null
        // Q and above save through MediaStore into DCIM/Camera, older versions to the file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, imageName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera")
            }
            outputOptions = ImageCapture.OutputFileOptions.Builder(
                contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
            ).build()
        } else {
            photoFile = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/Camera/" + imageName
            )
            val metadata = ImageCapture.Metadata()
            // Front-camera shots are stored mirrored on this path; the MediaStore branch sets no
            // metadata.
            metadata.isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
            outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()
        }

        // With Dispatchers.Default as the executor, both callbacks run on a background thread.
        imageCapture.takePicture(outputOptions, Dispatchers.Default.asExecutor(), object : ImageCapture.OnImageSavedCallback {
            override fun onError(exc: ImageCaptureException) {
                // A failed capture is only logged, and the screen stays in live preview so the
                // user can tap again.
                Logc.e("Photo capture failed: ${exc.message}", exc)
            }

            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                // MediaStore saves report a content Uri, but file saves may report none, so the
                // file is wrapped instead.
                savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                Logc.d("Photo capture succeeded: $savedUri")
                // The callback runs off the main thread; the views change on ivShowPic's thread.
                binding.ivShowPic.post {
                    showPreview(false)
                    Glide.with(binding.ivShowPic).load(savedUri).centerCrop().into(binding.ivShowPic)
                }
            }
        })
    }

    /**
     * 上传身份证照片
     */
    private fun uploadImage(uri: Uri) {
        // Both upload callbacks hide this dialog before leaving the screen.
        showDialog(getString(R.string.image_upload_ing))
        // On Q and above savedUri is a content Uri that has to be resolved to a path; below Q it
        // is a file Uri, which toFile accepts.
        val path: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RxFileTool.getPathFromUri(this, uri)
        } else {
            uri.toFile().absolutePath
        }
        MediaUtils.scanFile(this, path)
        UploadUtils.upLoadWithMaxSize(this, path, 10 * 1024, object : UploadCallBack {
            override fun onSuccess(url: String) {
                hideDialog()
                goBack(1, url)
            }

            // A failed upload also ends the screen and passes the message on as the fail reason
            // instead of offering a retry.
            override fun onFailed(code: Int, msg: String) {
                hideDialog()
                goBack(2, msg)
            }
        })
    }

    /**
     * Same contract as the other camera screens: 1 gives RESULT_OK with "imageUrl"; 2 gives
     * RESULT_FAIL with the reason; anything else (cancel) gives RESULT_FAIL with the cancel text.
     */
    private fun goBack(type: Int, result: String?) {
        // The parameter type hides the field of the same name; here it is the result kind (1, 2 or
        // other), not the card side.
        val intent = Intent()
        if (type == 1) {
            intent.putExtra(CommonH5Activity.IMAGE_URL, result)
            setResult(Activity.RESULT_OK, intent)
        } else {
            intent.putExtra(CommonH5Activity.FAIL_REASON, if (type == 2) result else "用户取消")
            setResult(CommonH5Activity.RESULT_FAIL, intent)
        }
        // finish delivers the result set above to the activity that started this one.
        finish()
    }

    companion object {
        private const val TYPE_PORTRAIT = 1
        private const val TYPE_EMBLEM = 2
        private const val FILENAME = "yyyy-MM-dd-HH-mm-ss-SSS"
        private const val PHOTO_EXTENSION = ".jpg"
    }
}
