/*
 * Hosts a web page in a WebView and serves the page's native requests: photos, ID-card and face
 * capture, watermark photos, image, video and file picking, a phone dialer, a device page and a
 * scale-user update. Page calls arrive through the anonymous IH5ArchieveInterface. Each call
 * stores the page's IH5CallBack in one shared field and picks a numeric type code. The code then
 * passes through handleType or handleChooseData, an optional camera/album sheet, getPermission and
 * toPage, which launches the matching screen. Results return in onActivityResult, which forwards a
 * path, uploads selected images, or collects file info and reports it once through handleCallback.
 * initData runs from onCreate: it builds the bridge, sets or clears cookies and only then loads
 * the URL given to start.
 */
package com.calsalio.yl.base.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.meltezo.common.manager.BindProductManager
import com.meltezo.yolanda.YolandaProductConfigImpl
import com.meltezo.yolanda.bean.User
import com.donkingliang.imageselector.utils.ImageSelector
import com.calsalio.basic.AppDelegate
import com.calsalio.basic.model.DeviceBean
import com.calsalio.basic.utils.DensityUtils
import com.calsalio.basic.utils.GsonUtil
import com.calsalio.basic.utils.ScreenUtils
import com.calsalio.basic.utils.SharePreferencesUtil
import com.calsalio.basic.utils.StringUtils
import com.calsalio.basic.utils.ToastUtil
import com.calsalio.basic.utils.permissions.RxPermissions
import com.calsalio.h5.sdk.base.H5CommonBaseUiActivity
import com.calsalio.h5.sdk.bean.CallBackFailBean
import com.calsalio.h5.sdk.bean.FileInfoBean
import com.calsalio.h5.sdk.bean.FileListBean
import com.calsalio.h5.sdk.biz.H5BridgeInterfaceArchieve
import com.calsalio.h5.sdk.callback.IH5ArchieveInterface
import com.calsalio.h5.sdk.callback.IH5BridgeInterface
import com.calsalio.h5.sdk.callback.IH5CallBack
import com.calsalio.h5.sdk.callback.IMethodCallBack
import com.calsalio.h5.sdk.callback.UploadCallBack
import com.calsalio.h5.sdk.manager.H5BridgeManager
import com.calsalio.h5.sdk.utils.RxFileTool
import com.calsalio.h5.sdk.utils.UploadUtils
import com.calsalio.log.Logc
import com.calsalio.ui.sdk.CommonSheetDialog
import com.calsalio.yl.base.R
import com.calsalio.yl.base.model.YKBSeniorInfoBean
import com.calsalio.yl.base.utils.GlobalLayoutUtil
import com.calsalio.yl.base.utils.H5Utils
import com.calsalio.yl.base.utils.MediaUtils
import com.calsalio.yl.base.view.LoadingDialog
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CommonH5Activity : H5CommonBaseUiActivity() {

    companion object {

        /**
         * Extra key under which a launched screen returns its error text when it finishes with
         * RESULT_FAIL; onActivityResult forwards that text to the page unchanged.
         */
        const val FAIL_REASON = "failReason"

        const val TYPE = "TYPE"

        /**
         * Extra key read from the capture results for 101, 102 and 109 to get the image path, and
         * for 110 to get a URI string.
         */
        const val IMAGE_URL = "imageUrl"
        const val PARAMS_JSON = "PARAMS_JSON"

        private const val WEB_URL = "webUrl"

        /**
         * Custom result code, separate from RESULT_OK and RESULT_CANCELED; with it, the page
         * receives the FAIL_REASON extra through onFailed.
         */
        const val RESULT_FAIL = 100
        const val REQUEST_CODE_101 = 101
        const val REQUEST_CODE_102 = 102
        const val REQUEST_CODE_103 = 103

        /**
         * Codes from 104 upward form one block: onActivityResult reports a user cancel only for
         * request codes at or above this value, so a cancel on 101 to 103 sends the page nothing.
         */
        const val REQUEST_TAKE_PHOTO = 104//首次拍照
        const val REQUEST_VIDEO_CAPTURE = 105//首次录像
        const val REQUEST_CHOOSER_IMAGE = 106// 首次选择图片（多张+单张）
        const val REQUEST_CHOOSER_VIDEO = 107// 首次选择视频
        const val REQUEST_CHOOSER_FILE = 108// 首次选择文件

        const val REQUEST_TAKE_WATER_MARK = 109//水印拍照
        const val REQUEST_FACE_CHECK = 110//刷脸

        @JvmStatic
        fun start(context: Context, url: String) {
            val intent = Intent(context, CommonH5Activity::class.java)
            intent.putExtra(WEB_URL, url)
            context.startActivity(intent)
        }

        /**
         * isPush adds NEW_TASK, which Android requires when context is not an Activity. It also
         * adds CLEAR_TOP, which closes any screens above an existing instance in that task.
         */
        @JvmStatic
        fun start(context: Context, url: String, isPush: Boolean) {
            val intent = Intent(context, CommonH5Activity::class.java)
            intent.putExtra(WEB_URL, url)
            if (isPush) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(intent)
        }
    }

    private var h5BridgeInterfaceArchieve: H5BridgeInterfaceArchieve? = null
    private var h5BridgeManager: H5BridgeManager? = null
    /**
     * Read from the WEB_URL extra in initData; also the URL the gray-release cookie is set for.
     */
    private var h5OpenUrl: String? = null
    /**
     * Stays null unless set before initData, which then falls back to ih5ArchieveInterface.
     */
    private var ih5ArchieveInterfaceImpl: IH5ArchieveInterface? = null
    /**
     * Single slot for the page's pending callback. Each native request overwrites it, so only the
     * most recent request receives results from onActivityResult and from the upload callbacks.
     */
    private var ih5CallBack: IH5CallBack? = null

    /**
     * Sheet with a camera button (index 0), an album button (index 1) and cancel. showPhotoDialog
     * replaces its item listener on every call, so clicks always use the latest type and params.
     */
    private val photoDialog: CommonSheetDialog by lazy {
        CommonSheetDialog(this@CommonH5Activity).apply {
            setCancel(getString(R.string.cancel))
            setButtons(getString(R.string.upload_fromCamera), getString(R.string.upload_fromAlbert))
        }
    }

    /**
     * Paths returned by the image selector for request 103; its size is the count that the upload
     * callbacks wait for before reporting.
     */
    private var selectImages = mutableListOf<String>()
    private val uploadImgUrls = mutableListOf<String>()//上传成功的图片
    /**
     * selectFileInfos and isSuccess collect one batch between addFileInfoToSelectFile and
     * handleCallback, which reports them and resets both. isSuccess turns false if any path in the
     * batch has no file on disk.
     */
    private var selectFileInfos = mutableListOf<FileInfoBean>()
    private var isSuccess = true
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    private var ih5ArchieveInterface: IH5ArchieveInterface? = object : IH5ArchieveInterface {

        override fun sendData(params: String, iMethodCallBack: IMethodCallBack?) {

        }

        // Each time the page reports it is shown, the navigation bar heights are sent again.
        override fun onWebViewShow() {
            printDownTime()
            sendNavigationBarHeight()
            Logc.e("################onWebViewShow###################")
        }

        override fun onWebViewCreate() {
            Logc.e("################onWebViewCreate###################")
        }

        // Plain photos map to type 1, which may need GPS; ID-card photos use type 2 and always go
        // through the sheet.
        override fun takingPictures(params: String, ih5CallBack: IH5CallBack) {
            this@CommonH5Activity.ih5CallBack = ih5CallBack
            handleType(1, params)
        }

        override fun idCardPhoto(params: String, ih5CallBack: IH5CallBack) {
            this@CommonH5Activity.ih5CallBack = ih5CallBack
            handleType(2, params)
        }

        // Image and video choices start as types 11 and 13; handleChooseData or the sheet moves
        // album requests to 12 or 14.
        override fun chooseImage(params: String, ih5CallBack: IH5CallBack) {
            this@CommonH5Activity.ih5CallBack = ih5CallBack
            handleChooseData(11, params)
        }

        override fun chooseVideo(params: String, ih5CallBack: IH5CallBack) {
            this@CommonH5Activity.ih5CallBack = ih5CallBack
            handleChooseData(13, params)

        }

        // File picking skips the sheet and goes to type 15 once storage permission is granted.
        override fun chooseFile(params: String, ih5CallBack: IH5CallBack) {
            this@CommonH5Activity.ih5CallBack = ih5CallBack
            getPermission(
                15,
                params,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        // Dispatches on substrings of routeUrl; only the first matching branch runs, and unmatched
        // routes are ignored. Only the clock-in route keeps iH5CallBack, so the other routes never
        // answer the page.
        override fun h5SendDataToNative(
            type: Int,
            routeUrl: String?,
            content: String?,
            iH5CallBack: IH5CallBack?
        ) {
            if (routeUrl != null && routeUrl.contains("common/setBodyFatScaleUser")) {
                // content is parsed into YKBSeniorInfoBean; height and sex are read as numeric
                // strings and converted with toInt.
                val toObject = GsonUtil.getInstance().toObject(
                    content,
                    YKBSeniorInfoBean::class.java
                )
                val user = User()
                user.userId = "${toObject.seniorId}"
                user.height = (toObject.height ?: "0").toInt()
                // A sex value of 1 gives female; any other value, or none, gives male.
                user.gender =
                    if (toObject.sex != null && toObject.sex!!.toInt() == 1) "female" else "male"
                // A birthday in yyyy-MM-dd format takes priority; otherwise the birth date is
                // estimated from age.
                if (!toObject.birthDay.isNullOrEmpty()) {
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    user.birthDay = format.parse(toObject.birthDay!!)
                } else {
                    val calendar = Calendar.getInstance()
                    // Subtracts age + 1 years from today: age 30 gives a date 31 years back, and a
                    // missing age gives one year back.
                    calendar.add(Calendar.YEAR, ((toObject.age ?: 0) + 1) * -1)
                    user.birthDay = calendar.time
                }
                (BindProductManager.getInstance()
                    .getProduct(12349) as YolandaProductConfigImpl).setUser(user)
            } else if (routeUrl != null && routeUrl.contains("common/toDeviceControlPage")) {
                val deviceBean = GsonUtil.getInstance().toObject(
                    content,
                    DeviceBean::class.java
                )
                Logc.e("----${GsonUtil.getInstance().toJson(deviceBean)}")

                H5Utils.toH5ControlPage(
                    mContext,
                    deviceBean
                )
            } else if (!routeUrl.isNullOrEmpty() && routeUrl.contains("common/clockInPositioning")) {
                // Clock-in keeps the callback and, when content is present, asks for camera and
                // storage before type 17 opens the watermark camera with content as params.
                this@CommonH5Activity.ih5CallBack = iH5CallBack
                content?.let {
                    getPermission(
                        17,
                        content,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }
            } else if (!routeUrl.isNullOrEmpty() && routeUrl.contains("common/makePhoneCall")) {
                // Expects content such as {"phoneNumber": "..."}. ACTION_DIAL only fills in the
                // dialer, so no call permission is requested; an empty or missing number does
                // nothing.
                content?.let {
                    val callPhone = JSONObject(it).optString("phoneNumber")
                    if (!callPhone.isNullOrEmpty()) {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:${callPhone}")
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Treats sourceType as an exact one-element list. ["camera"] keeps the given type (11 photo or
     * 13 video capture), and ["album"] uses type + 1 (12 or 14). Any other array, such as both
     * sources, or a missing key shows the sheet. Params that are not JSON, or a sourceType that is
     * not an array, only show a toast, and the page gets no callback.
     */
    private fun handleChooseData(type: Int, params: String) {
        try {
            val paramsJson = JSONObject(params)
            if (paramsJson.has("sourceType")) {
                val jsonArray = paramsJson.getJSONArray("sourceType")
                // JSONArray没有重写equals，按内容比较
                if (jsonArray.toString() == JSONArray(listOf("camera")).toString()) {
                    getPermission(
                        type,
                        params,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                } else if (jsonArray.toString() == JSONArray(listOf("album")).toString()) {
                    getPermission(
                        type + 1,
                        params,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )

                } else {
                    showPhotoDialog(type, params)
                }
            } else {
                showPhotoDialog(type, params)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            ToastUtil.showToast(mContext, "数据异常")
        }
    }

    /**
     * Type 1 needs an integer "type" in params: 0 shows the sheet, and any other value is a
     * location photo that needs GPS on. Other types go straight to the sheet.
     */
    private fun handleType(type: Int, params: String) {
        if (type == 1) {
            try {
                val paramsObject = JSONObject(params)
                val paramsType = paramsObject.getInt("type")
                if (paramsType == 0) {
                    showPhotoDialog(type, params)
                } else {
                    val locationManager =
                        getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    var gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    Logc.e("--------gpsEnabled---- $gpsProvider")
                    // With GPS off, the user is sent to location settings and the request ends
                    // there without a callback, so the page has to ask again.
                    if (!gpsProvider) {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            ToastUtil.showToast(this, "请到设置中开启位置信息")
                        }
                    } else {
                        // Location permissions are requested together with camera and storage;
                        // toPage type 1 runs only when the combined result is true.
                        getPermission(
                            type,
                            params,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                ToastUtil.showToast(mContext, "数据异常")
            }
        } else {
            showPhotoDialog(type, params)
        }
    }

    /**
     * Index 0 captures: with cameraType "faceCheck" it switches to type 16, otherwise it keeps the
     * given type. Index 1 picks from the album: types above 10 move to type + 1 (11 becomes 12, 13
     * becomes 14), while types 1 and 2 both become 3, the image selector.
     */
    private fun showPhotoDialog(type: Int, params: String) {
        var isFaceCheck = false
        val paramsJson = JSONObject(params)
        if (paramsJson.has("cameraType")) {
            isFaceCheck = paramsJson.getString("cameraType") == "faceCheck"
        }
        LogUtils.d("isFaceCheck:$isFaceCheck")
        photoDialog.setOnSheeItemClick(object : CommonSheetDialog.OnSheetItemClick {
            override fun onItemClick(index: Int) {
                when (index) {
                    0 -> {
                        //拍照
                        if (isFaceCheck) {
                            getPermission(
                                16,
                                params,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        } else {
                            getPermission(
                                type,
                                params,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        }
                    }
                    1 -> {
                        getPermission(
                            if (type > 10) type + 1 else 3,
                            params,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )

                    }
                    2 -> dismissDialog()
                }
            }

            override fun onCancelClick() {

            }
        })
        photoDialog.show()
    }

    /**
     * 隐藏对话框
     */
    fun dismissDialog() {
        photoDialog.dismiss()
    }

    /**
     * 获取权限
     * CAMERA   相机
     */
    fun getPermission(type: Int, params: String, vararg permissions: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(AppDelegate.getAppContext())
                .request(*permissions)
                .subscribe { result ->
                    if (result!!) {
                        toPage(type, params)
                    } else {
                        ToastUtil.showToast(mContext, "请打开相关权限！")
                    }
                }
        } else {
            toPage(type, params)
        }
    }

    /**
     * Maps type codes to screens. 1 is TakingPictures, 2 is IdCardPhoto, and 3 and 12 use the
     * image selector. 16 is face check and 17 is the watermark camera. 11, 13, 14 and 15 are
     * started by MediaUtils. Each screen's result is matched in onActivityResult by its request
     * code.
     */
    private fun toPage(type: Int, params: String) {
        when (type) {
            //拍照
            1 -> {
                ARouter.getInstance().build("/standard/activity/TakingPicturesActivity")
                    .withString(PARAMS_JSON, params)
                    .navigation(this, REQUEST_CODE_101)
            }
            // ID-card capture ignores params and always passes TYPE 1.
            2 -> {
                // 身份证识别
                ARouter.getInstance().build("/standard/activity/IdCardPhotoActivity")
                    .withInt(TYPE, 1).navigation(this@CommonH5Activity, REQUEST_CODE_102)
            }
            // Both keys are read in order inside one try, so a missing key keeps whatever was read
            // before it. For example, isSingle false with no maxSelectCount leaves count at 0.
            3 -> {
                var isSingle = true
                var count = 0
                try {
                    val paramsObject = JSONObject(params)
                    isSingle = paramsObject.getBoolean("isSingle")
                    count = paramsObject.getInt("maxSelectCount")

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                ImageSelector.builder()
                    .useCamera(false)
                    .setSingle(isSingle)
                    .setMaxSelectCount(count)
                    .canPreview(true)
                    .start(this@CommonH5Activity, REQUEST_CODE_103)
            }
            11 -> MediaUtils.dispatchImageIntent(this)
            //图片选择
            12 -> {
                // count defaults to 1 when missing, and a count of 1 means single select; count 5
                // allows up to five images in multi-select mode.
                var count = 1
                try {
                    val paramsObject = JSONObject(params)
                    count = paramsObject.getInt("count")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                ImageSelector.builder()
                    .useCamera(false)
                    .setSingle(count == 1)
                    .setMaxSelectCount(count)
                    .canPreview(true)
                    .start(this@CommonH5Activity, REQUEST_CHOOSER_IMAGE)
            }
            13 -> {
                MediaUtils.dispatchVideoIntent(this, 0)
            }
            //视频选择
            14 -> {
                MediaUtils.getVideoContent(this)
            }
            //文件选择
            15 -> {
                MediaUtils.getFileContent(this)
            }
            16 ->
                ARouter.getInstance().build("/standard/activity/FaceCheckActivity")
                    .navigation(this@CommonH5Activity, REQUEST_FACE_CHECK)
            17 -> gotoTakeWaterMarkPhoto(params)
        }
    }


    /**
     * 向H5发送导航栏高度
     */
    fun sendNavigationBarHeight() {
        if (h5BridgeInterfaceArchieve != null) {
            val androidId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
            if ("f080354ef12240c6" == androidId) {
                // 特定设备使用固定高度
                h5BridgeManager?.sendNavigationBarHeight(112, 24)
            } else if (isHarmonyOS() || "439559392d44e4e0" == androidId) {
                h5BridgeManager?.sendNavigationBarHeight(getTitleHeight(), 30)
            } else {
                h5BridgeManager?.sendNavigationBarHeight(getTitleHeight(), getStateHeight())
            }
        }
    }

    /**
     * 获取stateheight
     */
    private fun getStateHeight(): Int {
        val stateBarHeight = ScreenUtils.getStatusBarHeight(this)
        Logc.i("======>stateBarHeight：" + stateBarHeight + ",dp=" + DensityUtils.px2dp(
            this,
            stateBarHeight.toFloat()
        ).toInt())
        return DensityUtils.px2dp(this, stateBarHeight.toFloat()).toInt()
    }

    /**
     * Title height in dp minus the status bar, so only the part below the status bar is reported.
     * For example, a 264 px title at density 3 (88 dp) minus 24 dp gives 64. Returns 0 when
     * mCustomTitle is null.
     */
    private fun getTitleHeight(): Int {
        var titleHeight = 0
        if (mCustomTitle != null) {
            val height = mCustomTitle.height
            Logc.i("======>height:" + height + ",dp=" + DensityUtils.px2dp(
                this,
                height.toFloat()
            ).toInt())
            titleHeight = DensityUtils.px2dp(this, height.toFloat()).toInt() - getStateHeight()
        }
        return titleHeight
    }

    /**
     * Makes the status bar transparent with dark icons and lets content draw under it; initData
     * runs last, after the window is configured.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //设置状态栏字体颜色
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//状态栏字体按钮改为黑色
        //设置状态栏背景透明颜色

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // Created for this activity without keeping a reference.
        GlobalLayoutUtil(this)
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Tells the page it became visible or hidden; both calls do nothing before initData sets
        // h5BridgeManager.
        h5BridgeManager?.viewAppear()
    }

    override fun onPause() {
        super.onPause()
        h5BridgeManager?.viewDisAppear()
    }

    /**
     * Order matters here: the bridge object gets the activity, title and handler first, then the
     * manager is built around mWebView, then the cookies are handled, and the URL is loaded last.
     */
    private fun initData() {
        //支持初始化的时候传自定义的接口类
        h5BridgeInterfaceArchieve = H5BridgeInterfaceArchieve()
        h5BridgeInterfaceArchieve?.setContent(this@CommonH5Activity, mCustomTitle)

        // A handler set beforehand takes priority; otherwise this activity's own handler is used.
        if (ih5ArchieveInterfaceImpl == null) ih5ArchieveInterfaceImpl = ih5ArchieveInterface

        h5BridgeInterfaceArchieve?.setIH5ArchieveInterface(ih5ArchieveInterfaceImpl)
        // The manager receives the same bridge object through this cast, so page calls reach the
        // handler set just above.
        val h5Interface: IH5BridgeInterface = h5BridgeInterfaceArchieve as IH5BridgeInterface
        h5BridgeManager =
            H5BridgeManager(this@CommonH5Activity, mWebView, h5Interface, null)
        h5OpenUrl = intent.getStringExtra(WEB_URL)

        // With the gray flag set, the x-senior-gray=1 cookie is written for the target URL and
        // flushed before loading; any error is logged and the page loads without it. Without the
        // flag, all WebView cookies are removed.
        val isGray = SharePreferencesUtil.getBoolean(mContext, "isGray")
        if (isGray) {
            try {
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
                cookieManager.setAcceptThirdPartyCookies(mWebView, true)
                cookieManager.setCookie(h5OpenUrl, "x-senior-gray=1")
                cookieManager.flush()
            } catch (e: Exception) {
                LogUtils.e("cookieManager error ${e.message}")
                e.printStackTrace()
            }
        } else {
            //非灰度时清除所有cookie
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies(object : ValueCallback<Boolean> {
                override fun onReceiveValue(value: Boolean?) {
                    Logc.e("cookieManager removeAllCookies $value")
                }
            })
        }
        h5BridgeManager?.loadUrl(h5OpenUrl)
    }

    override fun initCustomTitleConfig() {
        // Back arrow with empty title text; tapping it steps back in page history or finishes the
        // activity.
        mCustomTitle.setBackAndText(
            "",
            R.drawable.ic_title_back
        ) { onLeftClick() }
    }

    private fun onLeftClick() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            this@CommonH5Activity.finish()
        }
    }

    /**
     * Only RESULT_OK results are dispatched by request code. Cancels and RESULT_FAIL are reported
     * as failures, and every other result code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logc.e("requestCode:$requestCode  resultCode:$resultCode data:$data")

        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_101 -> {
                    //拍照
                    val path = data?.getStringExtra(IMAGE_URL)
                    ih5CallBack?.onSucess(path)
                }
                REQUEST_CODE_102 -> {
                    // 身份证识别
                    val path = data?.getStringExtra(IMAGE_URL)
                    ih5CallBack?.onSucess(path)
                }
                // Replaces the selection, clears earlier upload URLs, shows one loading dialog and
                // starts an upload for each file; an empty selection fails at once with a message.
                REQUEST_CODE_103 -> {
                    selectImages.clear()
                    uploadImgUrls.clear()
                    selectImages = (data?.getStringArrayListExtra(
                        "select_result"
                    ) ?: ArrayList()).toMutableList()
                    if (selectImages.size > 0) {
                        val files = mutableListOf<File>()
                        for (i in selectImages.indices) {
                            val file = File(selectImages[i])
                            files.add(file)
                        }
                        showDialog(getString(R.string.image_upload_ing))
                        for (i in files.indices) {
                            uploadImageToTencentCloud(files[i])
                        }
                    } else {
                        ih5CallBack?.onFailed("未选择图片")
                    }
                }
                // From Android Q the photo path is resolved from MediaUtils.curPhotoURI; below Q,
                // MediaUtils.curPhotoPath is used. Both are read from MediaUtils here, after the
                // capture returns.
                REQUEST_TAKE_PHOTO -> {
                    Logc.e("--image curPhotoPath-- " + MediaUtils.curPhotoPath)
                    Logc.e("--image curPhotoURI-- " + MediaUtils.curPhotoURI)
                    var filePath = MediaUtils.curPhotoPath
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        filePath = RxFileTool.getPathFromUri(this, MediaUtils.curPhotoURI)
                    }
                    if (filePath != null) {
                        com.calsalio.h5.sdk.utils.MediaUtils.scanFile(this, filePath)
                        addFileInfoToSelectFile(filePath)
                        handleCallback()
                    }
                }
                // Each selected path becomes a FileInfoBean and all are reported in one callback;
                // an empty selection reports an empty list.
                REQUEST_CHOOSER_IMAGE -> {
                    val uri = data?.getStringArrayListExtra("select_result")?.toMutableList()
                        ?: mutableListOf()
                    for (filePath in uri) {
                        Logc.e("--image filePath-- $filePath")
                        addFileInfoToSelectFile(filePath)
                    }
                    handleCallback()
                }
                // A result without a data URI, or whose URI cannot be turned into a path, returns
                // without answering the page.
                REQUEST_VIDEO_CAPTURE -> {
                    val uri = data?.data ?: return
                    val filePath = RxFileTool.getPathFromUri(this, uri) ?: return
                    Logc.e("--video uri-- $uri --video path-- $filePath")

                    com.calsalio.h5.sdk.utils.MediaUtils.scanFile(this, filePath)
                    addFileInfoToSelectFile(filePath)
                    handleCallback()
                }
                REQUEST_CHOOSER_VIDEO -> {
                    val uri = data?.data ?: return
                    val filePath = RxFileTool.getPathFromUri(this, uri) ?: return
                    Logc.e("--video uri-- $uri --video path-- $filePath")
                    addFileInfoToSelectFile(filePath)
                    handleCallback()
                }
                // From Android Q the URI is turned into a file through MediaUtils.uriToFileQ and
                // its absolute path is used; below Q the path is resolved directly from the URI.
                REQUEST_CHOOSER_FILE -> {
                    val uri = data?.data ?: return
                    var filePath: String? = null
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        filePath = MediaUtils.uriToFileQ(this, uri)?.absolutePath
                    } else {
                        filePath = RxFileTool.getPathFromUri(this, uri)
                    }
                    if (filePath != null) {
                        Logc.e("--file uri-- $uri --file path-- $filePath")
                        addFileInfoToSelectFile(filePath)
                        handleCallback()
                    }
                }
                REQUEST_TAKE_WATER_MARK -> {
                    //水印拍照
                    val path = data?.getStringExtra(IMAGE_URL)
                    ih5CallBack?.onSucess(path)
                }
                // Face check returns a URI string under IMAGE_URL; it is resolved to a path in the
                // same way as a picked file and reported as a one-item file list.
                REQUEST_FACE_CHECK -> {
                    val uriStr = data?.getStringExtra(IMAGE_URL)
                    val uri = Uri.parse(uriStr)

                    var filePath: String? = null
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        filePath = MediaUtils.uriToFileQ(this@CommonH5Activity, uri)?.absolutePath
                    } else {
                        filePath = RxFileTool.getPathFromUri(this@CommonH5Activity, uri)
                    }
                    if (filePath != null) {
                        Logc.e("--file uri-- $uri --file path-- $filePath")
                        addFileInfoToSelectFile(filePath)
                        handleCallback()
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // From 104 upward, the page receives {-1, "用户取消"} as JSON; cancels of 101 to 103 are
            // not reported.
            if (requestCode >= REQUEST_TAKE_PHOTO) {
                val failBean = CallBackFailBean(-1, "用户取消")
                ih5CallBack?.onFailed(GsonUtil.getInstance().toJson(failBean))
            }
        } else if (resultCode == RESULT_FAIL) {
            val path = data?.getStringExtra(FAIL_REASON)
            ih5CallBack?.onFailed(path)
        }
    }

    /**
     * Uploads one file, passing a size argument of 1024 * 10. Each success adds its URL. When the
     * count reaches selectImages.size, the dialog closes and the page gets the URLs joined by
     * commas in completion order, for example "u2,u1". Each failure closes the dialog and reports
     * its message, and the success branch is then not reached for that batch.
     */
    private fun uploadImageToTencentCloud(file: File) {
        UploadUtils.upLoadWithMaxSize(this, file.toString(), 1024 * 10, object : UploadCallBack {
            override fun onSuccess(url: String) {
                uploadImgUrls.add(url)

                if (uploadImgUrls.size == selectImages.size) {
                    hideDialog()
                    val builder = StringBuilder()
                    for (uploadImgUrl in uploadImgUrls) {
                        // A comma is written before every URL except the first, which is detected
                        // by the builder still being empty.
                        if (!StringUtils.isNullOrEmpty(builder.toString())) {
                            builder.append(",")
                        }
                        builder.append(uploadImgUrl)
                    }

                    ih5CallBack?.onSucess(builder.toString())
                }
            }

            override fun onFailed(errorCode: Int, msg: String) {
                //上传图片失败
                hideDialog()
                //这里向h5返回图片上传失败
                ih5CallBack?.onFailed(msg)
            }
        })
    }

    /**
     * The name is the text after the last slash, and the type is the text after the last dot:
     * "/sdcard/a/b.jpg" gives "b.jpg" and "jpg". With no dot in the path, the type is the whole
     * path. A path with no file on disk is skipped and marks the batch as failed.
     */
    private fun addFileInfoToSelectFile(filePath: String) {
        val fileName = filePath.substring(filePath.lastIndexOf("/") + 1)
        val type = filePath.substring(filePath.lastIndexOf(".") + 1)
        val file = File(filePath)
        if (file.exists()) {
            selectFileInfos.add(FileInfoBean(filePath, file.length(), fileName, type))
        } else {
            isSuccess = false
        }

    }

    /**
     * Reports the whole batch once: FileListBean JSON on success, or {-2, "文件不存在"} if any file was
     * missing. Then clears the list and resets the flag so the next request starts fresh.
     */
    private fun handleCallback() {
        if (isSuccess) {
            val fileListBean = FileListBean(selectFileInfos.toList())
            ih5CallBack?.onSucess(GsonUtil.getInstance().toJson(fileListBean))
        } else {
            val failBean = CallBackFailBean(-2, "文件不存在")
            ih5CallBack?.onFailed(GsonUtil.getInstance().toJson(failBean))
        }

        selectFileInfos.clear()
        isSuccess = true
    }

    /**
     * Both methods check isShowing first, so repeated calls from several upload callbacks neither
     * show the dialog twice nor dismiss a hidden one.
     */
    fun showDialog(content: String?) {
        if (!loadingDialog.isShowing) {
            loadingDialog.show(content)
        }
    }

    fun hideDialog() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    /**
     * Asks the page through webInterface.sideslipBack() whether it handled the back action; only a
     * result of exactly "true" stops native handling. Otherwise the WebView goes back in history
     * or the activity finishes, and this happens later, inside the evaluateJavascript callback.
     */
    override fun onBackPressed() {
        mWebView.evaluateJavascript("javascript:webInterface.sideslipBack()") { i ->
            Logc.e("----onReceiveValue-------$i")
            if ("true" != i) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack()
                } else {
                    this@CommonH5Activity.finish()
                }
            }
        }
    }

    /**
     * Consumes every back key press by returning true and lets the page's answer decide, as in
     * onBackPressed; other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        // 调用 javascript 中的函数
        mWebView.evaluateJavascript("javascript:webInterface.sideslipBack()") { i ->
            Logc.e("----onReceiveValue-------$i")
            if ("true" != i) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack()
                } else {
                    this@CommonH5Activity.finish()
                }
            }
        }
        return true
    }

    private val HARMONY_OS = "harmony"

    /**
     * Looks up a system class by reflection and compares its getOsBrand value with "harmony"; any
     * exception, including a missing class, gives false.
     */
    fun isHarmonyOS(): Boolean {
        var isHarmonyOS = false
        try {
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass)
            isHarmonyOS = (HARMONY_OS == osBrand)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isHarmonyOS
    }


    /**
     * Starts the watermark camera with the page's params unchanged; its result returns as
     * REQUEST_TAKE_WATER_MARK, and the path is forwarded to the page as is.
     */
    private fun gotoTakeWaterMarkPhoto(params: String) {
        ARouter.getInstance().build("/standard/activity/CommonTakingPhotoActivity")
            .withString(PARAMS_JSON, params)
            .navigation(this, REQUEST_TAKE_WATER_MARK)
    }
}
