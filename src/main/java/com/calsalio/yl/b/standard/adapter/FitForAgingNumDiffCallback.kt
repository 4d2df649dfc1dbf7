/*
 * DiffUtil callback for FitForAgingNumModel lists that treats orderStatus as the identity of an
 * item and uses equality to decide whether an item's contents changed.
 */
package com.calsalio.yl.b.standard.adapter

import androidx.recyclerview.widget.DiffUtil
import com.calsalio.yl.b.standard.model.FitForAgingNumModel

internal class FitForAgingNumDiffCallback : DiffUtil.ItemCallback<FitForAgingNumModel>() {
    /**
     * Two entries with the same orderStatus count as the same row, so a list with duplicate
     * statuses may be diffed as moves or changes rather than separate rows.
     */
    override fun areItemsTheSame(oldItem: FitForAgingNumModel, newItem: FitForAgingNumModel): Boolean {
        return oldItem.orderStatus == newItem.orderStatus
    }

    override fun areContentsTheSame(oldItem: FitForAgingNumModel, newItem: FitForAgingNumModel): Boolean {
        // Relies on the model's equals; a change in any field it compares rebinds the row.
        return oldItem == newItem
    }
}
