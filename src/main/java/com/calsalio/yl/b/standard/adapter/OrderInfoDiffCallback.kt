/*
 * Lets ListAdapter diff LifeCareBean lists: two rows are the same item when careId matches, and
 * they need rebinding only when the beans differ by equals.
 */
package com.calsalio.yl.b.standard.adapter

import androidx.recyclerview.widget.DiffUtil
import com.calsalio.yl.b.standard.model.LifeCareBean

internal class OrderInfoDiffCallback : DiffUtil.ItemCallback<LifeCareBean>() {
    override fun areItemsTheSame(oldItem: LifeCareBean, newItem: LifeCareBean): Boolean {
        return oldItem.careId == newItem.careId
    }

    override fun areContentsTheSame(oldItem: LifeCareBean, newItem: LifeCareBean): Boolean {
        return oldItem == newItem
    }
}
