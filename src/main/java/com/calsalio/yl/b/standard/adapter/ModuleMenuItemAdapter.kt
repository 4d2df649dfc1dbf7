/*
 * Lists order-status counts in a RecyclerView and picks each row's icon and the H5 page it opens
 * by the type (1, 2 or 3) given at construction. For each row, the adapter finds the order status
 * in that type's resIdIndex list and uses that position to pick the icon from the matching
 * iconArr. It also maps the status through the type's checkKeyMap to get the checkKey query value.
 * Tapping a row builds a URL from HttpUrl.FIT_FOR_AGING_H5_URL plus a type-specific suffix and
 * opens it in CommonH5Activity.
 */
package com.calsalio.yl.b.standard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.databinding.ItemModuleMenuBinding
import com.calsalio.yl.b.standard.model.FitForAgingNumModel
import com.calsalio.yl.base.activity.CommonH5Activity
import com.calsalio.yl.base.constant.HttpUrl

class ModuleMenuItemAdapter(
    private val type: Int
) : ListAdapter<FitForAgingNumModel, ModuleMenuItemAdapter.ModuleMenuItemViewHolder>(
    FitForAgingNumDiffCallback()
) {
    private val iconArr1 = intArrayOf(
        R.drawable.ic_module_1_1, R.drawable.ic_module_1_2, R.drawable.ic_module_1_3,
        R.drawable.ic_module_1_4, R.drawable.ic_module_1_5, R.drawable.ic_module_1_6,
        R.drawable.ic_module_1_7
    )
    private val iconArr2 = intArrayOf(
        R.drawable.ic_module_2_1, R.drawable.ic_module_2_2, R.drawable.ic_module_2_3,
        R.drawable.ic_module_2_4, R.drawable.ic_module_2_5, R.drawable.ic_module_2_6,
        R.drawable.ic_module_2_7
    )
    private val iconArr3 = intArrayOf(
        R.drawable.ic_module_3_1, R.drawable.ic_module_3_2, R.drawable.ic_module_3_3,
        R.drawable.ic_module_3_4, R.drawable.ic_module_3_5, R.drawable.ic_module_3_6,
        R.drawable.ic_module_3_7
    )

    // Order status values, in the same order as the icons of the matching iconArr
    private val resIdIndex1 =
        listOf(1, 2, 3, 4, 5, 6, 16)
    /**
     * Status 12 comes before 11 here, so status 12 gets ic_module_2_5 and status 11 gets
     * ic_module_2_6.
     */
    private val resIdIndex2 =
        listOf(6, 7, 8, 9, 12, 11, 16)
    private val resIdIndex3 =
        listOf(9, 10, 11, 12, 13, 14, 15)

    // Order status -> checkKey parameter of the H5 page
    private val checkKeyMap1 = mapOf(
        1 to 0,
        2 to 1,
        3 to 2,
        4 to 3,
        5 to 4,
        6 to 5,
        16 to 6
    )

    /**
     * Each status maps to itself, so the checkKey sent for type 2 equals the order status.
     */
    private val checkKeyMap2 = mapOf(
        6 to 6,
        7 to 7,
        8 to 8,
        9 to 9,
        12 to 12,
        11 to 11,
        16 to 16
    )
    /**
     * Each value is the status's position in resIdIndex3 plus one; for example, 13 sits at index 4
     * and maps to 5.
     */
    private val checkKeyMap3 = mapOf(
        9 to 1,
        10 to 2,
        11 to 3,
        12 to 4,
        13 to 5,
        15 to 7,
        14 to 6
    )

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ModuleMenuItemViewHolder {
        return ModuleMenuItemViewHolder(
            ItemModuleMenuBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ModuleMenuItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Finds orderStatus's position in the type's status list and returns the icon at that
     * position; for example, type 1 with status 16 gives index 6 and ic_module_1_7. Any type other
     * than 1, 2 or 3 returns 0.
     */
    private fun getResId(orderStatus: Int): Int {
        var resId = 0
        when (type) {
            1 -> {
                resId = iconArr1[resIdIndex1.indexOf(orderStatus)]
            }

            2 -> {
                resId = iconArr2[resIdIndex2.indexOf(orderStatus)]
            }

            3 -> {
                resId = iconArr3[resIdIndex3.indexOf(orderStatus)]
            }
        }
        return resId
    }

    inner class ModuleMenuItemViewHolder(
        private val binding: ItemModuleMenuBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(bean: FitForAgingNumModel) {
            binding.apply {
                ivStateIcon.setImageResource(getResId(bean.orderStatus))
                tvStateName.text = bean.orderStatusName
                tvNumber.text = bean.count.toString()
                root.setOnClickListener {
                    // Type 1 with status 3 gives the base URL plus ?checkKey=2, type 2 inserts
                    // Remould before the query, and type 3 inserts AccepCheck; any other type
                    // opens the base URL unchanged.
                    var pageUrl = HttpUrl.FIT_FOR_AGING_H5_URL
                    // 1 床位安全评估 2 适老化改造 3 适老化改造验收
                    when (type) {
                        1 -> {
                            pageUrl += "?checkKey=${checkKeyMap1[bean.orderStatus].toString()}"
                        }

                        2 -> {
                            pageUrl += "Remould?checkKey=${checkKeyMap2[bean.orderStatus].toString()}"
                        }

                        3 -> {
                            pageUrl += "AccepCheck?checkKey=${checkKeyMap3[bean.orderStatus]}"
                        }
                    }
                    CommonH5Activity.start(root.context, pageUrl)

                }
            }
        }
    }
}
