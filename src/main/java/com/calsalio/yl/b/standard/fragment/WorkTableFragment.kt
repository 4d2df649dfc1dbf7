/*
 * Builds the workbench tab as one list: service cards taken from the stored menu tree, followed by
 * fit-for-aging order cards loaded from the server. getData runs on every resume and on
 * pull-to-refresh. It sets serviceList at once, requests on-site counts only when the user holds
 * that menu, and requests the fit-for-aging counts. Both list properties call handleData from
 * their setters, so each assignment resubmits both adapters and decides again whether the empty
 * page or the list shows.
 */
package com.calsalio.yl.b.standard.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.calsalio.yl.b.standard.adapter.WorkTableFitForAgingAdapter
import com.calsalio.yl.b.standard.adapter.WorkTableServiceAdapter
import com.calsalio.yl.b.standard.constant.AppConstant
import com.calsalio.yl.b.standard.databinding.FragmentHomeWorkTableBinding
import com.calsalio.yl.b.standard.model.FitForAgingNumListModel
import com.calsalio.yl.b.standard.model.OnSiteService
import com.calsalio.yl.b.standard.model.PermissionsMenuBean
import com.calsalio.yl.b.standard.utils.AppUtils
import com.calsalio.yl.base.activity.CommonH5Activity
import com.calsalio.yl.base.api.BaseApi
import com.calsalio.yl.base.constant.HttpUrl
import com.calsalio.yl.base.fragment.BaseFragment

/**
 * 工作台：服务菜单（工作台菜单下的各服务板块及其功能菜单）、到场服务统计、适老化工单统计、上下班打卡
 */
class WorkTableFragment : BaseFragment() {

    private lateinit var binding: FragmentHomeWorkTableBinding
    private val workTableServiceAdapter = WorkTableServiceAdapter()
    private val workTableFitForAgingAdapter = WorkTableFitForAgingAdapter()

    /**
     * Each assignment calls handleData, which uses binding, so this is only assigned after
     * getCurView has run.
     */
    private var serviceList: List<PermissionsMenuBean>? = null
        set(value) {
            field = value
            handleData()
        }
    /**
     * Null until the first successful answer, and handleData treats null as empty.
     */
    private var fitForAgingList: List<FitForAgingNumListModel>? = null
        set(value) {
            field = value
            handleData()
        }

    override fun getCurView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentHomeWorkTableBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView() {
        // Service sections first, the fit-for-aging cards below them, in one scrolling list.
        binding.listService.layoutManager = LinearLayoutManager(requireContext())
        binding.listService.adapter = ConcatAdapter(workTableServiceAdapter, workTableFitForAgingAdapter)
        binding.swipeRefreshLayout.setOnRefreshListener {
            // Pull-to-refresh reruns getData, the same work that onResume does.
            getData()
        }
        binding.ivPositionClockIn.setOnClickListener {
            CommonH5Activity.start(requireContext(), HttpUrl.POSITION_CLOCK_IN_H5_URL)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so counts changed in an H5 page show when the user comes back.
        getData()
    }

    private fun getData() {
        // The sections are the children of the workbench menu (M001082) in the stored menu tree;
        // each child is one card whose own children are its function grid.
        val menuList = AppUtils.getMenuList(requireContext())
        // A missing tree or workbench menu gives emptyList(). When getMenuList returns null,
        // findMenu returns null and the elvis supplies the empty list.
        serviceList = findMenu(menuList, AppConstant.WORK_TABLE_MENU)?.menuRespList ?: emptyList()
        // The menu comes from local storage, so the spinner stops at once. The fit-for-aging
        // callbacks stop it again when that request ends.
        binding.swipeRefreshLayout.isRefreshing = false

        // The on-site counters belong to the M002513 card, so they are only asked for when the
        // user has that menu.
        if (findMenu(menuList, ON_SITE_SERVICE_MENU) != null) {
            getOnSiteService()
        }
        // Always runs. Its answer reassigns fitForAgingList and so calls handleData a second time.
        getFitForAgingList()
    }

    /**
     * Depth-first search of the menu tree for the first menu with the given code.
     */
    private fun findMenu(list: List<PermissionsMenuBean>?, menuCode: String): PermissionsMenuBean? {
        list?.forEach { bean ->
            if (bean.menuCode == menuCode) {
                // A non-local return: it leaves findMenu itself, not just the forEach lambda, so a
                // parent is matched before its children.
                return bean
            }
            // A hit under bean returns at once, and a miss goes on to the next sibling. Searching
            // M002513 in [A[B, M002513], C] checks A, then B, then finds it before reaching C.
            findMenu(bean.menuRespList, menuCode)?.let { return it }
        }
        return null
    }

    /**
     * Today's on-site service counts (signed in, signed out, booked, re-ordered).
     */
    private fun getOnSiteService() {
        BaseApi.instance.get(
            AppConstant.PathUrl.GET_ON_SITE_SERVICE_TODAY,
            emptyMap<String, String>(),
            OnSiteService::class.java
        ).subscribe({
            // A null body leaves the adapter's counters unchanged.
            it?.let { data -> workTableServiceAdapter.setOnSiteServiceData(data) }
        }, {
            it.printStackTrace()
        })
    }

    /**
     * Order counts per status of the three fit-for-aging kinds (bed assessment, retrofitting,
     * acceptance). A failure leaves the cards of the last answer in place.
     */
    private fun getFitForAgingList() {
        BaseApi.instance.get<List<FitForAgingNumListModel>>(
            AppConstant.PathUrl.GET_ORDER_HOME_LIST,
            emptyMap<String, String>(),
            object : TypeToken<List<FitForAgingNumListModel>>() {}.type
        ).subscribe({
            binding.swipeRefreshLayout.isRefreshing = false
            // A kind without any status row has nothing to show, so it gets no card.
            fitForAgingList = it?.filter { model -> !model.list.isNullOrEmpty() }
        }, {
            binding.swipeRefreshLayout.isRefreshing = false
            it.printStackTrace()
        })
    }

    /**
     * The empty page shows only when there is neither a service card nor a fit-for-aging card.
     */
    private fun handleData() {
        workTableServiceAdapter.submitList(serviceList)
        workTableFitForAgingAdapter.submitList(fitForAgingList)
        // For example, three service cards with a null fitForAgingList is not empty, so the list
        // shows and llNoData hides.
        val empty = serviceList.isNullOrEmpty() && fitForAgingList.isNullOrEmpty()
        binding.llNoData.visibility = if (empty) View.VISIBLE else View.GONE
        binding.listService.visibility = if (empty) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * 到场服务菜单 menuCode: its card shows today's on-site counters.
         */
        private const val ON_SITE_SERVICE_MENU = "M002513"
    }
}
