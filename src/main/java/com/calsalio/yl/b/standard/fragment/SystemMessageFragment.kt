/*
 * Shows the system-message tab of the message centre. getCurView inflates
 * FragmentWarningMessageBinding and returns its root, and initView sets no listeners and starts no
 * requests.
 */
package com.calsalio.yl.b.standard.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calsalio.yl.b.standard.databinding.FragmentWarningMessageBinding
import com.calsalio.yl.base.fragment.BaseFragment

/**
 * 消息中心 - 系统消息
 * The three message tabs share the fragment_warning_message page, which holds no bound views.
 */
class SystemMessageFragment : BaseFragment() {

    /**
     * lateinit, and set only in getCurView.
     */
    private lateinit var binding: FragmentWarningMessageBinding

    override fun getCurView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentWarningMessageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView() {
    }
}
