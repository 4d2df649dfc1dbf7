/*
 * Diffs the lines of a release note by their text alone, so two equal lines count as the same item
 * and a changed line counts as a removal plus an insertion.
 */
package com.calsalio.yl.b.standard.adapter

import androidx.recyclerview.widget.DiffUtil

internal class UpdateExplainDiffCallback : DiffUtil.ItemCallback<String>() {
    override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
        // A line of the release note has no id of its own; its text is its identity.
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
        return oldItem == newItem
    }
}
