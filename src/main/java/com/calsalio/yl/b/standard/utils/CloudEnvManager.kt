/*
 * Chooses which server environment the app talks to and applies it to shared host settings.
 * restoreCloudEnv must run first: it stores the context and picks an environment from
 * BuildConfig.APP_BUILD_TYPE. It falls back to the value saved under KEY_CLOUD_ENV only when the
 * build type matches none of the named ones. setCloudEnv then writes HttpUrl.H5_SERVER_HOST, the
 * AppDelegate host, AppConstant.hostType and GlobalConstant.h5PathUrl, and saves the environment's
 * string for the next restore. getAppBuildType maps the same build-type string to a separate enum
 * and changes no state.
 */
package com.calsalio.yl.b.standard.utils

import android.content.Context
import com.calsalio.basic.AppDelegate
import com.calsalio.basic.constact.AppConstant
import com.calsalio.basic.utils.SharePreferencesUtil
import com.calsalio.yl.b.standard.BuildConfig
import com.calsalio.yl.base.constant.GlobalConstant
import com.calsalio.yl.base.constant.HttpUrl
import java.lang.ref.WeakReference

object CloudEnvManager {

    /**
     * 编译时的环境
     */
    enum class AppBuildType {
        DEBUG,
        PRERELEASE,
        API,
        RELEASE,
        LINYING,

        LUOHE,

        PRE
    }

    /**
     * 云端环境
     */
    enum class CloudEnv {
        /**
         * TEST has no build-type string of its own. It is reached when no named build type matches
         * and nothing valid is saved, or when it is passed to setCloudEnv.
         */
        TEST,
        PRERELEASE,
        API,
        RELEASE,
        LINYING,

        LUOHE,
        PRE
    }

    /**
     * 临颍环境的平台地址
     */
    private const val LINYING_SERVER_HOST = "county-one.example"
    /**
     * 洛河环境的平台地址
     */
    private const val LUOHE_SERVER_HOST = "county-two.example"
    /**
     * 正式环境的平台地址
     */
    private const val SIYOU_SERVER_HOST = "district.example"

    /**
     * 预发布环境的平台地址
     */
    private const val PRE_HOST = "stage.example"

    /**
     * These are compared with BuildConfig.APP_BUILD_TYPE by exact, case-sensitive equality.
     */
    private const val APP_BUILD_TYPE_DEBUG = "debug"
    private const val APP_BUILD_TYPE_PRERELEASE = "prerelease"
    private const val APP_BUILD_TYPE_API = "api"
    private const val APP_BUILD_TYPE_RELEASE = "release"
    private const val APP_BUILD_TYPE_LINYING = "linying"

    private const val APP_BUILD_TYPE_LUOHE = "luohe"

    private const val APP_BUILD_TYPE_PRE = "pre"


    //sharepreper 的key
    private const val KEY_CLOUD_ENV = "CloudEnv"

    /**
     * Starts as RELEASE until restoreCloudEnv or setCloudEnv assigns it.
     */
    private var gEnv: CloudEnv = CloudEnv.RELEASE

    /**
     * Calling setCloudEnv or getEnvConfig before restoreCloudEnv throws
     * UninitializedPropertyAccessException. The context is held weakly, so get() can return null
     * once it is collected.
     */
    private lateinit var context: WeakReference<Context>

    fun restoreCloudEnv(context: WeakReference<Context>) {
        this.context = context
        // A named build type pins the environment. Any other string, such as debug, lets the saved
        // choice take effect. Either way the result is applied and saved again below.
        gEnv = if (APP_BUILD_TYPE_PRERELEASE == BuildConfig.APP_BUILD_TYPE) {
            CloudEnv.PRERELEASE
        } else if (APP_BUILD_TYPE_RELEASE == BuildConfig.APP_BUILD_TYPE) {
            CloudEnv.RELEASE
        } else if (APP_BUILD_TYPE_API == BuildConfig.APP_BUILD_TYPE) {
            CloudEnv.API
        } else if (APP_BUILD_TYPE_LINYING == BuildConfig.APP_BUILD_TYPE) {
            CloudEnv.LINYING
        } else if (APP_BUILD_TYPE_LUOHE == BuildConfig.APP_BUILD_TYPE) {
            CloudEnv.LUOHE
        } else if (APP_BUILD_TYPE_PRE == BuildConfig.APP_BUILD_TYPE) {
            CloudEnv.PRE
        } else {
            getEnvConfig()
        }
        setCloudEnv(gEnv)
    }

    private fun getEnvConfig(): CloudEnv {
        // A null result, or any unlisted string, falls through to TEST. This includes the "debug"
        // that cloudEnv2String writes for TEST.
        val cloudEnv = SharePreferencesUtil.getString(context.get(), KEY_CLOUD_ENV)
        if (cloudEnv != null) {
            when (cloudEnv) {
                "api" -> return CloudEnv.API
                "pre" -> return CloudEnv.PRE
                "luohe" -> return CloudEnv.LUOHE
                "linying" -> return CloudEnv.LINYING
                "prerelease" -> return CloudEnv.PRERELEASE
                "release" -> return CloudEnv.RELEASE
                else -> {
                }
            }
        }
        return CloudEnv.TEST
    }

    /**
     * This mirrors getEnvConfig's mapping. TEST is stored as "debug", which getEnvConfig turns
     * back into TEST.
     */
    private fun cloudEnv2String(env: CloudEnv): String? {
        when (env) {
            CloudEnv.RELEASE -> return "release"
            CloudEnv.PRERELEASE -> return "prerelease"
            CloudEnv.API -> return "api"
            CloudEnv.LINYING -> return "linying"
            CloudEnv.LUOHE -> return "luohe"
            CloudEnv.PRE -> return "pre"
            else -> return "debug"
        }
    }

    fun getCloudEnv(): CloudEnv {
        return gEnv
    }

    /**
     * Each branch sets the H5 URL with its scheme, the bare host for AppDelegate, and hostType: 1
     * for PRERELEASE, 2 for TEST, 0 otherwise. h5PathUrl is copied only after a branch has set
     * H5_SERVER_HOST. DeepLinkUtils checks link hosts against that value.
     */
    fun setCloudEnv(env: CloudEnv) {
        gEnv = env
        if (CloudEnv.PRERELEASE == env) {
            HttpUrl.H5_SERVER_HOST = "https://qa.example"
            // 预投环境
            AppDelegate.setHost("qa.example")
            AppConstant.hostType = 1
        } else if (CloudEnv.API == env) {
            HttpUrl.H5_SERVER_HOST = "https://portal.example"
            AppDelegate.setHost("portal.example")
            AppConstant.hostType = 0
        } else if (CloudEnv.RELEASE == env) {
            HttpUrl.H5_SERVER_HOST = "https://district.example"
            AppDelegate.setHost(SIYOU_SERVER_HOST)
            AppConstant.hostType = 0
        } else if (CloudEnv.LINYING == env) {
            HttpUrl.H5_SERVER_HOST = "https://county-one.example"
            // 临颍环境
            AppDelegate.setHost(LINYING_SERVER_HOST)
            AppConstant.hostType = 0
        } else if (CloudEnv.LUOHE == env) {
            HttpUrl.H5_SERVER_HOST = "https://county-two.example"
            // 洛河环境
            AppDelegate.setHost(LUOHE_SERVER_HOST)
            AppConstant.hostType = 0
        } else if (CloudEnv.PRE == env) {
            HttpUrl.H5_SERVER_HOST = "https://stage.example"
            // 预发布环境
            AppDelegate.setHost(PRE_HOST)
            AppConstant.hostType = 0
        } else {
            // Only TEST reaches this branch, because every other enum value has its own.
            gEnv = CloudEnv.TEST
            HttpUrl.H5_SERVER_HOST = "http://sandbox.example"

            AppDelegate.setHost("sandbox.example")
            AppConstant.hostType = 2
        }
        GlobalConstant.h5PathUrl = HttpUrl.H5_SERVER_HOST
        SharePreferencesUtil.putString(context.get(), KEY_CLOUD_ENV, cloudEnv2String(env))
    }

    /**
     * This uses the same order of checks as restoreCloudEnv. An unmatched string gives DEBUG
     * directly instead of reading the saved value.
     */
    fun getAppBuildType(): CloudEnvManager.AppBuildType {
        return if (APP_BUILD_TYPE_PRERELEASE == BuildConfig.APP_BUILD_TYPE) {
            CloudEnvManager.AppBuildType.PRERELEASE
        } else if (APP_BUILD_TYPE_RELEASE == BuildConfig.APP_BUILD_TYPE) {
            CloudEnvManager.AppBuildType.RELEASE
        } else if (APP_BUILD_TYPE_API == BuildConfig.APP_BUILD_TYPE) {
            CloudEnvManager.AppBuildType.API
        } else if (APP_BUILD_TYPE_LINYING == BuildConfig.APP_BUILD_TYPE) {
            CloudEnvManager.AppBuildType.LINYING
        } else if (APP_BUILD_TYPE_LUOHE == BuildConfig.APP_BUILD_TYPE) {
            CloudEnvManager.AppBuildType.LUOHE
        } else if (APP_BUILD_TYPE_PRE == BuildConfig.APP_BUILD_TYPE) {
            AppBuildType.PRE
        } else {
            CloudEnvManager.AppBuildType.DEBUG
        }
    }

}
