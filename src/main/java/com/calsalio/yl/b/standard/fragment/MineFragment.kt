/*
 * Builds the Mine tab. getCurView inflates the binding, and initView sends taps on the header and
 * menu entries to the personal centre, message centre, settings and three H5 pages, and links the
 * calendar's month changes to the duty-day request. Each onResume refreshes the header from the
 * stored user and starts three independent requests: the unread count, the shift types and the
 * shown month's duty days. Each request writes its answer into the calendar or the message entry
 * when it arrives. Failures are only printed, except for duty days, which also show a toast.
 */
package com.calsalio.yl.b.standard.fragment

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.reflect.TypeToken
import com.calsalio.yl.b.standard.activity.MessageCenterActivity
import com.calsalio.yl.b.standard.activity.SettingActivity
import com.calsalio.yl.b.standard.adapter.bindCircleImageFromUrl
import com.calsalio.yl.b.standard.constant.AppConstant
import com.calsalio.yl.b.standard.databinding.FragmentHomeMineBinding
import com.calsalio.yl.b.standard.model.PageListBean
import com.calsalio.yl.b.standard.model.PaiBanInfoBean
import com.calsalio.yl.b.standard.model.ShiftInfoBean
import com.calsalio.yl.base.activity.CommonH5Activity
import com.calsalio.yl.base.api.BaseApi
import com.calsalio.yl.base.constant.HttpUrl
import com.calsalio.yl.base.fragment.BaseFragment
import com.calsalio.yl.login.activity.PersonalCenterActivity
import com.calsalio.yl.login.manager.HetUserManager

/**
 * 我的：用户信息、排班日历、消息中心、帮助与反馈、问卷记录、问卷消息、设置
 */
class MineFragment : BaseFragment() {

    /**
     * lateinit: it is set in getCurView, and any read before that throws.
     */
    private lateinit var binding: FragmentHomeMineBinding

    override fun getCurView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentHomeMineBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView() {
        // The whole header (portrait, name, phone, arrow) opens the personal centre.
        val toPersonalCenter = View.OnClickListener { startActivity(PersonalCenterActivity::class.java) }
        binding.groupInfo.setOnClickListener(toPersonalCenter)
        binding.ivUserPortrait.setOnClickListener(toPersonalCenter)
        binding.ivHeaderArrow.setOnClickListener(toPersonalCenter)

        binding.ivMenuMessageCenter.setOnClickListener {
            startActivity(MessageCenterActivity::class.java)
        }
        binding.ivFeedback.setOnClickListener {
            CommonH5Activity.start(requireContext(), HttpUrl.HELP_AND_FEEDBACK_H5_URL)
        }
        binding.ivMenuQuestionnaireRecords.setOnClickListener {
            CommonH5Activity.start(requireContext(), HttpUrl.QUESTIONNAIRE_RECORDS_H5_URL)
        }
        binding.ivMenuQuestionnaireMessage.setOnClickListener {
            CommonH5Activity.start(requireContext(), HttpUrl.QUESTIONNAIRE_MESSAGE_H5_URL)
        }
        binding.ivMenuSetting.setOnClickListener {
            startActivity(SettingActivity::class.java)
        }

        // Swiping or tapping to another month loads that month's duty days.
        binding.viewPaiBanCalendar.onMonthChange = { year, month ->
            getPaiBanList(year, month)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume so a new nickname or portrait from the personal centre shows
        // when the user comes back.
        showUserInfo()
        getUnreadCount()
        getShiftInfoList()
        // Loads the month the calendar currently shows.
        getPaiBanList(binding.viewPaiBanCalendar.showYear, binding.viewPaiBanCalendar.showMonth)
    }

    /**
     * Nickname first, else the account name; phone first, else the mobile number. Without a
     * stored user the header shows empty texts and the default portrait.
     */
    private fun showUserInfo() {
        val userInfoBean = HetUserManager.getInstance().getUserModel()
        binding.tvUserName.text =
            if (!TextUtils.isEmpty(userInfoBean?.nickName)) userInfoBean?.nickName else userInfoBean?.userName ?: ""
        binding.tvUserPhone.text =
            if (!TextUtils.isEmpty(userInfoBean?.phone)) userInfoBean?.phone else userInfoBean?.mobile ?: ""
        bindCircleImageFromUrl(binding.ivUserPortrait, userInfoBean?.picUrl)
    }

    /**
     * Unread messages of this app's recipient type (8, the same the message pages use), shown
     * beside the message centre entry.
     */
    private fun getUnreadCount() {
        // The answer parses as a plain Int, and a null body sets the badge to 0.
        BaseApi.instance.get(
            AppConstant.PathUrl.GET_MESSAGE_UNREAD,
            mapOf("recipientType" to "8"),
            Int::class.java
        ).subscribe({ count ->
            binding.ivMenuMessageCenter.setRightNumber(count ?: 0)
        }, {
            // A failure is only printed, and the badge keeps the number it had.
            it.printStackTrace()
        })
    }

    /**
     * All shift types of the tenant (one page of up to 1000), for the hours of the selected day.
     */
    private fun getShiftInfoList() {
        // Requests one page of 1000 rows. A null answer passes a null list on to the calendar.
        BaseApi.instance.get<PageListBean<ShiftInfoBean>>(
            AppConstant.PathUrl.SCHEDULING_PAGE,
            mapOf("pageIndex" to "1", "pageRows" to "1000"),
            object : TypeToken<PageListBean<ShiftInfoBean>>() {}.type
        ).subscribe({
            binding.viewPaiBanCalendar.setShiftInfoList(it?.list)
        }, {
            it.printStackTrace()
        })
    }

    /**
     * Duty days of the logged-in user in the given month (1-12).
     */
    private fun getPaiBanList(year: Int, month: Int) {
        // Both values are sent as plain decimal strings, so month 3 goes out as "3" with no
        // leading zero.
        BaseApi.instance.get<List<PaiBanInfoBean>>(
            AppConstant.PathUrl.GET_DUTY_MANAGE_LIST,
            mapOf("year" to year.toString(), "month" to month.toString()),
            object : TypeToken<List<PaiBanInfoBean>>() {}.type
        ).subscribe({
            binding.viewPaiBanCalendar.setPaiBanList(it)
        }, {
            it.printStackTrace()
            // Unlike the other two requests, this failure also reaches the user, with "" when the
            // error has no message.
            showToast(it.message ?: "")
        })
    }
}
