/*
 * Settings screen that toggles a saved message-prompt flag, shows and clears the cache size, opens
 * the account-safety and about screens, and logs out. One lazily built CustomTipDialog serves
 * three confirm actions. Each click handler assigns its callback just before calling show, so a
 * confirm runs whichever callback was set last. Logout calls the server, then clears the stored
 * token, the auth state and the user model whether or not the call succeeded, and returns to the
 * login screen.
 */
package com.calsalio.yl.b.standard.activity

import android.view.View
import com.calsalio.basic.AppNetDelegate
import com.calsalio.basic.constact.AppGlobalHost
import com.calsalio.basic.data.api.token.TokenManager
import com.calsalio.basic.data.http.retrofit2.RetrofitManager
import com.calsalio.basic.utils.SharePreferencesUtil
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.databinding.ActivitySettingBinding
import com.calsalio.yl.b.standard.manager.DataCleanManager
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.base.api.BaseApi
import com.calsalio.yl.base.view.CustomTipDialog
import com.calsalio.yl.base.view.CustomTipDialogCallBack
import com.calsalio.yl.login.activity.AccountSafeActivity
import com.calsalio.yl.login.activity.LoginActivity
import com.calsalio.yl.login.manager.HetUserManager

class SettingActivity : BaseActivity() {
    /**
     * In-memory copy of the "promptSwitch" preference; it is loaded in initView and written back
     * on every toggle in handlePromptSwitch.
     */
    private var promptSwitch = false
    private val binding: ActivitySettingBinding by lazy {
        ActivitySettingBinding.inflate(layoutInflater)
    }
    private val customTipDialog: CustomTipDialog by lazy {
        CustomTipDialog(this)
    }

    /**
     * Runs only after the user confirms turning the prompt off; cancel leaves the switch on.
     */
    private val messagePromptCallBack: CustomTipDialogCallBack =
        object : CustomTipDialogCallBack {
            override fun onConfirmClick() {
                handlePromptSwitch()
            }

            override fun onCancelClick() {}
        }

    private val clearCacheCallBack: CustomTipDialogCallBack =
        object : CustomTipDialogCallBack {
            override fun onConfirmClick() {
                showDialog(getString(R.string.clear_cache_ing))
                DataCleanManager.clearAllCache(mContext)
                hideDialog()
                showToast(getString(R.string.clear_cache_finish))
                // The size is read again after clearing, so the item shows what remains rather
                // than the value read in initView.
                binding.itemClearCache.setItemValue(DataCleanManager.getTotalCacheSize(this@SettingActivity))
            }

            override fun onCancelClick() {}
        }


    private val logOutCallBack: CustomTipDialogCallBack =
        object : CustomTipDialogCallBack {
            override fun onConfirmClick() {
                logout()
            }

            override fun onCancelClick() {}
        }


    override fun getView(): View {
        return binding.root
    }

    override fun initView() {
        customTitle.setTitle(getString(R.string.setting))
        promptSwitch = SharePreferencesUtil.getBoolean(this, "promptSwitch")
        handleImage()
        // Turning the switch off goes through the confirm dialog, while turning it on toggles at
        // once.
        binding.ivMessagePromptSwitch.setOnClickListener {
            if (promptSwitch) {
                customTipDialog.customTipDialogCallBack = messagePromptCallBack
                customTipDialog.show(getString(R.string.message_close_prompt), getString(R.string.confirm_close))
            }else {
                handlePromptSwitch()
            }
        }


        binding.itemAccountSafe.setOnClickListener {
            startActivity(AccountSafeActivity::class.java)
        }


        binding.itemClearCache.setItemValue( DataCleanManager.getTotalCacheSize(this))
        binding.itemClearCache.setOnClickListener {
            customTipDialog.customTipDialogCallBack = clearCacheCallBack
            customTipDialog.show(getString(R.string.clear_cache_prompt))
        }

        binding.itemAbout.setItemName(String.format(getString(R.string.format_about), getString(R.string.app_name)))
        binding.itemAbout.setItemValue("V3.24.0")

        binding.itemAbout.setOnClickListener {
            startActivity(AboutUsActivity::class.java)
        }


        binding.tvLogOut.setOnClickListener{
            customTipDialog.customTipDialogCallBack = logOutCallBack
            customTipDialog.show(getString(R.string.logout_prompt))
        }
    }

    private fun handlePromptSwitch(){
        // Flip, persist, then redraw: handleImage reads the in-memory value, so it must run after
        // the toggle.
        promptSwitch =
            !promptSwitch
        SharePreferencesUtil.putBoolean(this,"promptSwitch", promptSwitch)
        handleImage()
    }


    private fun handleImage(){
        if (promptSwitch) {
            binding.ivMessagePromptSwitch.setImageResource(R.drawable.ic_switch_open)
        }else{
            binding.ivMessagePromptSwitch.setImageResource(R.drawable.ic_switch_close)
        }
    }

    private fun logout() {
        showDialog(getString(R.string.logout_ing))
        // GET to the logout endpoint with device=APP. The response body is not used; only success
        // or failure matters.
        BaseApi.instance["/v1/saas/senior/core/logout", mapOf("device" to "APP"), String::class.java]
            .subscribe({
                // Success is posted to the UI thread because logoutSuccess hides a dialog and
                // starts an activity.
                runOnUiThread { logoutSuccess() }
            }) { throwable ->
                // Clear the local session even if the server call failed
                throwable.printStackTrace()
                logoutSuccess()
            }
    }

    private fun logoutSuccess() {
        hideDialog()
                // The local session is dropped in three places: the saved "loginToken", the auth
                // held by TokenManager and the user model in HetUserManager.
                SharePreferencesUtil.removeKey(AppNetDelegate.getAppContext(), "loginToken")
        TokenManager.getInstance().clearAuth()
                HetUserManager.getInstance().clearUserModel();
                // Reset the Retrofit base url to the default host
                if (RetrofitManager.getBuilder() != null) {
                    RetrofitManager.getBuilder().baseUrl(AppGlobalHost.getHost()).build()
                }


        LoginActivity.start(this, null)
        // Finishing removes settings from the back stack, so pressing back on the login screen
        // does not return here.
        finish()

    }


}
