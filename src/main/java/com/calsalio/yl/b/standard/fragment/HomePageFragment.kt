/*
 * Shows a home page with three lists (life care tasks, training plan tasks and medication
 * records), each fetched from its own server endpoint. Each list lives in a property whose setter
 * calls handleData, so every response re-decides which sections, "no search result" messages and
 * expand controls are visible. Two search fields feed keywords into the life care and training
 * requests, and a new request is sent only when the trimmed keyword changes. onResume adds a
 * window layout listener and loads data, and onPause removes that listener. handleData uses the
 * lateinit adapters, so initView must have run before any response sets a list.
 */
package com.calsalio.yl.b.standard.fragment

import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import com.google.gson.reflect.TypeToken
import com.calsalio.basic.utils.DateTimeUtils
import com.calsalio.basic.utils.GsonUtil
import com.calsalio.basic.utils.ScreenUtils
import com.calsalio.log.Logc
import com.calsalio.yl.b.standard.activity.MainActivity
import com.calsalio.yl.b.standard.adapter.HomeLifeCareAdapter
import com.calsalio.yl.b.standard.adapter.HomeMedicationServiceAdapter
import com.calsalio.yl.b.standard.adapter.HomeTraningPlanAdapter
import com.calsalio.yl.b.standard.adapter.ItemClickListener
import com.calsalio.yl.b.standard.databinding.FragmentHomePageBinding
import com.calsalio.yl.b.standard.model.LifeCareBean
import com.calsalio.yl.b.standard.model.MedicationServiceBean
import com.calsalio.yl.b.standard.model.MedicationServiceResponseBean
import com.calsalio.yl.b.standard.model.TraningPlanBean
import com.calsalio.yl.b.standard.utils.SystemUtils
import com.calsalio.yl.base.activity.CommonH5Activity
import com.calsalio.yl.base.api.BaseApi
import com.calsalio.yl.base.constant.HttpUrl
import com.calsalio.yl.base.fragment.BaseFragment
import com.calsalio.yl.base.utils.dp
import org.json.JSONObject

class HomePageFragment : BaseFragment() {

    private lateinit var binding: FragmentHomePageBinding
    private lateinit var homeLifeCareAdapter: HomeLifeCareAdapter
    private lateinit var homeMedicationServiceAdapter: HomeMedicationServiceAdapter
    private lateinit var homeTraningPlanAdapter: HomeTraningPlanAdapter
    /**
     * Focus state of edSearch. The delete icon is shown only when the field has focus and the
     * keyword is non-empty.
     */
    private var hasFocus:Boolean=false
    private var hasSportFocus:Boolean=false
    private var keyword: String? = null
    /**
     * Keyword of the last life care request. Comparing against it skips a request when the trimmed
     * text is unchanged, for example when only a trailing space is typed.
     */
    private var lastKeyword:String?=null
    private var sportkeyword: String? = null
    private var lastSportKeyword: String?=null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * The setter runs handleData on every assignment, even when the same list is assigned again,
     * so the layout always matches the newest response.
     */
    private var lifeCareDataList: List<LifeCareBean>? = null
        set(value) {
            field = value
            handleData()
        }
    private var traningPlanList: List<TraningPlanBean>? = null
        set(value) {
            field = value
            handleData()
        }
    private var medicationServiceDataList: List<MedicationServiceBean>? = null
        set(value) {
            field = value
            handleData()
        }

    override fun getCurView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentHomePageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView() {
        binding.swipeRefreshLayout.setOnRefreshListener {
            getData()
        }
        binding.edSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // The text is trimmed, so "abc " and "abc" count as the same keyword. The delete icon
            // is updated on every edit, but a request is sent only when the keyword differs from
            // lastKeyword.
            override fun afterTextChanged(editable: Editable?) = run {
                keyword = editable.toString().trim()
                binding.ivEditDelete.visibility =
                    if (hasFocus && !keyword.isNullOrEmpty()) View.VISIBLE else View.GONE
                if (lastKeyword != keyword) {
                    lastKeyword = keyword
                    Logc.e("-----lastKeyword----------${lastKeyword}")
                    getLifeCareList()
                }
            }
        })

        // A focus change alone sends no request. It only recomputes the delete icon from the
        // current keyword.
        binding.edSearch.onFocusChangeListener = View.OnFocusChangeListener { v, focus ->
            hasFocus=focus
            binding.ivEditDelete.visibility =
                if (hasFocus && !keyword.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        // Setting empty text fires afterTextChanged, which sets keyword to "" and requests the
        // unfiltered life care list.
        binding.ivEditDelete.setOnClickListener {
            binding.edSearch.setText("")
        }
        // The expandable control caps the list at 414dp. handleData shows the control only when
        // there are more than 4 items.
        binding.viewExpandable.setMaxHeight(414.dp(requireContext()).toInt())
        binding.viewExpandable.setBindListView(binding.listLifeCare)
        homeLifeCareAdapter =
            HomeLifeCareAdapter(object : ItemClickListener<LifeCareBean> {
                override fun onItemClick(item: LifeCareBean) {
                    // The detail page gets the tapped item's fields as query parameters, and the
                    // values are inserted into the URL as they are.
                    CommonH5Activity.start(
                        requireContext(),
                        "${HttpUrl.H5_LIFE_DETAIL}?serviceSubtypeName=${item.serviceSubtypeName}&serviceSubtypeId=${item.serviceSubtypeId}&beginTime=${item.executionData}&timeType=${item.timeType}&executionDate=${item.executionDate}"
                    )
                }
            })
        binding.listLifeCare.setAdapter(homeLifeCareAdapter)

        binding.edSportSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) = run {
                // Same flow as the life care search, but it drives getTrainingPlainList through
                // sportkeyword and lastSportKeyword.
                sportkeyword = editable.toString().trim()
                binding.ivSportEditDelete.visibility =
                    if (hasSportFocus && !sportkeyword.isNullOrEmpty()) View.VISIBLE else View.GONE
                if (lastSportKeyword != sportkeyword) {
                    lastSportKeyword = sportkeyword
                    Logc.e("-----lastKeyword----------${lastSportKeyword}")
                    getTrainingPlainList()
                }
            }
        })

        binding.edSportSearch.onFocusChangeListener = View.OnFocusChangeListener { v, focus ->
            hasSportFocus=focus
            binding.ivSportEditDelete.visibility =
                if (hasSportFocus && !sportkeyword.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        binding.ivSportEditDelete.setOnClickListener {
            binding.edSportSearch.setText("")
        }
        binding.viewExpandableSport.setMaxHeight(414.dp(requireContext()).toInt())
        binding.viewExpandableSport.setBindListView(binding.listSportRehibilitation)
        homeTraningPlanAdapter =
            HomeTraningPlanAdapter(object : ItemClickListener<TraningPlanBean> {
                override fun onItemClick(item: TraningPlanBean) {
                    CommonH5Activity.start(
                        requireContext(),
                        "${HttpUrl.H5_SPORT_TRANING}?serviceSubtypeName=${item.itemName}&serviceSubtypeId=${item.drillItemId}&beginTime=${item.executionDate}&itemPeriod=${item.itemPeriod}&executionDate=${item.executionDate}"
                    )
                }
            })
        binding.listSportRehibilitation.setAdapter(homeTraningPlanAdapter)
        // The medication section has a lower cap of 291dp, and handleData shows its expand control
        // above 3 items.
        binding.viewExpandable2.setMaxHeight(291.dp(requireContext()).toInt())
        binding.viewExpandable2.setBindListView(binding.listMedicationService)
        homeMedicationServiceAdapter =
            HomeMedicationServiceAdapter(object : ItemClickListener<MedicationServiceBean> {
                override fun onItemClick(item: MedicationServiceBean) {
                    CommonH5Activity.start(
                        requireContext(),
                        "${HttpUrl.H5_MEDICATION_DETAIL}?beginTime=${item.beginTime}&seniorId=${item.seniorId}&location=${item.location}&seniorName=${item.seniorName}"
                    )
                }

            })
        binding.listMedicationService.setAdapter(homeMedicationServiceAdapter)
        // The empty placeholder fills the screen height minus 232dp. For example, a 2000px screen
        // at density 3 gives 2000 - 696 = 1304px.
        var layoutParams = binding.llNoData.layoutParams
        layoutParams.height =
            ScreenUtils.getScreenHeight(requireContext()).toFloat().minus(
                232.dp(requireContext())
            ).toInt()
        binding.llNoData.layoutParams = layoutParams
    }


    /**
     * Called from each list setter, so it runs once per response and works with whatever the other
     * two lists currently hold; a list not loaded yet counts as size 0. Example: life care empty
     * with keyword "abc", training 6 items, medication empty. The life care section then shows its
     * no-result text, the training list shows with its expand control, and the medication section
     * is hidden.
     */
    private fun handleData() {
        var dataSize1 = lifeCareDataList?.size ?: 0
        var dataSize2 = medicationServiceDataList?.size ?: 0
        var dataSize3 = traningPlanList?.size ?: 0
        // The full-page placeholder appears only when all three lists are empty and neither search
        // field has a keyword. With a keyword, the sections stay so the user can see that the
        // search found nothing.
        if (dataSize1 <= 0 && dataSize2 <= 0 && dataSize3 <= 0) {
            if (sportkeyword.isNullOrEmpty() && keyword.isNullOrEmpty()) {
                binding.llNoData.visibility = View.VISIBLE
                binding.clLifeCare.visibility = View.GONE
                binding.clTranPlan.visibility = View.GONE
                binding.clMedicationService.visibility = View.GONE
                return
            }
        }
        // Without data and without a keyword, the life care section is hidden entirely. Otherwise
        // it stays visible and shows either the list or a no-result message.
        if (dataSize1 <= 0 && keyword.isNullOrEmpty()) {
            homeLifeCareAdapter.submitList(null)
            binding.clLifeCare.visibility = View.GONE
        } else {
            binding.clLifeCare.visibility = View.VISIBLE
            if (dataSize1 <= 0) {
                homeLifeCareAdapter.submitList(null)
                binding.tvSearchNoData.visibility = View.VISIBLE
                binding.listLifeCare.visibility = View.GONE
                binding.viewExpandable.visibility = View.GONE
            } else {
                homeLifeCareAdapter.submitList(lifeCareDataList)
                binding.tvSearchNoData.visibility = View.GONE
                binding.listLifeCare.visibility = View.VISIBLE
                // The expand control appears only for 5 or more items.
                binding.viewExpandable.visibility = if (dataSize1 > 4) View.VISIBLE else View.GONE
            }
        }

        // In this branch only the training list is hidden, and clTranPlan keeps whatever
        // visibility it already had.
        if (dataSize3 <= 0 && sportkeyword.isNullOrEmpty()) {
            homeTraningPlanAdapter.submitList(null)
            binding.listSportRehibilitation.visibility = View.GONE
        } else {
            binding.clTranPlan.visibility = View.VISIBLE
            if (dataSize3 <= 0) {
                homeTraningPlanAdapter.submitList(null)
                binding.tvSearchSportNoData.visibility = View.VISIBLE
                binding.listSportRehibilitation.visibility = View.GONE
                binding.viewExpandableSport.visibility = View.GONE
            } else {
                homeTraningPlanAdapter.submitList(traningPlanList)
                binding.tvSearchSportNoData.visibility = View.GONE
                binding.listSportRehibilitation.visibility = View.VISIBLE
                binding.viewExpandableSport.visibility =
                    if (dataSize3 > 4) View.VISIBLE else View.GONE
            }
        }

        // Medication has no search field, so an empty list always hides its whole section.
        if (dataSize2 <= 0) {
            homeMedicationServiceAdapter.submitList(null)
            binding.clMedicationService.visibility = View.GONE
        } else {
            homeMedicationServiceAdapter.submitList(medicationServiceDataList)
            binding.clMedicationService.visibility = View.VISIBLE
            binding.viewExpandable2.visibility = if (dataSize2 > 3) View.VISIBLE else View.GONE
        }

        // This line is reached only when at least one list is non-empty or a keyword is set, so
        // the full-page placeholder is hidden.
        binding.llNoData.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // requireActivity throws when the fragment is not attached, so isAdded guards the call.
        val activity: FragmentActivity? = if (isAdded) {
            requireActivity()
        } else {
            null
        }
        activity?.apply {
            // Clear the search focus once the soft keyboard no longer covers the window
            val listener = ViewTreeObserver.OnGlobalLayoutListener {
                // The visible height is the decor height minus the navigation bar. For example,
                // 2400 - 120 = 2280. With the keyboard up the frame bottom might be 1500, which is
                // below 2280, so focus stays. Once the bottom reaches 2280, focus on edSearch is
                // cleared, and edSportSearch is left alone.
                val decorViewHeight = window.decorView.height
                val visibleRect = Rect()
                window.decorView.getWindowVisibleDisplayFrame(visibleRect)
                val visibleHeight =
                    decorViewHeight - SystemUtils.getNavigatorBarHeight(this)
                if (visibleHeight <= visibleRect.bottom) {
                    binding.edSearch.clearFocus()
                }
            }
            // The listener is kept so that onPause can remove this exact instance. Each onResume
            // registers a new one.
            layoutListener = listener
            window.decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
        getData()
    }

    override fun onPause() {
        super.onPause()
        layoutListener?.let {
            activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        // Clearing the field means a later onPause with no registered listener does nothing.
        layoutListener = null
    }

    /**
     * Data loads only inside MainActivity. The life care and medication requests depend on keys in
     * its menuMap, while the training request is always sent.
     */
    private fun getData() {
        val mainActivity: MainActivity? = if (activity is MainActivity) {
            activity as MainActivity
        } else {
            null
        }
        mainActivity?.let {
            val menuMap = it.menuMap
            if (menuMap.containsKey("M001104")) {
                getLifeCareList()
            }
            if (menuMap.containsKey("M001102")) {
                getMedicineRecordList()
            }
            getTrainingPlainList()
        }
    }

    private fun getLifeCareList() {
        // A null keyword is sent as an empty string. The server gets the same parameter with or
        // without a search.
        BaseApi.instance.get(
            "/v1/saas/senior/health/careDone/listTaskListForApp", mapOf(
                "serviceSubtypeName" to (keyword ?: "")
            ), String::class.java
        ).subscribe({
            // Each response stops the refresh spinner. When requests run in parallel, the first
            // one to finish stops it.
            binding.swipeRefreshLayout.isRefreshing = false
            // Every key of the response object maps to an array of tasks. All arrays are merged
            // into one list in the object's key order.
            val jsonObject = JSONObject(it)
            val dataList = ArrayList<LifeCareBean>()
            // A failure on any key ends the loop, and the items parsed up to that point are still
            // kept.
            try {
                jsonObject.keys().forEach {
                    val dayTask: List<LifeCareBean>? =
                        GsonUtil.getInstance().toObject(
                            jsonObject.getJSONArray(it).toString(),
                            object : TypeToken<List<LifeCareBean?>?>() {}.type
                        )
                    dataList.addAll(dayTask ?: listOf())
                }
            } catch (e: Exception) {
                Logc.e(e.message)
            }
            // This assignment fires handleData through the property setter.
            lifeCareDataList = dataList

        }, {
            // On failure the list property is not changed, so the previously shown items remain on
            // screen.
            binding.swipeRefreshLayout.isRefreshing = false
            it.printStackTrace()
            hideDialog()
            showToast(it.message ?: "")
        })
    }

    private fun getTrainingPlainList() {
        // Asks for the first page with up to 1000 rows, so one request returns the whole training
        // list.
        BaseApi.instance.get(
            "/v1/saas/senior/health/drillRecord/listTaskListForApp", mapOf(
                "itemName" to (sportkeyword ?: ""), "pageRows" to "1000"
                , "pageIndex" to "1"
            ), String::class.java
        ).subscribe({
            binding.swipeRefreshLayout.isRefreshing = false
            // The response is parsed the same way as the life care response: all arrays under all
            // keys are merged into one list.
            val jsonObject = JSONObject(it)
            val dataList = ArrayList<TraningPlanBean>()
            try {
                jsonObject.keys().forEach {
                    val dayTask: List<TraningPlanBean>? =
                        GsonUtil.getInstance().toObject(
                            jsonObject.getJSONArray(it).toString(),
                            object : TypeToken<List<TraningPlanBean?>?>() {}.type
                        )
                    dataList.addAll(dayTask ?: listOf())
                }
            } catch (e: Exception) {
                Logc.e(e.message)
            }
            traningPlanList = dataList

        }, {
            binding.swipeRefreshLayout.isRefreshing = false
            it.printStackTrace()
            hideDialog()
            showToast(it.message ?: "")
        })
    }

    private fun getMedicineRecordList() {
        // beginTime is the current time in DateTimeUtils.FORMAT_SHORT, so the query is tied to the
        // moment of the request.
        BaseApi.instance.get(
            "/v1/saas/senior/his/medicalOrderPlan/app/getMedicineRecordList", mapOf(
                "beginTime" to
                        DateTimeUtils.getNow(DateTimeUtils.FORMAT_SHORT)
            ), MedicationServiceResponseBean::class.java
        ).subscribe({
            binding.swipeRefreshLayout.isRefreshing = false
            // A null list counts as size 0 in handleData, which hides the medication section.
            medicationServiceDataList = it.list
        }, {
            binding.swipeRefreshLayout.isRefreshing = false
            it.printStackTrace()
            hideDialog()
            showToast(it.message ?: "")
        })
    }
}
