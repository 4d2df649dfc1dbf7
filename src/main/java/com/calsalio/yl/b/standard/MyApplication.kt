/*
 * Application class that sets up the app's shared services, and only in the main process. The
 * companion `init` block runs when the class is first loaded, before `onCreate`. It registers the
 * database model classes, sets the database version and adds the bind UI lifecycle. `onCreate`
 * then calls `initApp`, which sets up the OkHttp interceptors, app credentials, database, push,
 * cloud environment and Clink SDK, and sends one `onCreate` to every lifecycle registered up to
 * that point. It also installs path and parameter rewriting for requests, plus two H5 SDK
 * callbacks. The location callback checks GPS, then permissions, then starts an AMap client that
 * reports one result and stops.
 */
package com.calsalio.yl.b.standard

import android.Manifest
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$standard`
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.meltezo.bioland.impl.BiolandProductConfigImpl
import com.meltezo.blolight.accessnet.impl.BloLightProductConfigImpl
import com.meltezo.common.ClinkSDK
import com.meltezo.common.manager.BindProductManager
import com.meltezo.yolanda.YolandaProductConfigImpl
import com.dev.bind.ui.HeTBindUILifeCycle
import com.calsalio.HLifeCycleManager
import com.calsalio.basic.AppDelegate
import com.calsalio.basic.AppNetDelegate
import com.calsalio.basic.AppSqliteDelegate
import com.calsalio.basic.data.http.okhttp.OkHttpManager
import com.calsalio.basic.data.http.okhttp.listener.RequestCallBack
import com.calsalio.basic.data.http.okhttp.util.RequestUtils
import com.calsalio.basic.utils.GsonUtil
import com.calsalio.basic.utils.HetThemeManager
import com.calsalio.basic.utils.SharePreferencesUtil
import com.calsalio.basic.utils.SystemInfoUtils
import com.calsalio.basic.utils.ToastUtil
import com.calsalio.basic.utils.permissions.RxPermissions
import com.calsalio.bind.HeTBindSdkLifeCycle
import com.calsalio.bind.util.Const
import com.calsalio.h5.sdk.HeTHFiveLifeCycle
import com.calsalio.h5.sdk.bean.LocationAddressBean
import com.calsalio.h5.sdk.bean.NewLocationBean
import com.calsalio.h5.sdk.biz.WebviewCacheManager
import com.calsalio.h5.sdk.callback.IGetLocationCallback
import com.calsalio.h5.sdk.manager.HetH5SdkManager
import com.calsalio.hetlogmanagersdk.LogManagerLifeCycle
import com.calsalio.log.Logc
import com.calsalio.sdk.ArgsBean
import com.calsalio.version.lib.VersionLifeCycle
import com.calsalio.yl.b.standard.utils.CloudEnvManager
import com.calsalio.yl.b.standard.utils.GrayInterceptor
import com.calsalio.yl.b.standard.utils.SystemUtils
import com.calsalio.yl.login.manager.HetUserManager
import com.calsalio.yl.login.model.NewUserInfoBean
import com.calsalio.yl.login.model.SaasUserInfoBean

import java.lang.ref.WeakReference
import java.util.TreeMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

import okhttp3.CacheControl
import okhttp3.Interceptor

import org.json.JSONException
import org.json.JSONObject

/**
 * Implementing CameraXConfig.Provider makes CameraX take its configuration from getCameraXConfig
 * below when it initializes itself.
 */
class MyApplication : Application(), CameraXConfig.Provider {
    companion object {
        //初始化数据库
        init {
            // Because this block runs at class initialization, the model classes and database
            // version are already set when initDB and AppDelegate.init run later in onCreate.
            Logc.d("---> MyApplication companion object 初始化数据库")
            AppDelegate.addModelClass(SaasUserInfoBean::class.java, NewUserInfoBean::class.java)
            // The version is 13 above AppSqliteDelegate.DB_VERSION. For example, if that constant
            // is 5, the value set here is 18.
            AppDelegate.setDatabaseVersion(AppSqliteDelegate.DB_VERSION + 9 + 4)
            HeTBindSdkLifeCycle.debug = false
            // Registered before any onCreate registration, so it is included in the single
            // HLifeCycleManager onCreate dispatch inside initApp.
            HLifeCycleManager.getInstance()
                .register(HeTBindUILifeCycle::class.java)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs once in every process of the app. Only the process whose name
        // equals the package name gets the setup below; any other process returns with nothing
        // initialized.
        val processName = SystemUtils.getProcessName(this@MyApplication, Process.myPid())
        //获得当前进程的名字
        //通过当前进程的名字和包的名字去比较，如果一致，则是当前进程
        if (processName == packageName) {
            initApp()
            //初始化主题样式
            HetThemeManager.getInstance().setTheme(R.style.Theme_B_Standard)
            // The old handler is captured before it is replaced and is called after the trace is
            // printed, so it still receives every crash. If none was set, the trace is only
            // printed.
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { t, e ->
                e.printStackTrace()
                previousHandler?.uncaughtException(t, e)
            }
        }
    }

    private fun initApp() {

        // 全局初始化ARouter
        initARouter()

        //初始化请求头
        OkHttpManager.headInterceptor = Interceptor { chain ->
            val token = SharePreferencesUtil.getString(this@MyApplication, "loginToken")
            // The token is read from preferences on each request, so a new login or logout applies
            // to the next call without rebuilding the client. A null or empty token sends an empty
            // authorization header.
            val encodedPath = chain.request().url.encodedPath
            val builder = chain.request().newBuilder()
            // For these two paths, header() replaces any existing Cache-Control with no-store, so
            // their responses are not stored.
            if (encodedPath.contains("/v1/saas/senior/public/fileUpload/getCredential") ||
                encodedPath.contains("/v1/saas/senior/public/fileUpload/getBucketInfo")
            ) {
                val cacheControl = CacheControl.Builder().noStore().build()
                builder.header("Cache-Control", cacheControl.toString())
            }
            // addHeader appends rather than replaces, so a request that already carries one of
            // these headers ends up with two values for it.
            builder.addHeader(
                "User-Agent",
                SystemInfoUtils.getUserAgent(AppNetDelegate.getAppContext(), "YOUR_APP_ID")
            )
                .addHeader("cookie", SystemInfoUtils.getTortanexStrategy())
                .addHeader("authorization", if (TextUtils.isEmpty(token)) "" else token)
                .addHeader("sysId", "4")
            chain.proceed(builder.build())
        }

        OkHttpManager.publicInterceptor = HeTInterceptor()
        // The gray flag is read once at startup. Only a stored true adds a GrayInterceptor, so
        // changing the flag takes effect on the next launch.
        val isGray = SharePreferencesUtil.getBoolean(this, "isGray")
        if (isGray) {
            val grayInterceptor = GrayInterceptor()
            grayInterceptor.setIsGray(isGray)
            OkHttpManager.addInterceptor(grayInterceptor)
        } else {
            OkHttpManager.getClient().interceptors.toMutableList().removeIf {
                it is GrayInterceptor
            }
        }
        //初始化公共Id 密钥
        AppDelegate.setAppId("YOUR_APP_ID")
        // The id and secret are set before AppDelegate.init is called.
        AppDelegate.setAppSecret("YOUR_APP_SECRET")
        //初始化组件
        AppDelegate.init(this@MyApplication)
        // The database is set up after AppDelegate.init, using the model classes and version
        // registered in the companion block.
        initDB()
        initJPush()
        // The application is passed inside a WeakReference.
        CloudEnvManager.restoreCloudEnv(WeakReference(this))
        //注册去指定的组件进行初始化
        HLifeCycleManager.getInstance().register(
            ArgsBean(HeTHFiveLifeCycle::class.java).argsTypes(String::class.java)
                .args("com.calsalio.sleep.common")
        )

        //h5缓存开关
        WebviewCacheManager.getInstance().setCache(true)

        //注册版本信息控制
        HLifeCycleManager.getInstance().register(VersionLifeCycle::class.java)
        //注册日志
        HLifeCycleManager.getInstance().register(LogManagerLifeCycle::class.java)
        // Called after the H5, version and log lifecycles are registered, so those are included in
        // this onCreate dispatch.
        HLifeCycleManager.getInstance().onCreate(this)

        // The Clink SDK starts after the lifecycle onCreate dispatch above.
        initClink(this)


        // resetPath adds a missing leading slash, then picks the path. A path containing
        // Const.Path.USER_INFO is checked first and becomes getByLoginUser, even if it is also
        // under /v1/saas/senior/. Paths under /v1/saas/senior/ or /v1/web/env/ are kept as they
        // are. Anything else goes to the proxy endpoint, so "device/bind" becomes
        // "/v1/saas/senior/newdevicemanage/iot/proxy/req". Null or empty input is returned
        // unchanged.
        RequestUtils.resetRequest(object : RequestCallBack {
            override fun resetPath(originalPath: String?): String? {
                return if (!TextUtils.isEmpty(originalPath) && originalPath != null) {
                    var t = originalPath
                    if (!t.startsWith("/")) {
                        t = "/$t"
                    }
                    when {
                        t.contains(Const.Path.USER_INFO) -> {
                            "/v1/saas/senior/core/user/getByLoginUser"
                        }
                        t.contains("/v1/saas/senior/") || t.contains("/v1/web/env/") -> {
                            t
                        }
                        else -> {
                            "/v1/saas/senior/newdevicemanage/iot/proxy/req"
                        }

                    }
                } else {
                    originalPath
                }
            }

            // resetParams changes the given map in place and returns it. With "device/bind" it
            // sets path "/device/bind" and httpMethod "1", which carries the original path along
            // with the proxy path from resetPath. An existing "path" key is kept. Null or empty
            // urlPath leaves the map untouched, without httpMethod.
            override fun resetParams(
                urlPath: String?,
                treeMap: TreeMap<String, String>
            ): TreeMap<String, String> {
                var t = urlPath
                if (!TextUtils.isEmpty(urlPath) && urlPath != null) {
                    if (!t!!.startsWith("/")) {
                        t = "/$t"
                    }
                    when {
                        // The two mqtt paths always get a fixed path value that overwrites any
                        // caller value, and transferRequire also gets isPush "0".
                        t.contains("/mqtt/transferRequire") -> {
                            treeMap["path"] = "/v5x/app/api/mqtt/transferRequire"
                            treeMap["isPush"] = "0"
                        }
                        t.contains("/mqtt/getConfig") -> {
                            treeMap["path"] = "/v5x/app/api/mqtt/getConfig"
                        }
                        else -> {
                            if (!treeMap.containsKey("path")) {
                                treeMap["path"] = t
                            }
                        }
                    }
                    treeMap["httpMethod"] = "1"
                }
                return treeMap
            }

            // Every request is sent as POST, whatever the argument.
            override fun requestMethod(s: String?): String {
                return "POST"
            }
        })
        //定位sdk
        HetH5SdkManager.getInstance()
            .setGetLocationInterface { jsonStr, callBack ->
                val locationManager =
                    getSystemService(LOCATION_SERVICE) as LocationManager
                // With GPS off, the location settings screen is opened and the call fails at once.
                // The H5 side must ask again after the user turns location on.
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application
                // context.
                val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                Logc.e("--------gpsEnabled---- $gpsEnabled")
                if (!gpsEnabled) {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        startActivity(intent)
                    } catch (ex: ActivityNotFoundException) {
                        // On devices with no location settings activity, a toast is shown instead.
                        ToastUtil.showToast(this@MyApplication, "请到设置中开启位置信息")
                    }
                    callBack.onFailed("gps disabled")
                } else {
                    // Runtime permission requests exist only from API 23. Below that, permissions
                    // are granted at install time, so location starts directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        RxPermissions.getInstance(AppDelegate.getAppContext()).request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ).subscribe { aBoolean: Boolean ->
                            if (aBoolean) {
                                getLocationFromGaoDe(jsonStr, callBack)
                            } else {
                                ToastUtil.showToast(
                                    this@MyApplication,
                                    "请打开相关权限！"
                                )
                                callBack.onFailed("permission denied")
                            }
                        }
                    } else {
                        getLocationFromGaoDe(jsonStr, callBack)
                    }
                }
            }
        HetH5SdkManager.getInstance()
            .setGetAccountInfoInterface { jsonStr, callBack ->
                Logc.d("---> MyApplication getUserModel ")
                // The logged-in user model is returned as Gson JSON. With no user, the failure
                // message is itself a JSON string with code 100.
                val userModel = HetUserManager.getInstance().getUserModel()
                if (null != userModel) {
                    callBack.onSucess(GsonUtil.getInstance().toJson(userModel))
                } else {
                    callBack.onFailed("{\"code\":100,\"msg\":\"用户未登录\"}")
                }
            }
    }

    private fun initARouter() {
        //模块化路由
        if (BuildConfig.DEBUG) {            // 这两行必须写在init之前，否则这些配置在init过程中将无效
            ARouter.openLog()     // 打印日志
            ARouter.openDebug()   // 开启调试模式(如果在InstantRun模式下运行，必须开启调试模式！线上版本需要关闭,否则有安全风险)
        }
        // No dex is scanned for the generated route classes here: ARouter's own group (init looks up
        // its interceptor service) is added before init, the app's group right after.
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        ARouter.init(this) // 尽可能早，推荐在Application中初始化
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$standard`())
    }

    private fun initDB() {
        Logc.d("---> MyApplication initDB()")
        AppDelegate.initActiveAndroid()
    }

    private fun initJPush() {
        //极光sdk
        JPushInterface.setDebugMode(true)
        // Collection consent is granted before JPushInterface.init is called.
        JCollectionAuth.setAuth(this, true)
        JPushInterface.init(this)
    }

    /**
     * 当终止应用程序对象时调用，不保证一定被调用
     */
    override fun onTerminate() {
        super.onTerminate()
        // Forwards termination to the lifecycle manager, so registered lifecycles get the same
        // callback.
        HLifeCycleManager.getInstance().onTerminate()
    }

    override fun getCameraXConfig(): CameraXConfig {
        // Camera work runs on the coroutine IO dispatcher's executor, and CameraX logs only at
        // ERROR level.
        return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
            .setCameraExecutor(Dispatchers.IO.asExecutor())
            .setMinimumLoggingLevel(Log.ERROR).build()
    }

    private fun getLocationFromGaoDe(jsonStr: String, callBack: IGetLocationCallback) {
        try {
            val jsonObject = JSONObject(jsonStr)
            // Missing keys fall back to defaults: no address, a 30000 ms network timeout and high
            // accuracy. So "{}" gives a Hight_Accuracy request without an address. Malformed JSON,
            // or a value of the wrong type, throws JSONException and reports "json parse
            // exception".
            val needAddress = if (jsonObject.has("geocode")) jsonObject.getBoolean("geocode") else false
            val timeOutValue = if (jsonObject.has("highAccuracyExpireTime")) jsonObject.getLong(
                "highAccuracyExpireTime"
            ) else 30000L
            val highMode =
                if (jsonObject.has("isHighAccuracy")) jsonObject.getBoolean("isHighAccuracy") else true
            // A new client is created for each H5 location request.
            val locationClient = AMapLocationClient(this)

            //设置定位监听
            locationClient.setLocationListener { location ->
                location?.let {
                    // An error code of 0 means the fix succeeded. Any other code logs the error
                    // and passes errorInfo to onFailed.
                    if (location.errorCode == 0) {
                        val newLocationBean = NewLocationBean()
                        newLocationBean.latitude = location.latitude
                        newLocationBean.longitude = location.longitude
                        newLocationBean.speed = location.speed
                        newLocationBean.accuracy = location.accuracy
                        newLocationBean.altitude = location.altitude
                        // The address is copied only when geocode was requested, even though
                        // isNeedAddress is always set to true.
                        if (needAddress) {
                            val locationAddressBean = LocationAddressBean()
                            locationAddressBean.country = location.country
                            locationAddressBean.province = location.province
                            locationAddressBean.city = location.city
                            locationAddressBean.district = location.district
                            locationAddressBean.street = location.street
                            locationAddressBean.streetNum = location.streetNum
                            locationAddressBean.poiName = location.poiName
                            locationAddressBean.cityCode = location.cityCode
                            newLocationBean.address = locationAddressBean
                        }
                        callBack.onSuccess(newLocationBean)
                    } else {
                        Log.e(
                            "AmapError",
                            "location Error, ErrCode:" + location.errorCode + ", errInfo:" + location.errorInfo
                        )
                        callBack.onFailed(location.errorInfo)
                    }
                    //停止定位
                    locationClient.stopLocation()
                }
            }

            //初始化定位参数
            val locationOption = AMapLocationClientOption()
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving低功耗模式
            locationOption.locationMode = if (highMode) AMapLocationMode.Hight_Accuracy else AMapLocationMode.Battery_Saving
            //设置是否只定位一次,默认为false
            locationOption.isOnceLocation = false
            //设置 网络请求超时时间
            locationOption.httpTimeOut = timeOutValue

            //设置是否允许模拟位置,默认为false，不允许模拟位置
            locationOption.isMockEnable = false
            // The client runs in continuous mode, so the stopLocation call in the listener is what
            // ends the requests after the first delivered location.
            locationOption.isOnceLocationLatest = true
            locationOption.isNeedAddress = true
            // Turning off the location cache keeps a cached position from being returned as the
            // result.
            locationOption.isLocationCacheEnable = false
            locationClient.setLocationOption(locationOption)
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            //启动定位
            locationClient.startLocation()
        } catch (e: JSONException) {
            e.printStackTrace()
            // JSON errors are reported to the H5 callback instead of being thrown.
            callBack.onFailed("json parse exception")
        }
    }

}

/** The Clink SDK's start in the app: the SDK, its BLE API off and the products it registers. */
fun initClink(application: Application) {
    //clink-初始化
    ClinkSDK.getInstance().init(application)
    // BLE API use is turned off right after the SDK is initialized.
    ClinkSDK.getInstance()
        .setDisableClinkBleApi(true)

    // 7214 is added to the upload-on-stop list and is also registered with
    // BloLightProductConfigImpl below, together with 7063.
    BloLightProductConfigImpl.addUploadDataOnStopCommandProduct(7214)
    BindProductManager.getInstance()
        .registerProduct(com.meltezo.blolight.accessnet.impl.BloLightProductConfigImpl::class.java,
            7063, 7214)

    // BiolandProductConfigImpl is registered for both 11282 and 11257.
    BindProductManager.getInstance().registerProduct(
        BiolandProductConfigImpl::class.java,
        11282,
        11257
    )
    // 12349 is excluded from saving its device id to Clink, then registered through the overload
    // that takes the number first and a single config class.
    ClinkSDK.getInstance().skipSaveDeviceIdToClink(12349)
    BindProductManager.getInstance()
        .registerProduct(12349, YolandaProductConfigImpl::class.java)
}
