/*
 * ListAdapter for the home-page life-care list. It diffs LifeCareBean lists with
 * OrderInfoDiffCallback. Each row's binding receives the bean and the shared click listener, and
 * the item layout uses both to render the row and handle taps.
 */
package com.calsalio.yl.b.standard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calsalio.yl.b.standard.databinding.ItemLifeCareBinding
import com.calsalio.yl.b.standard.model.LifeCareBean

/**
 * 智能生活关怀（首页）
 */
class HomeLifeCareAdapter(private val itemClick: ItemClickListener<LifeCareBean>) :
    ListAdapter<LifeCareBean, HomeLifeCareAdapter.HomeLifeCareViewHolder>(OrderInfoDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeLifeCareViewHolder {
        // Inflated without attaching; RecyclerView adds the view when it lays out the row.
        val binding = ItemLifeCareBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HomeLifeCareViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HomeLifeCareViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Inner class, so it shares the adapter's itemClick instead of taking its own.
     */
    inner class HomeLifeCareViewHolder(private val binding: ItemLifeCareBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: LifeCareBean) {
            binding.lifeCareBean = item
            binding.itemClick = itemClick
        }
    }
}
