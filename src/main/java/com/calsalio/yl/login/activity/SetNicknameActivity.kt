/*
 * Lets the logged-in user edit their nickname and save it to the server. A text watcher keeps the
 * trimmed input in curNickName. After each change, handleStatus enables the title-bar save action
 * only when that text is non-empty and differs from the nickname loaded from HetUserManager.
 * Saving posts the new name together with the stored user id and avatar URL. On success the cached
 * user model is rewritten and the screen closes; on failure the error message is shown.
 */
package com.calsalio.yl.login.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.base.api.BaseApi
import com.calsalio.yl.login.R
import com.calsalio.yl.login.constant.LoginConstant
import com.calsalio.yl.login.databinding.ActivitySetNicknameBinding
import com.calsalio.yl.login.manager.HetUserManager
import com.calsalio.yl.login.model.NewUserInfoBean
import com.calsalio.yl.login.model.UpdateInfoRequestBean

/**
 * 描述 ：设置昵称
 */
class SetNicknameActivity : BaseActivity() {

    companion object {
        /**
         * Cap on the trimmed nickname length; going past it removes one character and shows a
         * toast.
         */
        private const val MAX_LENGTH = 20
    }

    private val binding by lazy { ActivitySetNicknameBinding.inflate(layoutInflater) }
    private var curNickName: String? = null
    private var lastNickName: String? = null
    private var userInfoBean: NewUserInfoBean? = null

    override fun getView(): View {
        return binding.root
    }

    override fun initView() {
        customTitle.setTitle(getString(R.string.set_nickname))
        // Save starts disabled, and the handleStatus call at the end of initView re-evaluates it
        // once the current name is known.
        customTitle.tvTitleRight.isEnabled = false
        customTitle.setRightText(getString(R.string.save)) {
            saveNickname()
        }
        val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Trimming makes whitespace-only input count as empty, and stops added outer
                // spaces from counting as a change.
                curNickName = s.toString().trim()
                handleStatus()
                if ((curNickName?.length ?: 0) > MAX_LENGTH) {
                    // Removes the single character at offset (trimmed length − 1), e.g. 21 trimmed
                    // characters removes offset 20. Editing s fires this watcher again, which
                    // refreshes curNickName and the save state.
                    s?.delete((curNickName?.length?:0) - 1, (curNickName?.length?:0) - 1 + 1)
                    showToast(R.string.nickname_length_error)
                }
            }
        }
        binding.etSetNickname.addTextChangedListener(watcher)
        // Null when not logged in; the field then stays empty and saveNickname does nothing.
        userInfoBean = HetUserManager.getInstance().getUserModel()
        lastNickName = userInfoBean?.nickName
        if (userInfoBean != null) {
            // setText fires the watcher, so curNickName equals lastNickName and save stays
            // disabled until the user edits.
            binding.etSetNickname.setText(userInfoBean?.nickName)
            binding.etSetNickname.setSelection(binding.etSetNickname.length())
        }
        // Needed for the null-user case, where setText never runs the watcher.
        handleStatus()
    }

    private fun saveNickname() {
        userInfoBean?.let {
            // The same bean instance is the one persisted by setUserModel on success.
            it.nickName = curNickName
            BaseApi.instance.postBody(
                LoginConstant.PathUrl.UPDATE_INFO,
                UpdateInfoRequestBean(
                    it.userId,
                    curNickName,
                    it.picUrl ?: ""
                ), String::class.java
            )?.subscribe({
                // Stores the bean in ACache and the database with a fresh loginTime.
                HetUserManager.getInstance().setUserModel(userInfoBean)
                showToast(R.string.set_success)
                finish()
            }, {
                it.printStackTrace()
                showToast(it.message ?: "")
            })
        }
    }

    private fun handleStatus() {
        // Enabled and clickable are both driven by the same condition, covering the title text and
        // its container.
        customTitle.tvTitleRight.isEnabled = !curNickName.isNullOrEmpty() && curNickName != lastNickName
        customTitle.llTitleRight.isClickable = !curNickName.isNullOrEmpty() && curNickName != lastNickName
    }

}
