/*
 * Lets a user pick which backend environment the app talks to and turn a gray flag on or off. In
 * debug builds it checks the radio button that matches the stored cloud environment; in other
 * builds it hides the network section. Picking a radio button stores the new environment through
 * CloudEnvManager and then runs logout(). logout() calls the logout endpoint, and on both success
 * and failure it clears the stored token, auth and user model, points the Retrofit builder at the
 * current host, releases BaseApi and opens LoginActivity. The gray checkbox saves "isGray" in
 * shared preferences and turns the GrayInterceptor on the shared OkHttp client on or off.
 */
package com.calsalio.yl.b.standard.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.calsalio.basic.AppNetDelegate
import com.calsalio.basic.constact.AppGlobalHost
import com.calsalio.basic.data.api.token.TokenManager
import com.calsalio.basic.data.http.okhttp.OkHttpManager
import com.calsalio.basic.data.http.retrofit2.RetrofitManager
import com.calsalio.basic.utils.SharePreferencesUtil
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.databinding.ActivitySwitchBinding
import com.calsalio.yl.b.standard.utils.CloudEnvManager
import com.calsalio.yl.b.standard.utils.GrayInterceptor
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.base.api.BaseApi
import com.calsalio.yl.login.activity.LoginActivity
import com.calsalio.yl.login.manager.HetUserManager
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import okhttp3.Interceptor

// 环境设置：网络环境选择仅Debug版显示
class SwitchActivity : BaseActivity() {
    /**
     * Inflated lazily on first access, which happens when the base class calls getView().
     */
    private val binding by lazy { ActivitySwitchBinding.inflate(layoutInflater) }
    override fun getView(): View = binding.root

    override fun initView() {
        customTitle.setTitle("环境切换")
        initNetworkSelect()
    }

    private fun initNetworkSelect() {
        // Fills in the current selection before any listener is attached, so this programmatic
        // check does not trigger logout().
        if (CloudEnvManager.getAppBuildType() == CloudEnvManager.AppBuildType.DEBUG) {
            when (CloudEnvManager.getCloudEnv()) {
                // Picks the button by child index, so the layout's child order must stay TEST,
                // PRERELEASE, API, RELEASE, LINYING, LUOHE, PRE; reordering the XML checks the
                // wrong button.
                CloudEnvManager.CloudEnv.TEST -> (binding.rgNetwork.getChildAt(0) as RadioButton).isChecked = true
                CloudEnvManager.CloudEnv.PRERELEASE -> (binding.rgNetwork.getChildAt(1) as RadioButton).isChecked = true
                CloudEnvManager.CloudEnv.API -> (binding.rgNetwork.getChildAt(2) as RadioButton).isChecked = true
                CloudEnvManager.CloudEnv.RELEASE -> (binding.rgNetwork.getChildAt(3) as RadioButton).isChecked = true
                CloudEnvManager.CloudEnv.LINYING -> (binding.rgNetwork.getChildAt(4) as RadioButton).isChecked = true
                CloudEnvManager.CloudEnv.LUOHE -> (binding.rgNetwork.getChildAt(5) as RadioButton).isChecked = true
                CloudEnvManager.CloudEnv.PRE -> (binding.rgNetwork.getChildAt(6) as RadioButton).isChecked = true
                else -> {}
            }
        } else {
            binding.llNetworkContainer.visibility = View.GONE
        }

        // The listener is attached even when the section is hidden. Any change of checked id logs
        // the user out, including an id not matched below, which leaves the environment unchanged.
        binding.rgNetwork.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.rbApi -> CloudEnvManager.setCloudEnv(CloudEnvManager.CloudEnv.API)
                    R.id.rbITest -> CloudEnvManager.setCloudEnv(CloudEnvManager.CloudEnv.PRERELEASE)
                    R.id.rbLinYing -> CloudEnvManager.setCloudEnv(CloudEnvManager.CloudEnv.LINYING)
                    R.id.rbLuohe -> CloudEnvManager.setCloudEnv(CloudEnvManager.CloudEnv.LUOHE)
                    R.id.rbPre -> CloudEnvManager.setCloudEnv(CloudEnvManager.CloudEnv.PRE)
                    R.id.rbRelease -> CloudEnvManager.setCloudEnv(CloudEnvManager.CloudEnv.RELEASE)
                    R.id.rbTest -> CloudEnvManager.setCloudEnv(CloudEnvManager.CloudEnv.TEST)
                }
                logout()
            }
        })

        // Restored before its listener is attached, so this does not call setGray(); the saved
        // flag is only applied to the client when the user toggles the box.
        binding.cbGray.isChecked = SharePreferencesUtil.getBoolean(mContext, "isGray")
        binding.cbGray.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                SharePreferencesUtil.putBoolean(mContext, "isGray", isChecked)
                setGray(isChecked)
            }
        })
    }

    private fun setGray(isGray: Boolean) {
        // A GrayInterceptor already on the client is reused; a new one is added only when none exists.
        val current: List<Interceptor> = OkHttpManager.getClient().interceptors
        val existing = current.filterIsInstance<GrayInterceptor>()
        if (isGray) {
            if (existing.isNotEmpty()) {
                existing.forEach { interceptor -> interceptor.setIsGray(true) }
            } else {
                (GrayInterceptor().apply {
                    this.setIsGray(isGray)
                }).let { interceptor -> OkHttpManager.addInterceptor(interceptor) }
            }
        } else {
            // Turning gray off only flips interceptors that already exist; none is added or
            // removed.
            existing.forEach { interceptor -> interceptor.setIsGray(false) }
        }
    }

    /**
     * The response body is ignored: the request only tells the server, and local sign-out goes
     * ahead either way.
     */
    private fun logout() {
        val param = mapOf("device" to "APP")
        val observable = BaseApi.instance.get(
            "/v1/saas/senior/core/logout",
            param,
            String::class.java
        )

        observable.subscribe({ s -> logoutSuccess() },
            { throwable ->
                throwable.printStackTrace()
                // A failed request still clears local state, so switching environments never
                // leaves the user logged in against the old host.
                logoutSuccess()
            })
    }

    private fun logoutSuccess() {
        // The subscription callbacks may arrive on any thread, so the UI work and navigation are
        // posted to the main thread.
        runOnUiThread {
            //退出登陆
            SharePreferencesUtil.removeKey(
                AppNetDelegate.getAppContext(),
                "loginToken"
            )


            TokenManager.getInstance().clearAuth()
            HetUserManager.getInstance().clearUserModel()


            // Resets the shared builder's base URL to AppGlobalHost.getHost() so later Retrofit
            // clients built from it use that host.
            if (RetrofitManager.getBuilder() != null) {
                RetrofitManager.getBuilder().baseUrl(AppGlobalHost.getHost()).build()
            }
            BaseApi.release()


            // Opens the login screen after all auth state is cleared, so the next sign-in starts
            // clean.
            LoginActivity.start(this, null)
        }
    }

    companion object {
        /**
         * Uses a plain Intent with no flags, so the caller should pass an Activity context; a
         * non-Activity context would need FLAG_ACTIVITY_NEW_TASK.
         */
        fun start(context: Context) {
            val intent = Intent(context, SwitchActivity::class.java)
            context.startActivity(intent)
        }
    }
}
