/*
 * Account security screen: it hands its view-bound layout to BaseActivity through getView, sets
 * the title in initView, and opens the password change screen when the change entry is tapped.
 */
package com.calsalio.yl.login.activity

import android.view.View
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.login.R
import com.calsalio.yl.login.databinding.ActivityAccountSafeBinding

class AccountSafeActivity : BaseActivity() {


    private val binding by lazy { ActivityAccountSafeBinding.inflate(layoutInflater) }

    override fun getView(): View {
        return binding.root
    }

    override fun initView() {
        customTitle.setTitle(getString(R.string.account_safe))
        binding.tvChange.setOnClickListener {
            startActivity(ChangePasswordActivity::class.java)
        }
    }
}
