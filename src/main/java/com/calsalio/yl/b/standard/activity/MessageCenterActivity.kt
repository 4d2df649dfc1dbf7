/*
 * Shows the message center, a titled ViewPager2 fed by MessageCenterPagerAdapter whose tabs are
 * labelled warning, reminder and system messages. TabLayoutMediator reads each label from
 * tabTitles by page position, so every page the adapter reports needs an entry there.
 */
package com.calsalio.yl.b.standard.activity

import android.view.View
import com.google.android.material.tabs.TabLayoutMediator
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.adapter.MessageCenterPagerAdapter
import com.calsalio.yl.b.standard.databinding.ActivityMessageCenterBinding
import com.calsalio.yl.base.activity.BaseActivity

class MessageCenterActivity : BaseActivity() {
    private val binding: ActivityMessageCenterBinding by lazy {
        ActivityMessageCenterBinding.inflate(layoutInflater)
    }
    private val tabTitles = listOf("预警", "提醒", "系统消息")

    override fun getView(): View = binding.root

    override fun initView() {
        customTitle.setTitle(getString(R.string.message_center))
        val adapter = MessageCenterPagerAdapter(this)
        binding.viewpager.adapter = adapter
        TabLayoutMediator(
            binding.tabs, binding.viewpager
        ) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }
}
