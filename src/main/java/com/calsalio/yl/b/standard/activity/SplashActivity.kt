/*
 * Startup screen that hides the title, sets the map location privacy flags and requests the
 * logged-in user's tenant menu. After a fixed one-second delay it opens either the login screen or
 * MainActivity, depending on whether HetUserManager returns a user model. The menu request and the
 * timer run independently. Navigation does not wait for the menu, which AppUtils.setMenuList
 * stores whenever it arrives.
 */
package com.calsalio.yl.b.standard.activity

import android.view.View
import com.amap.api.location.AMapLocationClient
import com.blankj.utilcode.util.LogUtils
import com.google.gson.reflect.TypeToken
import com.calsalio.log.Logc
import com.calsalio.yl.b.standard.databinding.ActivitySplashBinding
import com.calsalio.yl.b.standard.model.PermissionsMenuBean
import com.calsalio.yl.b.standard.utils.AppUtils
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.base.api.BaseApi
import com.calsalio.yl.login.activity.LoginActivity
import com.calsalio.yl.login.manager.HetUserManager
import java.util.Timer
import java.util.TimerTask

class SplashActivity : BaseActivity() {
    private val binding: ActivitySplashBinding by lazy {
        ActivitySplashBinding.inflate(layoutInflater)
    }

    override fun getView(): View {
        return binding.root
    }

    override fun initView() {
        removeTitle()
        initMapSetting()

        getByLoginUser()

        // java.util.Timer runs this task on its own background thread after 1000 ms, and the
        // activity finishes right after navigating.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                Logc.d("---> SplashActivity getUserModel  ")
                val userModel = HetUserManager.getInstance().getUserModel()
                if (userModel == null) {
                    LoginActivity.start(this@SplashActivity, null)
                } else {
                    startActivity(MainActivity::class.java);
                }
                finish()
            }
        }, 1000)
    }

    private fun initMapSetting(){
        // The AMap location SDK expects these privacy show and agree flags to be set before a
        // location client is used.
        AMapLocationClient.updatePrivacyShow(application, true, true)
        AMapLocationClient.updatePrivacyAgree(application, true)
    }

    private fun getByLoginUser(){
        LogUtils.d("---> SplashActivity getByLoginUser ")
        val instance = BaseApi.instance
        val map = emptyMap<String, String>()
        // TypeToken keeps the generic element type, so Gson parses the response as a list of
        // PermissionsMenuBean instead of an erased List.
        val type = object : TypeToken<List<PermissionsMenuBean?>?>() {}.type
        // On failure the error is only printed, and setMenuList is not called.
        instance.get<List<PermissionsMenuBean>>("/v1/saas/senior/core/tenantMenu/getByLoginUser", map, type).subscribe(
            { data: List<PermissionsMenuBean> ->
                AppUtils.setMenuList(this, data)
            },
            { throwable: Throwable ->
                throwable.printStackTrace()
            }
        )
    }
}
