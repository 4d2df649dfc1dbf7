/*
 * Shows the about-us screen and checks for an app update when the version row is tapped. The
 * listener either opens the update dialog with the returned bean or shows a toast. The dialog is
 * built only on its first use.
 */
package com.calsalio.yl.b.standard.activity

import com.calsalio.basic.utils.ToastUtil
import com.calsalio.library.version.IVersionSDK
import com.calsalio.library.version.VersionListener
import com.calsalio.sdk.HService
import com.calsalio.version.lib.bean.AppVersionBean
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.databinding.ActivityAboutUsBinding
import com.calsalio.yl.b.standard.view.VersionUpdateDialog
import com.calsalio.yl.base.activity.BaseActivity
import android.view.View

//关于我们（版本更新）
class AboutUsActivity : BaseActivity() {


    private val binding by lazy {
        ActivityAboutUsBinding.inflate(layoutInflater)
    }


    private val updateDialog: VersionUpdateDialog by lazy {
        VersionUpdateDialog(this)
    }

    override fun getView(): View {
        return binding.root
    }


    override fun initView() {
        customTitle.setTitle(getString(R.string.about_us))



        // The service is looked up once per initView and cast unchecked to the AppVersionBean
        // type, so the listener below receives that bean type on every tap.
        val iVersionSDK = HService.getService(IVersionSDK::class.java) as IVersionSDK<AppVersionBean>

        binding.tvVersionUpdate.setOnClickListener {
            iVersionSDK.checkLatestVersionInfo(this,
                object : VersionListener<AppVersionBean> {
                    override fun hasNewVersion(t: AppVersionBean?) {
                        // Skips the dialog if the answer arrives after the activity began
                        // finishing, and a null bean shows nothing.
                        if (isFinishing) return
                        t?.let {
                            updateDialog.show(it)
                        }
                    }

                    // The failure code and message are not used, and the user sees the
                    // latest-version string as a toast.
                    override fun checkAppVersionFailure(p0: Int, p1: String?) {
                        ToastUtil.showToast(mContext, getString(R.string.this_is_the_latest_version))

                    }
                })
        }


    }

}
