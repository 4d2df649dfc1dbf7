/*
 * Shows a list of explanation strings, numbering each row from one by its adapter position; list
 * diffing goes through UpdateExplainDiffCallback.
 */
package com.calsalio.yl.b.standard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calsalio.yl.b.standard.databinding.ItemUpdateExplainBinding

class UpdateExplainAdapter :
    ListAdapter<String, UpdateExplainAdapter.UpdateExplainViewHolder>(UpdateExplainDiffCallback()) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): UpdateExplainViewHolder {
        return UpdateExplainViewHolder(
            ItemUpdateExplainBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: UpdateExplainViewHolder, position: Int) {
        val item = getItem(position)
        // The position is passed along because the row number is not part of the string item
        // itself.
        holder.bind(item, position)
    }

    inner class UpdateExplainViewHolder(
        private val binding: ItemUpdateExplainBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(str: String, index: Int) {
            binding.apply {
                // Position 0 shows as 1 and position 4 as 5.
                tvNum.text = "${index + 1}"
                tvExplain.text = str
            }
        }
    }
}
