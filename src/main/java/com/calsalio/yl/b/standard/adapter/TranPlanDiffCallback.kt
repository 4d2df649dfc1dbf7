/*
 * Lets ListAdapter diff TraningPlanBean lists by treating rows with the same drillItemId as one
 * item, which is redrawn only when the old and new beans differ by equals.
 */
package com.calsalio.yl.b.standard.adapter

import androidx.recyclerview.widget.DiffUtil
import com.calsalio.yl.b.standard.model.TraningPlanBean

internal class TranPlanDiffCallback : DiffUtil.ItemCallback<TraningPlanBean>() {
    override fun areItemsTheSame(
        oldItem: TraningPlanBean,
        newItem: TraningPlanBean
    ): Boolean {
        return oldItem.drillItemId == newItem.drillItemId
    }

    override fun areContentsTheSame(
        oldItem: TraningPlanBean,
        newItem: TraningPlanBean
    ): Boolean {
        return oldItem == newItem
    }
}
