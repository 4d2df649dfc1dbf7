/*
 * Diffs the count cards so that a new list keeps each card in place by its type and only rebinds
 * the cards whose data changed.
 */
package com.calsalio.yl.b.standard.adapter

import androidx.recyclerview.widget.DiffUtil
import com.calsalio.yl.b.standard.model.FitForAgingNumListModel

internal class WorkTableFitForAgingDiffCallback : DiffUtil.ItemCallback<FitForAgingNumListModel>() {
    override fun areItemsTheSame(
        oldItem: FitForAgingNumListModel,
        newItem: FitForAgingNumListModel
    ): Boolean {
        // One card per type (1 bed assessment, 2 retrofitting, 3 acceptance), so the type is the
        // identity and new counts update the same card.
        return oldItem.type == newItem.type
    }

    override fun areContentsTheSame(
        oldItem: FitForAgingNumListModel,
        newItem: FitForAgingNumListModel
    ): Boolean {
        // Whatever the model's equals reports as different triggers a rebind of that card.
        return oldItem == newItem
    }
}
