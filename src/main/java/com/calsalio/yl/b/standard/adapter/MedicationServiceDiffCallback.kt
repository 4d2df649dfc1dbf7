/*
 * DiffUtil rules for medication-service rows. Rows count as the same item when their seniorId
 * matches, and they are redrawn only when equals reports that the contents differ.
 */
package com.calsalio.yl.b.standard.adapter

import androidx.recyclerview.widget.DiffUtil
import com.calsalio.yl.b.standard.model.MedicationServiceBean

internal class MedicationServiceDiffCallback : DiffUtil.ItemCallback<MedicationServiceBean>() {
    override fun areItemsTheSame(
        oldItem: MedicationServiceBean, newItem: MedicationServiceBean
    ): Boolean {

        // Two entries sharing a seniorId are treated as the same row, so several services for one
        // senior are indistinguishable to the diff.
        return oldItem.seniorId == newItem.seniorId
    }

    override fun areContentsTheSame(
        oldItem: MedicationServiceBean, newItem: MedicationServiceBean
    ): Boolean {
        // The == operator delegates to the model's equals, so what counts as changed depends on
        // how MedicationServiceBean defines equality.
        return oldItem == newItem
    }
}
