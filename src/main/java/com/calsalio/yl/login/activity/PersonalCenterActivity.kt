/*
 * Shows the signed-in user's portrait, nickname and account as rows, and opens the avatar or
 * nickname editing screens when those rows are tapped. The values are read again from
 * HetUserManager in onResume rather than in initView, so changes made on the opened screens show
 * up on return.
 */
package com.calsalio.yl.login.activity

import android.view.View
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.login.R
import com.calsalio.yl.login.databinding.ActivityPersonalCenterBinding
import com.calsalio.yl.login.manager.HetUserManager

class PersonalCenterActivity : BaseActivity() {

    /**
     * Inflated on first access, which is the getView call that hands its root over.
     */
    private val binding: ActivityPersonalCenterBinding by lazy { ActivityPersonalCenterBinding.inflate(layoutInflater) }

    override fun getView(): View {
        return binding.root
    }

    override fun initView() {
        customTitle.setTitle(getString(R.string.personal_center))
        binding.itemUserPortrait.setOnClickListener { _: View -> startActivity(PersonalIconActivity::class.java) }
        binding.itemUserNickName.setOnClickListener { startActivity(SetNicknameActivity::class.java) }
    }

    override fun onResume() {
        super.onResume()
        //头像性别要同步
        val userInfoBean = HetUserManager.getInstance().getUserModel()
        // A null user model passes null to every row; the sex value goes with the picture URL so
        // the row can choose a matching default portrait.
        binding.itemUserPortrait.setItemRightPic(userInfoBean?.picUrl, userInfoBean?.sex)
        binding.itemUserNickName.setItemValue(userInfoBean?.nickName)
        binding.itemUserNickName.setItemValueColor(R.color.color_4D4A6A)
        binding.itemUserAccount.setItemValue(userInfoBean?.userName)
        binding.itemUserAccount.setItemValueColor(R.color.color_4D4A6A)
    }

}
