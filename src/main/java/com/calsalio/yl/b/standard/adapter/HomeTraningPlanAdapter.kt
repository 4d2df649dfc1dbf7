/*
 * ListAdapter for training-plan rows. Diffing of submitted lists is delegated to
 * TranPlanDiffCallback. Each holder passes its item and the shared click listener into the row's
 * data-binding variables, so the layout itself decides how clicks reach onItemClick.
 */
package com.calsalio.yl.b.standard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calsalio.yl.b.standard.databinding.ItemTraningPlanBinding
import com.calsalio.yl.b.standard.model.TraningPlanBean

class HomeTraningPlanAdapter(private var itemClick: ItemClickListener<TraningPlanBean>) :
    ListAdapter<TraningPlanBean, HomeTraningPlanAdapter.HomeTrainPlanViewHolder>(TranPlanDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeTrainPlanViewHolder {
        return HomeTrainPlanViewHolder(
            ItemTraningPlanBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: HomeTrainPlanViewHolder, position: Int) {
        // getItem reads from the list most recently applied by ListAdapter.
        holder.bind(getItem(position))
    }

    inner class HomeTrainPlanViewHolder(private val binding: ItemTraningPlanBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: TraningPlanBean) {
            binding.apply {
                traningPlainBean = item
                // The qualified this is required because, inside binding.apply, a plain itemClick
                // would resolve to the binding's own variable rather than the adapter's listener.
                itemClick = this@HomeTraningPlanAdapter.itemClick
            }
        }
    }
}
