/*
 * Renders one card per FitForAgingNumListModel, choosing the title from bean.type. The card's
 * inner RecyclerView gets a ModuleMenuItemAdapter built for that same type, which is then fed
 * bean.list. The type thus decides both the heading here and the icons and H5 links inside.
 */
package com.calsalio.yl.b.standard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.databinding.ItemWorkTable2Binding
import com.calsalio.yl.b.standard.model.FitForAgingNumListModel

class WorkTableFitForAgingAdapter :
    ListAdapter<FitForAgingNumListModel, WorkTableFitForAgingAdapter.WorkTableFitForAgingViewHolder>(
        WorkTableFitForAgingDiffCallback()
    ) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): WorkTableFitForAgingViewHolder {
        return WorkTableFitForAgingViewHolder(
            ItemWorkTable2Binding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: WorkTableFitForAgingViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    inner class WorkTableFitForAgingViewHolder(
        private val binding: ItemWorkTable2Binding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(bean: FitForAgingNumListModel) {
            binding.apply {
                val context = root.context
                // Types 2 and 3 have their own titles; every other value, including 1, falls back
                // to the home bed assessment title.
                when (bean.type) {
                    2 -> {
                        tvItemTitle.text = context.getString(R.string.retrofitting_for_aging)
                    }

                    3 -> {
                        tvItemTitle.text =
                            context.getString(R.string.suitable_for_aging_transformation_acceptance)
                    }

                    else -> {
                        tvItemTitle.text = context.getString(R.string.home_bed_assessment)
                    }
                }
                // A new inner adapter is made on each bind because its type is fixed at
                // construction, so a recycled card cannot keep the previous one.
                val moduleMenuItemAdapter = ModuleMenuItemAdapter(bean.type)
                listFunctionMenu.adapter = moduleMenuItemAdapter
                moduleMenuItemAdapter.submitList(bean.list)
            }
        }
    }
}
