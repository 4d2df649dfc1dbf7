/*
 * Shows a centered, non-cancelable dialog with the current and new version strings and the release
 * notes, then either installs an already downloaded package or starts a download service. Call
 * show with the version bean first. It fills the views, wires the buttons and stores the bean so
 * update can put it into the service intent. update then subscribes to download events and turns
 * each one into a loading dialog or a toast on the calling activity.
 */
package com.calsalio.yl.b.standard.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.calsalio.basic.base.RxManage
import com.calsalio.basic.utils.ScreenUtils
import com.calsalio.basic.utils.SharePreferencesUtil
import com.calsalio.basic.utils.ToastUtil
import com.calsalio.ui.sdk.BaseDialog
import com.calsalio.version.lib.bean.AppVersionBean
import com.calsalio.version.lib.event.HetApkUpdateEvent
import com.calsalio.version.lib.manager.HetVersionUpdateManager
import com.calsalio.version.lib.ui.service.HetUpdateService
import com.calsalio.version.lib.utils.CommonApkUpdateUtil
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.adapter.UpdateExplainAdapter
import com.calsalio.yl.b.standard.databinding.DialogVersionUpdateBinding
import com.calsalio.yl.base.utils.dp

class VersionUpdateDialog(
    private val curContext: Context,
    theme: Int = R.style.HetUi_DialogFadeIn
) : BaseDialog(curContext, theme) {

    private var appVersionBean: AppVersionBean? = null


    /**
     * Inflated on first access, which happens in init, so the views exist before show fills them.
     */
    private val binding by lazy {
        DialogVersionUpdateBinding.inflate(LayoutInflater.from(curContext), null, false)
    }


    init {
        setContentView(binding.root)
        // The back key and outside taps do not close the dialog; only the two buttons dismiss it.
        setCancelable(false)

        window?.apply {
            setWindowAnimations(R.style.HetUi_DialogFadeIn)
            setGravity(Gravity.CENTER)

            // Width is the screen width minus 80dp; for example, 1080px at density 3 gives 1080 -
            // 240 = 840px.
            setLayout((ScreenUtils.getScreenWidth(curContext).toFloat() - 80.dp(this@VersionUpdateDialog.context)).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    fun show(appVersionBean: AppVersionBean) {
        this.appVersionBean = appVersionBean
        binding.tvCurVersion.text = curContext.getString(R.string.format_cur_version).format("3.24.0")
        binding.tvNewVersion.text = curContext.getString(R.string.format_new_version).format(appVersionBean.externalVersion)

        // A null releaseNote becomes an empty string, whose split yields one empty item, so the
        // list shows a single blank line rather than none.
        val listExplain = (appVersionBean.releaseNote ?: "").split("\n")
        val binderAdapter = UpdateExplainAdapter()
        binding.listExplain.adapter = binderAdapter
        binderAdapter.submitList(listExplain)

        // With cancel hidden and the dialog non-cancelable, the update button is the only way out.
        if ("2" == appVersionBean.status) {
            //强制更新
            binding.tvCancel.visibility = View.GONE
        } else {
            binding.tvCancel.visibility = View.VISIBLE
        }

        binding.tvCancel.setOnClickListener {
            dismiss()
        }
        binding.tvUpdate.setOnClickListener {
            dismiss()

            val newVersion: Int = appVersionBean.mainVersion.toInt()
            // If the stored "appVersion" equals the offered main version, the stored "apkUri" is
            // installed instead of downloading again.
            if (SharePreferencesUtil.getInt(curContext, "appVersion") == newVersion) {
                val apkUri = SharePreferencesUtil.getString(
                    curContext,
                    "apkUri"
                )
                CommonApkUpdateUtil.startInstall(curContext, apkUri, null)
            } else {
                // Requires that the dialog was built with an Activity context, or the cast fails.
                update(curContext as Activity, null)
            }
        }
        super.show()
    }

    private fun update(activity: Activity, applicationId: String?) {
        val updateService = Intent(activity, HetUpdateService::class.java)
        updateService.putExtra("appVersion", appVersionBean)
        updateService.putExtra("savePath", "tortanex/version") //设置下载升级包的保存路径

        if (!TextUtils.isEmpty(applicationId)) {
            updateService.putExtra("_applicationId", applicationId)
        }
        activity.startService(updateService)
        // Progress arrives through RxManage under the "het_event_update_download" key, and the
        // handler reacts only to the three event types below.
        RxManage.getInstance().register("het_event_update_download") { e ->
            val event = e as HetApkUpdateEvent
            val progress = event.progress.toInt()
            val total = event.total

            // Percent of the download received: progress 512 of total 2048 gives 0.25 * 100 = 25.
            val p = ((progress.toFloat() / total) * 100).toInt()

            if (event.eventType === HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_FAIL) {
                HetVersionUpdateManager.getInstance().hideLoadingDialog(activity)
                ToastUtil.showShortToast(activity, activity.getString(com.calsalio.yl.b.standard.R.string.common_version_download_fail))
            }
            if (event.eventType === HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_SUCCESS) {
                HetVersionUpdateManager.getInstance().hideLoadingDialog(activity)
                ToastUtil.showShortToast(activity, activity.getString(com.calsalio.yl.b.standard.R.string.common_version_download_success))
            }
            if (event.eventType === HetApkUpdateEvent.ApkUpdateEventType.DOWNLOADING) {
                // Each DOWNLOADING event shows the loading dialog again with the newer percent in
                // its text.
                HetVersionUpdateManager.getInstance().showLoadingDialog(activity, activity.resources.getString(com.calsalio.yl.b.standard.R.string.common_version_downloading_progress) + p + "%")
            }
        }
    }
}
