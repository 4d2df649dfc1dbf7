/*
 * Captures one photo with CameraX, uploads it, and hands a result back to the calling screen. For
 * the sign-in and sign-out modes it also shows the current time and date and gets a location fix
 * from the AMap client. initView reads the incoming json, fills the header, and then sets up the
 * camera once the preview view is laid out. A capture shows the photo for confirmation, confirming
 * uploads it, and the upload callback decides the next step. That step is an immediate return, a
 * returned JSON with location, or a sign button that posts a sign record. savedUri, urlUpload and
 * the coordinates carry state between these steps, and the shown exits all go through goBack.
 */
package com.calsalio.yl.b.standard.activity

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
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
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.bumptech.glide.Glide
import com.calsalio.basic.data.http.retrofit2.exception.ApiException
import com.calsalio.basic.utils.ToastUtil
import com.calsalio.h5.sdk.callback.UploadCallBack
import com.calsalio.h5.sdk.utils.MediaUtils
import com.calsalio.h5.sdk.utils.RxFileTool
import com.calsalio.h5.sdk.utils.UploadUtils
import com.calsalio.log.Logc
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.databinding.ActivityTakingPicturesBinding
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.base.api.BaseApi
import com.calsalio.yl.base.utils.NoContinueClickListener
import com.calsalio.yl.base.utils.getCurTime
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.launch
import kotlinx.coroutines.guava.await
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * 拍照业务界面
 */
class TakingPicturesActivity : BaseActivity() {
    /**
     * Inflated on first access; getView hands its root to the base class, so every view lookup
     * below goes through this single instance.
     */
    private val binding: ActivityTakingPicturesBinding by lazy {
        ActivityTakingPicturesBinding.inflate(layoutInflater)
    }

    /**
     * Mode from the caller's json: 1 is sign-in and 2 is sign-out, as the title and sign texts
     * show. It stays 0 when json is null or has no "type" key.
     */
    private var type = 0
    @JvmField
    var json: String? = null
    /**
     * Null until an upload succeeds; the sign button refuses to submit while it is empty.
     */
    private var urlUpload: String? = null
    private var isOnsiteService = false

    private var lensFacing = CameraSelector.LENS_FACING_BACK
    private var extensionsManager: ExtensionsManager? = null
    /**
     * Assigned inside a coroutine after the provider future completes, so code that can run
     * earlier must check isInitialized first.
     */
    private lateinit var cameraProvider: ProcessCameraProvider
    private var orientationEventListener: OrientationEventListener? = null
    private var locationClient: AMapLocationClient? = null

    /**
     * Written on the capture callback thread and read on the main thread when the user confirms.
     */
    private var savedUri: Uri? = null
    private var imageName: String? = null
    private var detailAddress: String? = null
    /**
     * These stay 0.0 until a successful location fix. For types 1 and 2 the capture button is
     * blocked until the location text is filled, which only happens after a fix.
     */
    private var curLatitude: Double = 0.0
    private var curLongitude: Double = 0.0

    override fun isNeedARouter() = true


    override fun getView(): View {
        return binding.root
    }

    override fun initView() {

        json?.let {
            // getInt throws when "type" is missing, and then isOnsiteService is never read and
            // stays false; a missing "isOnsiteService" alone keeps the parsed type.
            try {
                val jsonObject = JSONObject(it)
                type = jsonObject.getInt("type")
                isOnsiteService = jsonObject.getBoolean("isOnsiteService")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        customTitle.tvTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
        customTitle.ivTitleLeft.setImageResource(R.drawable.ic_title_back_white)
        customTitle.setTitle(if (type == 1) "签到" else if (type == 2) "签退" else "")
        customTitle.setBackgroundColor(ContextCompat.getColor(this,R.color.color_131315))


        if (type == 1 || type == 2) {
            binding.groupInfo.visibility = View.VISIBLE
            getLocationFromGaoDe()

            val cal = Calendar.getInstance()
            val hours = cal.get(Calendar.HOUR_OF_DAY)
            val mins = cal.get(Calendar.MINUTE)
            // Zero-pads both fields by hand, e.g. hour 9 and minute 5 become "09:05".
            binding.tvCurTime.setText((if (hours < 10) "0$hours" else hours.toString()) + ":" + (if (mins < 10) "0$mins" else mins.toString()))

            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val date = sdf.format(cal.time)
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0..6, which matches
            // weekStrArr starting with Sunday. weekStrArr is declared further down but is
            // initialized with the instance, before initView runs.
            val index = cal[Calendar.DAY_OF_WEEK] - 1
            binding.tvCurDate.setText(date.trim { it <= ' ' } + " " + weekStrArr[index])
        } else {
            binding.groupInfo.visibility = View.GONE
        }

        // Posted so it runs after layout; bindCameraUseCases reads previewView.viewPort with !!,
        // and that value depends on the view having a size.
        binding.previewView.post() {
            setUpCamera()
        }

        binding.tvCancelPhoto.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                // goBack with 3 is neither success nor upload failure, so the caller receives
                // result code 100 with the fixed cancel reason.
                goBack(3, "")
            }
        })

        binding.ivCameraChange.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                // A tap before setUpCamera's coroutine has finished would otherwise touch an
                // uninitialized provider.
                if (!::cameraProvider.isInitialized) return
                lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                    CameraSelector.LENS_FACING_BACK
                } else {
                    CameraSelector.LENS_FACING_FRONT
                }
                bindCameraUseCases()
            }
        })

        // Only swaps views back to capture mode. savedUri keeps the previous photo until the next
        // capture overwrites it, and that earlier image stays in storage.
        binding.tvARemake.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                binding.previewView.visibility = View.VISIBLE
                binding.groupTakingPictures.visibility = View.VISIBLE
                binding.groupConfirm.visibility = View.GONE
                binding.ivShowPic.visibility = View.GONE
            }
        })

        binding.tvConfirm.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                uploadImage()
            }
        })

        // Only visible after a non-onsite upload of type 1 or 2. At that point urlUpload is set,
        // so the empty check covers taps that come before that.
        binding.tvSignIn.setOnClickListener(object : NoContinueClickListener() {
            override fun onNoContinueClick(v: View?) {
                if (TextUtils.isEmpty(urlUpload)) {
                    ToastUtil.showToast(this@TakingPicturesActivity, "正在上传图片中...")
                } else {
                    signComplete(urlUpload, binding.tvLocation.text.toString())
                }
            }
        })

        // For sign modes a photo is only allowed once the location text is filled, so the uploaded
        // picture always comes with an address.
        binding.ivCapture.setOnClickListener {
            if (type == 1 || type == 2) {
                val address = binding.tvLocation.text.toString()
                if (TextUtils.isEmpty(address)) {
                    ToastUtil.showToast(this, "暂未获取定位信息请稍等！")
                    return@setOnClickListener
                }
            }
            takePicture()
        }
    }

    // 判断相机类型
    private fun setUpCamera() {
        // Runs on the main thread, and await suspends without blocking until each future
        // completes. Only after both complete are the lens, switch button and use cases set up.
        lifecycleScope.launch {
            cameraProvider = ProcessCameraProvider.getInstance(application).await()
            extensionsManager = ExtensionsManager.getInstanceAsync(application, cameraProvider).await()
            // Prefers the back camera and falls back to the front one; this overrides whatever
            // lensFacing held before.
            lensFacing = when {
                hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                else -> throw IllegalStateException("Back and front camera are unavailable")
            }
            updateCameraSwitchButton()
            bindCameraUseCases()
        }
    }

    private val weekStrArr = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
    private fun hasBackCamera(): Boolean {
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)
    }

    private fun hasFrontCamera(): Boolean {
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
    }

    /**
     * The switch only makes sense when both lenses exist; a CameraInfoUnavailableException from
     * the queries leaves it disabled.
     */
    private fun updateCameraSwitchButton() {
        try {
            binding.ivCameraChange.isEnabled = hasBackCamera() && hasFrontCamera()
        } catch (exception: CameraInfoUnavailableException) {
            binding.ivCameraChange.isEnabled = false
        }
    }

    private fun bindCameraUseCases() {

        val cameraSelector = cameraLensToSelector(lensFacing)
        // 根据设备方向更新拍照的旋转角度
        orientationEventListener?.disable()
        // The previous listener is disabled first, so each lens switch leaves exactly one listener
        // updating imageCapture.
        orientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                // Maps device degrees to the opposite display rotation, e.g. an orientation of 90
                // falls in 45..134 and sets ROTATION_270. Angles from 315 up to 44 map to
                // ROTATION_0.
                imageCapture.targetRotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
            }
        }.apply {
            enable()
        }
        // The shared viewport makes the capture crop match the area shown in the preview.
        val useCaseGroup = UseCaseGroup.Builder().setViewPort(binding.previewView.viewPort!!).addUseCase(imageCapture)
            .addUseCase(preview).build()
        // Unbinding first lets a lens switch replace the current binding instead of adding to it.
        cameraProvider.unbindAll()
        cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup)
        preview.setSurfaceProvider(binding.previewView.getSurfaceProvider())
    }

    override fun onDestroy() {
        orientationEventListener?.disable()
        orientationEventListener = null
        locationClient?.stopLocation()
        locationClient = null
        super.onDestroy()
    }


    /**
     * Built once with the activity and reused by every rebind, so a lens switch keeps the same
     * capture and preview objects.
     */
    private val imageCapture = ImageCapture.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build()
    private val preview: Preview = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build()
    private fun cameraLensToSelector(lensFacing: Int): CameraSelector {
        return when (lensFacing) {
            CameraSelector.LENS_FACING_FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
            CameraSelector.LENS_FACING_BACK -> CameraSelector.DEFAULT_BACK_CAMERA
            else -> throw IllegalArgumentException("Invalid lens facing type: $lensFacing")
        }
    }

    private fun takePicture() {
        // The pattern has millisecond resolution plus ".jpg", so two captures only share a name if
        // taken in the same millisecond.
        imageName = SimpleDateFormat(FILENAME, Locale.US).format(System.currentTimeMillis()) + PHOTO_EXTENSION
        val outputOptions: ImageCapture.OutputFileOptions
        var photoFile: File? = null
        // From Android Q the photo is written through MediaStore into DCIM/Camera. Older versions
        // write a File in the same folder, and only that path sets the front-lens mirror flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, imageName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera")
            }
            outputOptions = ImageCapture.OutputFileOptions.Builder(
                contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues).build()
        } else {
            // Kept outside the branch so onImageSaved can build a file Uri when the result carries
            // no savedUri.
            photoFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/Camera/" + imageName)
            val metadata = ImageCapture.Metadata()
            metadata.isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
            outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()
        }

        // Callbacks run on a Default dispatcher thread, which is why the view changes below are
        // posted to the main thread.
        imageCapture.takePicture(outputOptions, Dispatchers.Default.asExecutor(), object : ImageCapture.OnImageSavedCallback {
            override fun onError(exc: ImageCaptureException) {
                // Only logged; the screen stays in capture mode so the user can try again.
                Logc.e("Photo capture failed: ${exc.message}", exc)
            }

            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                Logc.d("Photo capture succeeded: $savedUri")
                binding.ivShowPic.post {
                    binding.previewView.visibility = View.GONE
                    binding.groupTakingPictures.visibility = View.GONE
                    binding.groupConfirm.visibility = View.VISIBLE
                    binding.ivShowPic.visibility = View.VISIBLE
                    // 加载图片
                    Glide.with(binding.ivShowPic).load(savedUri).centerCrop().into(binding.ivShowPic)
                }
            }
        })
    }


    /**
     * The client reference is stored in the field so onDestroy can stop it.
     */
    private fun getLocationFromGaoDe() {
        val locationClient = AMapLocationClient(applicationContext)
        this.locationClient = locationClient
        //设置定位回调监听
        locationClient.setLocationListener { it ->
            if (it != null) {
                // Error code 0 means success. Location stops after the first good fix, and since
                // once-location is off, failed attempts keep the client trying.
                if (it.errorCode == 0) {
                    detailAddress = it.address
                    Log.e("位置：", "$detailAddress 经度：  ${it.longitude} 纬度： ${it.latitude}")
                    curLongitude = it.longitude
                    curLatitude = it.latitude
                    binding.tvLocation.setText(detailAddress)
                    locationClient.stopLocation()
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + it.errorCode + ", errInfo:"
                            + it.errorInfo)
                }
            }

        }

        //初始化AMapLocationClientOption对象
        val option = AMapLocationClientOption()
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        option.setOnceLocation(false)
        //设置首次定位是否等待WIFI刷新后获取位置
        option.setOnceLocationLatest(true)
        option.setNeedAddress(true)
        option.setMockEnable(false)
        option.setLocationCacheEnable(false)
        locationClient.setLocationOption(option)
        locationClient.startLocation()
    }


    /**
     * The work is handed back to the UI thread, so the dialog and upload call start there. When
     * nothing has been captured, savedUri is null and nothing happens.
     */
    private fun uploadImage() {
        object : Thread() {
            override fun run() {
                runOnUiThread {
                    savedUri?.let {
                        uploadImageToTencentCloud(it)
                    }
                }

            }
        }.start()
    }

    private fun uploadImageToTencentCloud(uri: Uri) {
        showDialog(getString(R.string.image_upload_ing))
        var path: String? = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later the Uri is a MediaStore content Uri, so it is resolved to a path.
            // Older versions get a file Uri, which toFile converts directly.
            path = RxFileTool.getPathFromUri(this, uri)
        } else {
            path = uri.toFile().absolutePath
        }
        MediaUtils.scanFile(this, path)
        // The path is scanned so the photo appears in the gallery, then uploaded with 10 * 1024 as
        // the size limit. The dialog opened above is hidden in both callbacks.
        UploadUtils.upLoadWithMaxSize(this@TakingPicturesActivity, path, 10 * 1024, object : UploadCallBack {
            override fun onSuccess(url: String) {
                hideDialog()
                urlUpload = url
                // Type 0 returns the URL at once. Sign modes either return a JSON with address,
                // URL and coordinates (onsite) or show the sign button for signComplete.
                if (type == 0) {
                    goBack(1, urlUpload)
                } else if (type == 1 || type == 2) {
                    if (isOnsiteService) {
                        val jsonObject = JSONObject()
                        jsonObject.put("signAddress", binding.tvLocation.text.toString())
                        jsonObject.put("signPictureUrl", urlUpload)
                        jsonObject.put("longitude", curLongitude)
                        jsonObject.put("latitude", curLatitude)
                        Logc.e("---------$jsonObject")
                        goBack(1, jsonObject.toString())
                    } else {
                        if (type == 1) {
                            binding.tvSignIn.setText("签到")
                        }
                        if (type == 2) {
                            binding.tvSignIn.setText("签退")
                        }
                        binding.tvSignIn.visibility = View.VISIBLE
                        binding.groupConfirm.visibility = View.GONE
                    }
                }
            }

            // Any upload failure ends the screen with result code 100 and the failure message as
            // the reason.
            override fun onFailed(code: Int, msg: String) {
                hideDialog()
                goBack(2, msg)
            }
        })
    }

    /**
     * The location text is checked again because the button can be tapped before any fix has
     * filled it.
     */
    private fun signComplete(logoUrl: String?, location: String) {
        if (TextUtils.isEmpty(location)) {
            ToastUtil.showToast(this, "暂未获取定位信息请稍等！")
            return
        }
        try {
            // Starts from all keys the caller sent, then adds or overwrites the sign fields. Type
            // 1 sends signFlag 0 and type 2 sends signFlag 1.
            val jsonObject = JSONObject(json ?: "{}")
            when (type) {
                1 -> jsonObject.put("signFlag", 0)
                2 -> jsonObject.put("signFlag", 1)
            }
            jsonObject.put("signPicture", logoUrl)
            jsonObject.put("signTime", getCurTime())
            jsonObject.put("address", location)
            jsonObject.put("longitude", curLongitude)
            jsonObject.put("latitude", curLatitude)
            Logc.e("---------$jsonObject")
            val json: String = jsonObject.toString()
            val requestBody = json.toRequestBody("application/json".toMediaTypeOrNull())
            // Success shows a mode-specific toast and returns RESULT_OK with an empty imageUrl.
            BaseApi.instance.postBody2<Int>("/v1/saas/senior/optimalaging/app/sign/add", requestBody, Int::class.java)
                    .subscribe({
                        when (type) {
                            1 -> ToastUtil.showToast(this@TakingPicturesActivity, "签到成功")
                            2 -> ToastUtil.showToast(this@TakingPicturesActivity, "签退成功")
                        }
                        goBack(1, "")
                    }, {
                        it.printStackTrace()
                        // A server-side ApiException shows its own message; any other error shows
                        // a generic failure text. Both then return result code 100 with the
                        // throwable's message.
                        if (it is ApiException){
                            ToastUtil.showToast(this@TakingPicturesActivity, it.msg)
                        }else{
                            when (type) {
                                1 -> ToastUtil.showToast(this@TakingPicturesActivity, "签到失败")
                                2 -> ToastUtil.showToast(this@TakingPicturesActivity, "签退失败")
                            }
                        }

                        goBack(2, it.message)
                    })
        } catch (e: JSONException) {
            e.printStackTrace()
            goBack(2, e.message)
        }
    }


    companion object {
        /**
         * SimpleDateFormat pattern for photo names, used with Locale.US so the digits do not
         * depend on the device locale.
         */
        private const val FILENAME = "yyyy-MM-dd-HH-mm-ss-SSS"
        private const val PHOTO_EXTENSION = ".jpg"
    }

    /**
     * The parameter type shadows the field. 1 sets RESULT_OK and puts result under "imageUrl"; any
     * other value sets code 100 and puts a "failReason". That reason is result for 2 and the fixed
     * cancel text otherwise.
     */
    private fun goBack(type: Int, result: String?) {
        val intent = Intent()
        if (type == 1) {
            intent.putExtra("imageUrl", result)
            setResult(Activity.RESULT_OK, intent)
        } else {
            intent.putExtra("failReason", if (type == 2) result else "用户取消")
            setResult(100, intent)
        }
        finish()
    }

}
