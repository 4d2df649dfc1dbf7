/*
 * RecyclerView adapter for the home page that shows a title row followed by either a life-care
 * section, a medication-service section, both, or a no-data placeholder. Each row is identified
 * only by a view-type integer stored in dataList. Setting either public list rebuilds dataList and
 * refreshes the whole adapter. The inner view holders read the outer lists directly, so they
 * always bind whatever lists are current. Each section holder builds its own child adapter on
 * every bind.
 */
package com.calsalio.yl.b.standard.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calsalio.basic.utils.ScreenUtils
import com.calsalio.yl.b.standard.databinding.ViewHomeLifeCareBinding
import com.calsalio.yl.b.standard.databinding.ViewHomeMedicationServiceBinding
import com.calsalio.yl.b.standard.databinding.ViewHomePageNoDataBinding
import com.calsalio.yl.b.standard.databinding.ViewHomePageTitleBinding
import com.calsalio.yl.b.standard.model.LifeCareBean
import com.calsalio.yl.b.standard.model.MedicationServiceBean
import com.calsalio.yl.base.activity.CommonH5Activity
import com.calsalio.yl.base.constant.HttpUrl
import com.calsalio.yl.base.utils.dp

class HomePageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var lifeCareDataList: List<LifeCareBean>? = null
        set(value) {
            // The field is stored before handleData runs because handleData reads both lists to
            // decide which sections exist.
            field = value
            handleData()
            // A full refresh is used because the number and types of rows can change, for example
            // from [1, 4] to [1, 2, 3].
            notifyDataSetChanged()
        }
    var medicationServiceDataList: List<MedicationServiceBean>? = null
        set(value) {
            field = value
            handleData()
            notifyDataSetChanged()
        }

    // View types: 1 title, 2 life care, 3 medication service, 4 no data
    private var dataList = mutableListOf(1, 4)

    /**
     * Rebuilds the row list from scratch and always starts with the title. For example, three
     * life-care items and a null medication list give [1, 2], while two empty lists give [1, 4].
     */
    private fun handleData() {
        dataList = mutableListOf(1)
        // The ?: 0 fallback makes a null list count as empty, so the no-data row appears only when
        // neither list has items.
        if ((lifeCareDataList?.size ?: 0) <= 0 && (medicationServiceDataList?.size ?: 0) <= 0) {
            dataList.add(4)
            dataList.sort()
            return
        }

        if ((lifeCareDataList?.size ?: 0) > 0) {
            dataList.add(2)
        }

        if ((medicationServiceDataList?.size ?: 0) > 0) {
            dataList.add(3)
        }

        // Sorting keeps the rows in view-type order, so the title stays first and life care stays
        // above medication.
        dataList.sort()
    }


    /**
     * Any view type other than 1, 2 or 3 falls through to the no-data holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> HomePageTitleViewHolder(
                ViewHomePageTitleBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            2 -> HomeLifeCareViewHolder(
                ViewHomeLifeCareBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            3 -> HomeMedicationServiceViewHolder(
                ViewHomeMedicationServiceBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            else -> HomePageNoDataViewHolder(
                ViewHomePageNoDataBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }
    }

    /**
     * The title holder matches none of these checks and is left unbound, because its layout needs
     * no data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HomePageAdapter.HomeLifeCareViewHolder) {
            holder.bind()
            return
        }
        if (holder is HomePageAdapter.HomeMedicationServiceViewHolder) {
            holder.bind()
            return
        }
        if (holder is HomePageNoDataViewHolder) {
            holder.bind()
            return
        }
    }

    /**
     * Positions map one-to-one onto dataList, so position 1 in [1, 3] yields the
     * medication-service type.
     */
    override fun getItemViewType(position: Int): Int {
        return dataList[position]
    }

    override fun getItemCount(): Int = dataList.size


    inner class HomePageTitleViewHolder(
        binding: ViewHomePageTitleBinding
    ) : RecyclerView.ViewHolder(binding.root) {

    }

    inner class HomePageNoDataViewHolder(private val binding: ViewHomePageNoDataBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Resizes the placeholder on every bind so it fills the screen height minus
         * 232.dp(context), with the result truncated to an Int.
         */
        fun bind() {
            binding.root.apply {
                // The layout params object is assigned back to the view so that the new height is
                // applied.
                layoutParams = layoutParams.apply {
                    height = (ScreenUtils.getScreenHeight(context) - 232.dp(context)).toInt()
                }
            }
        }
    }

    inner class HomeLifeCareViewHolder(val binding: ViewHomeLifeCareBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Hides the whole section when the life-care list is null or empty, and makes it visible
         * again otherwise, because recycled holders may keep an earlier visibility.
         */
        fun bind() {
            if ((lifeCareDataList?.size ?: 0) <= 0) {
                binding.root.visibility = View.GONE
                return
            }
            binding.root.visibility = View.VISIBLE
            binding.viewExpandable.apply {
                maxHeight = 414.dp(binding.root.context).toInt()
                setBindListView(binding.listLifeCare)
            }

            // A new child adapter is created on each bind. A click opens CommonH5Activity with a
            // detail URL whose query string is built from the clicked item's fields.
            HomeLifeCareAdapter(object : ItemClickListener<LifeCareBean> {
                override fun onItemClick(item: LifeCareBean) {
                    CommonH5Activity.start(
                        binding.root.context,
                        "${HttpUrl.H5_LIFE_DETAIL}?serviceSubtypeName=${item.serviceSubtypeName}&serviceSubtypeId=${item.serviceSubtypeId}&beginTime=${item.executionData}&timeType=${item.timeType}&executionDate=${item.executionDate}",
                    )
                }
            }).apply {
                binding.listLifeCare.adapter = this
                submitList(null)
                // The current outer list is submitted after the new adapter has been attached to
                // the list view.
                submitList(lifeCareDataList)
                // The expandable view is shown only when there are more than four items. Four
                // items hide it, and five items show it.
                if ((lifeCareDataList?.size ?: 0) <= 4) {
                    binding.viewExpandable.visibility = View.GONE
                } else {
                    binding.viewExpandable.visibility = View.VISIBLE
                }
            }
        }
    }

    inner class HomeMedicationServiceViewHolder(val binding: ViewHomeMedicationServiceBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Mirrors the life-care bind: the section is hidden when the medication list is empty, and
         * the child adapter is rebuilt with a 291 maxHeight.
         */
        fun bind() {
            if ((medicationServiceDataList?.size ?: 0) <= 0) {
                binding.root.visibility = View.GONE
                return
            }
            binding.root.visibility = View.VISIBLE
            binding.viewExpandable2.apply {
                maxHeight = 291.dp(binding.root.context).toInt()
                setBindListView(binding.listMedicationService)
            }

            HomeMedicationServiceAdapter(object : ItemClickListener<MedicationServiceBean> {
                override fun onItemClick(item: MedicationServiceBean) {
                    CommonH5Activity.start(
                        binding.root.context,
                        "${HttpUrl.H5_MEDICATION_DETAIL}?beginTime=${item.beginTime}&seniorId=${item.seniorId}&location=${item.location}&seniorName=${item.seniorName}",
                    )
                }
            }).apply {
                binding.listMedicationService.adapter = this
                submitList(null)
                submitList(medicationServiceDataList)
                // The threshold here is three, so three items hide the expandable view and four
                // items show it.
                if ((medicationServiceDataList?.size ?: 0) <= 3) {
                    binding.viewExpandable2.visibility = View.GONE
                } else {
                    binding.viewExpandable2.visibility = View.VISIBLE
                }
            }
        }
    }
}
