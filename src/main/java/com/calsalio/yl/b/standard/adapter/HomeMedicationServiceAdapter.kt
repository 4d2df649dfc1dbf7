/*
 * ListAdapter for the home-page medication-service list. New lists passed to submitList() are
 * diffed with MedicationServiceDiffCallback, so only changed rows are rebound. Binding sets the
 * MedicationServiceBean and the adapter's single click listener on each row's layout, where clicks
 * are handled through data binding.
 */
package com.calsalio.yl.b.standard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calsalio.yl.b.standard.databinding.ItemMedicationServiceBinding
import com.calsalio.yl.b.standard.model.MedicationServiceBean

/**
 * 用药服务（首页）
 */
class HomeMedicationServiceAdapter(private val itemClick: ItemClickListener<MedicationServiceBean>) :
    ListAdapter<MedicationServiceBean, HomeMedicationServiceAdapter.HomeMedicationServiceViewHolder>(MedicationServiceDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeMedicationServiceViewHolder {
        val binding = ItemMedicationServiceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HomeMedicationServiceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HomeMedicationServiceViewHolder, position: Int) {
        // getItem reads from the list most recently applied by submitList, so position always
        // refers to the current diffed list.
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Inner so every row reuses the adapter's one itemClick listener.
     */
    inner class HomeMedicationServiceViewHolder(private val binding: ItemMedicationServiceBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: MedicationServiceBean) {
            binding.medicationServiceBean = item
            binding.itemClick = itemClick
        }
    }
}
