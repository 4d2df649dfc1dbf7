/*
 * RecyclerView adapter for the function menu, built on ListAdapter. submitList() hands new lists
 * to PermissionsMenuDiffCallback, which decides which rows to insert, remove or rebind. Each view
 * holder passes its PermissionsMenuBean and the shared click listener into the item layout's
 * binding variables, so click handling is wired in the XML, not here.
 */
package com.calsalio.yl.b.standard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calsalio.yl.b.standard.databinding.ItemFunctionMenuBinding
import com.calsalio.yl.b.standard.model.PermissionsMenuBean

/**
 * 功能菜单
 */
class FunctionMenuAdapter(private val itemClick: ItemClickListener<PermissionsMenuBean>) :
    ListAdapter<PermissionsMenuBean, FunctionMenuAdapter.FunctionMenuViewHolder>(PermissionsMenuDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FunctionMenuViewHolder {
        // attachToParent is false because RecyclerView attaches the item view itself.
        val binding = ItemFunctionMenuBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FunctionMenuViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FunctionMenuViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Inner so it can read the adapter's itemClick; every row gets the same listener instance.
     */
    inner class FunctionMenuViewHolder(private val binding: ItemFunctionMenuBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PermissionsMenuBean) {
            binding.permissionsMenuBean = item
            binding.itemClick = itemClick
        }
    }
}
