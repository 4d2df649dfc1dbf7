/*
 * Shows the user's avatar and, through an options sheet, lets them pick a new one from the gallery
 * or camera, or save the current one. A picked or captured image comes back through
 * onActivityResult and is passed to a UCrop step. The cropped file is then uploaded, and the
 * returned URL is posted to the user-info endpoint. Only after that post succeeds is the model
 * stored in HetUserManager and the image redrawn. userInfoBean, loaded in initView, is the state
 * that setImage, saving and uploading all read. Every outcome is reported through one reused
 * dialog via showMessage.
 */
package com.calsalio.yl.login.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.calsalio.basic.AppDelegate
import com.calsalio.basic.utils.permissions.RxPermissions
import com.calsalio.h5.sdk.callback.UploadCallBack
import com.calsalio.h5.sdk.utils.UploadUtils
import com.calsalio.log.Logc
import com.calsalio.ui.sdk.CommonSaveDialog
import com.calsalio.ui.sdk.CommonSheetDialog
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.base.api.BaseApi
import com.calsalio.yl.login.R
import com.calsalio.yl.login.adapter.bindImageFromUrl
import com.calsalio.yl.login.databinding.ActivityPersonalIconBinding
import com.calsalio.yl.login.manager.HetAvatarManager
import com.calsalio.yl.login.manager.HetUserManager
import com.calsalio.yl.login.manager.ILoginCallback
import com.calsalio.yl.login.model.NewUserInfoBean
import com.calsalio.yl.login.model.UpdateInfoRequestBean
import com.yalantis.ucrop.UCrop
import java.io.File

class PersonalIconActivity : BaseActivity(), CommonSheetDialog.OnSheetItemClick {

    /**
     * uploadZoom sets its picUrl as soon as the file upload returns a URL, before the info update
     * is confirmed.
     */
    private var userInfoBean: NewUserInfoBean? = null

    private val binding: ActivityPersonalIconBinding by lazy { ActivityPersonalIconBinding.inflate(layoutInflater) }

    /**
     * Built once on first use; in onItemClick, button indexes 0, 1 and 2 map to gallery, camera
     * and save in the order set here.
     */
    private val photoDialog: CommonSheetDialog by lazy {
        CommonSheetDialog(this).apply {
            setCancel(getString(R.string.btn_cancel))
            setButtons(
                getString(R.string.photo_album_to_choose),
                getString(R.string.take_a_picture),
                getString(R.string.save_photo)
            )
            setOnSheeItemClick(this@PersonalIconActivity)
        }
    }
    private val commonSaveDialog: CommonSaveDialog by lazy { CommonSaveDialog(mContext) }

    override fun getView(): View {
        return binding.root
    }

    override fun initView() {
        customTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        customTitle.ivTitleLeft.setImageResource(R.drawable.ic_title_back_white)
        customTitle.tvTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
        customTitle.setTitle(getString(R.string.personal_icon))
        // This right-hand icon is the only way the sheet is opened.
        customTitle.setRightImage(R.drawable.ic_title_more) { showPhotoDialog() }
        userInfoBean = HetUserManager.getInstance().getUserModel()
        setImage()
    }

    private fun showPhotoDialog() {
        // Repeated taps on the icon do not show the sheet a second time.
        if (!photoDialog.isShowing) {
            photoDialog.show()
        }
    }

    //动态申请相机权限
    private fun getCameraPer() {
        // Camera permission is requested at runtime from API 23 on; below that the photo is taken
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // 请求Camera权限
            RxPermissions.getInstance(AppDelegate.getAppContext())
                .request(Manifest.permission.CAMERA)
                .subscribe { granted: Boolean ->
                    if (granted) {
                        Logc.d(tag, "申请相机权限成功")
                        // Runs in the subscription callback once the user has answered the
                        // permission prompt.
                        HetAvatarManager.instance.takePhoto(this)
                    } else {
                        val s = getString(R.string.photo_permissions_error)
                        showToast(s)
                    }
                }
        } else {
            HetAvatarManager.instance.takePhoto(this)
        }
    }

    override fun onItemClick(index: Int) {
        when (index) {
            0 -> HetAvatarManager.instance.openGallery(this)
            1 -> {
                getCameraPer()
            }
            2 -> {
                val url = userInfoBean?.picUrl
                // With no model or nickname, the prefix becomes the text "null", giving "null_"
                // followed by the millisecond time.
                val name = userInfoBean?.nickName + '_' + System.currentTimeMillis()
                // isEmpty treats both null and "" as missing, so no save is attempted without a
                // portrait URL.
                if (TextUtils.isEmpty(url)) {
                    showMessage(
                        CommonSaveDialog.DialogStatus.Failure,
                        getString(R.string.photo_unselected)
                    )
                } else {
                    HetAvatarManager.instance.saveAvatar(url, name, object : ILoginCallback<String> {
                        override fun onSuccess(t: String, id: Int) {
                            showMessage(
                                CommonSaveDialog.DialogStatus.Success,
                                getString(R.string.photo_save_success)
                            )
                        }

                        override fun onFailure(code: Int, msg: String?, id: Int) {
                            showMessage(
                                CommonSaveDialog.DialogStatus.Failure,
                                getString(R.string.photo_save_fail)
                            )
                        }
                    })
                }
            }
            3 -> photoDialog.dismiss()
            else -> {}
        }
    }

    override fun onCancelClick() {}

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1 takes its image from the Uri held in HetAvatarManager, code 2 from the Uri
        // returned in data, and code 3 uploads the cropped result.
        if (resultCode == RESULT_OK && requestCode == 1) {
            val avatarUri = HetAvatarManager.avatarUri
            avatarUri?.let {
                HetAvatarManager.instance.startCropPhotoForUCrop(it, this)
            }
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            // A gallery result without data, or without a Uri in it, is dropped without any
            // message.
            if (data != null) {
                val gallery = data.data
                gallery?.let {
                    HetAvatarManager.instance.startCropPhotoForUCrop(it, this)
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            uploadZoom()
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Logc.e(tag, data?.let { UCrop.getError(it)?.message })
        }
    }

    //上传裁剪的图片
    private fun uploadZoom() {
        Logc.e("拍照上传................................")
        // Reads the path the crop step saved to; this method runs only after the crop result has
        // arrived.
        val zoomImageSaveName = HetAvatarManager.instance.zoomImageSaveName
        val uploadFile = File(zoomImageSaveName)
        try {
            UploadUtils.upLoad(this, uploadFile.toString(), object : UploadCallBack {
                override fun onSuccess(imgUrl: String) {
                    // Written before the server update, so a failed update still leaves the new
                    // URL in this activity's copy.
                    userInfoBean?.picUrl = imgUrl
                    val updateInfoRequestBean = UpdateInfoRequestBean(
                        userInfoBean?.userId,
                        userInfoBean?.nickName, imgUrl
                    )
                    // Sends the user id, the nickname and the new URL; the response body itself is
                    // not read.
                    val observable = BaseApi.instance.postBody(
                        "/v1/saas/senior/core/user/updateInfo",
                        updateInfoRequestBean, String::class.java
                    )
                    observable.subscribe(
                        { reponse: String? ->
                            HetUserManager.getInstance().setUserModel(userInfoBean)
                            setImage()
                            showMessage(
                                CommonSaveDialog.DialogStatus.Success,
                                getString(R.string.photo_upload_success)
                            )
                        }
                    ) { throwable: Throwable ->
                        throwable.printStackTrace()
                        showMessage(
                            CommonSaveDialog.DialogStatus.Failure,
                            getString(R.string.photo_upload_fail)
                        )
                    }
                }

                // An upload failure stops before the server update, so neither the stored model
                // nor the portrait changes.
                override fun onFailed(code: Int, msg: String) {
                    showMessage(CommonSaveDialog.DialogStatus.Failure, getString(R.string.photo_upload_fail))
                }


            })

        } catch (e: Exception) {
            showMessage(CommonSaveDialog.DialogStatus.Failure, getString(R.string.photo_upload_fail))
            Logc.e(tag, e.toString())
        }
    }

    private fun setImage() {
        // A sex value of 1 picks the girl placeholder; any other value, including null, picks the
        // boy one.
        bindImageFromUrl(binding.ivUserPic,
            userInfoBean?.picUrl,
            placeholder = ContextCompat.getDrawable(
                this, if (userInfoBean?.sex == 1) R.drawable.ic_default_portrait_girl_big
                else R.drawable.ic_default_portrait_boy_big
            )
        )
    }

    fun showMessage(dialogStatus: CommonSaveDialog.DialogStatus?, message: String?) {
        // Posted to the UI thread so that the upload and network callbacks can report through it.
        runOnUiThread {
            // The same lazily built dialog is reused, so each call replaces the previous message
            // and status.
            commonSaveDialog.setMessage(message)
            commonSaveDialog.setDialogStatus(dialogStatus)
            commonSaveDialog.show()
        }
    }

    companion object {
        /**
         * Passed as the tag in the Logc calls that take one.
         */
        val tag: String = PersonalIconActivity::class.java.simpleName
    }

}
