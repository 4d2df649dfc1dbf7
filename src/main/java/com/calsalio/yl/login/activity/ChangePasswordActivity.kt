/*
 * Lets the user change the account password and then signs them out. Three text watchers copy the
 * trimmed field contents into oldPwd, newPwd and newPwdAgain and call handleStatus, which gates
 * the submit button. Submitting checks those values and posts the change request. On success it
 * calls logout, which ends the server session, clears local credentials and hands control to the
 * login screen.
 */
package com.calsalio.yl.login.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.calsalio.basic.AppNetDelegate
import com.calsalio.basic.constact.AppGlobalHost
import com.calsalio.basic.data.api.token.TokenManager
import com.calsalio.basic.data.http.retrofit2.RetrofitManager
import com.calsalio.basic.utils.SharePreferencesUtil
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.base.api.BaseApi
import com.calsalio.yl.login.R
import com.calsalio.yl.login.databinding.ActivityChangePasswordBinding
import com.calsalio.yl.login.manager.HetUserManager
import com.calsalio.yl.login.model.ChangePwdRequestBean
import com.calsalio.yl.login.utils.encryptToMD5
import com.calsalio.yl.login.utils.setCheckedChange

class ChangePasswordActivity : BaseActivity() {


    private val binding by lazy { ActivityChangePasswordBinding.inflate(layoutInflater) }
    override fun getView(): View {
        return binding.root
    }

    override fun initView() {
        customTitle.setTitle(getString(R.string.change_password))
        binding.etOldPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Stores the trimmed text, so a typed "abc12345 " is kept as "abc12345"; the other two
            // watchers do the same.
            override fun afterTextChanged(s: Editable?) {
                oldPwd = s.toString().trim()
                handleStatus()
            }

        })

        binding.etNewPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                newPwd = s.toString().trim()
                handleStatus()
            }

        })

        binding.etNewPasswordAgain.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                newPwdAgain = s.toString().trim()
                handleStatus()
            }

        })
        binding.cbShowOldPassword.setCheckedChange(binding.etOldPassword)
        binding.cbShowNewPassword.setCheckedChange(binding.etNewPassword)
        binding.cbShowNewPasswordAgain.setCheckedChange(binding.etNewPasswordAgain)
        binding.tvSubmit.setOnClickListener {
            changePassword()
        }
    }

    /**
     * Latest trimmed field values, which stay null until the matching field is first edited.
     */
    private var oldPwd: String? = null
    private var newPwd: String? = null
    private var newPwdAgain: String? = null

    /**
     * Checks run in order and stop at the first failure. Each password must be 8 to 20 letters or
     * digits, not all digits and not all letters, so "abc12345" passes while "12345678" and
     * "abcdefgh" fail. After that, both new entries must match.
     */
    private fun changePassword() {
        //密码正则
        if (oldPwd != null && !oldPwd!!.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$".toRegex())) {
            showErrorTip(R.string.login_error_tip_1)
            return
        }

        if (newPwd != null && !newPwd!!.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$".toRegex())) {
            showErrorTip(R.string.login_error_tip_1)
            return
        }
        //校验新密码
        if (newPwd != newPwdAgain) {
            // A mismatch is reported with a toast rather than the inline error tip.
            showToast(R.string.change_pwd_error_tip_4)
            return
        }

        // Both passwords go through encryptToMD5 before sending. Success leads straight to logout,
        // while failure prints the trace and shows the generic failure tip.
        BaseApi.instance.postBody(
            "/v1/saas/senior/core/changePassword",
            ChangePwdRequestBean(oldPwd?.encryptToMD5, newPwd?.encryptToMD5),
            String::class.java
        ).subscribe({
            logout()
        }, {
            it.printStackTrace()
            showToast(R.string.change_pwd_error_tip_2)
        })
    }

    private fun showErrorTip(msg: Int) {
        binding.tvErrorTips.visibility = View.VISIBLE
        binding.tvErrorTips.text = getString(msg)
    }


    private fun logout() {
        BaseApi.instance.get(
            "/v1/saas/senior/core/logout",
            mapOf("device" to "APP"),
            String::class.java
        ).subscribe({
            // Session clearing and navigation run on the main thread, since they touch views and
            // start an activity. If logout fails, the screen stays open and shows the same failure
            // tip as a rejected change.
            runOnUiThread {
                //移除token，用户信息等
                SharePreferencesUtil.removeKey(AppNetDelegate.getAppContext(), "loginToken")
                TokenManager.getInstance().clearAuth()
                HetUserManager.getInstance().clearUserModel()
                //清除Retrofit中的应用信息
                RetrofitManager.getBuilder()?.apply {
                    // Rebuilds the Retrofit client on the global host; this step is skipped when
                    // no builder is returned.
                    baseUrl(AppGlobalHost.getHost()).build();
                }
                showToast(R.string.change_pwd_error_tip_3)
                LoginActivity.start(this, null)
                finish()
            }
        }, {
            it.printStackTrace()
            showToast(R.string.change_pwd_error_tip_2)
        })
    }

    /**
     * Runs on every edit: hides any earlier error and enables submit only while all three values
     * are non-empty. For example, old "abc12345", new "abc12345x" and an empty repeat field keep
     * it disabled.
     */
    private fun handleStatus() {
        binding.tvErrorTips.visibility = View.GONE
        binding.tvSubmit.isEnabled =
            !(oldPwd.isNullOrEmpty() || newPwd.isNullOrEmpty() || newPwdAgain.isNullOrEmpty())
    }
}
