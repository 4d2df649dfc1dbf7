/*
 * Shows each PermissionsMenuBean as a RecyclerView row, alternating two sets of background images
 * by position and putting the bean's menuName in the title. Only the row whose menuCode is
 * "M002513" shows an extra panel, which is filled from one OnSiteService value stored on the
 * adapter. Each row also sets up a nested FunctionMenuAdapter for bean.menuRespList. Tapping a
 * child item opens an H5 page or FaceRecognitionActivity, depending on the item's menuUrl and
 * menuId. Calling setOnSiteServiceData stores new panel data and rebinds every row.
 */
package com.calsalio.yl.b.standard.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.activity.FaceRecognitionActivity
import com.calsalio.yl.b.standard.databinding.ItemWorkTableBinding
import com.calsalio.yl.b.standard.model.OnSiteService
import com.calsalio.yl.b.standard.model.PermissionsMenuBean
import com.calsalio.yl.base.activity.CommonH5Activity
import com.calsalio.yl.base.constant.HttpUrl

/**
 * 工作台服务适配器
 */
class WorkTableServiceAdapter : ListAdapter<PermissionsMenuBean, WorkTableServiceAdapter.WorkTableServiceViewHolder>(PermissionsMenuDiffCallback()) {

    /**
     * Every row reads this one value. While it is null, the counter text views are not written, so
     * a recycled holder keeps the text from its last bind.
     */
    private var onSiteService: OnSiteService? = null

    inner class WorkTableServiceViewHolder(val binding: ItemWorkTableBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(bean: PermissionsMenuBean, position: Int) {
            // Odd positions get the _1 images and even positions get the _2 images. For example,
            // position 0 gets _2 and position 3 gets _1.
            val bgType = position % 2 == 1
            if (bgType) {
                binding.bgItemHeader.setImageResource(R.drawable.bg_service_header_1)
                binding.bgItemTitle.setImageResource(R.drawable.bg_item_title_1)
            } else {
                binding.bgItemHeader.setImageResource(R.drawable.bg_service_header_2)
                binding.bgItemTitle.setImageResource(R.drawable.bg_item_title_2)
            }
            binding.tvItemTitle.text = bean.menuName
            // Visibility is set in both branches because a recycled holder would otherwise keep
            // the panel state of its previous row.
            if (bean.menuCode.equals("M002513")) {
                binding.clOnSiteService.visibility = View.VISIBLE
            } else {
                binding.clOnSiteService.visibility = View.GONE
            }
            if (onSiteService != null) {
                binding.tvSignIn.text = "${onSiteService?.signIn}"         //实到
                binding.tvSignOut.text = "${onSiteService?.signOut}"       //实离
                binding.tvBook.text = "${onSiteService?.booking}"          //预定
                binding.tvReorder.text = "${onSiteService?.reorder}"       //重新安排
            }

            // Each bind creates a new child adapter and listener. The listener takes its Context
            // from tvItemTitle, so it needs no separate reference to an activity.
            val adapter = FunctionMenuAdapter(object : ItemClickListener<PermissionsMenuBean> {
                override fun onItemClick(item: PermissionsMenuBean) {
                    item.menuUrl?.let {
                        if (it.startsWith("domain://")) {
                            CommonH5Activity.start(
                                binding.tvItemTitle.context,
                                it.replace("domain://", HttpUrl.H5_SERVER_HOST)
                            )
                        } else if (it.startsWith("http")){
                            CommonH5Activity.start(binding.tvItemTitle.context, it)
                        } else if (item.menuId == 133870){
                            // 该菜单不做跳转
                        } else if (item.menuId == 133904) {    //人脸识别
                            val intent = Intent(binding.tvItemTitle.context, FaceRecognitionActivity::class.java)
                            binding.tvItemTitle.context.startActivity(intent)
                        } else {
                            // Any other URL is treated as a relative path and appended to
                            // SAAS_SERVICE_PATH.
                            CommonH5Activity.start(binding.tvItemTitle.context, HttpUrl.SAAS_SERVICE_PATH + it)
                        }
                    }
                }
            })
            binding.listFunctionMenu.adapter = adapter
            adapter.submitList(bean.menuRespList)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkTableServiceViewHolder = WorkTableServiceViewHolder(ItemWorkTableBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: WorkTableServiceViewHolder, position: Int) {
        // The adapter position is passed on so that the background alternation follows list order.
        holder.bind(getItem(position), position)
    }

    fun setOnSiteServiceData(data: OnSiteService) {
        this.onSiteService = data
        // All rows are rebound because the panel data lives on the adapter rather than on any
        // item.
        notifyDataSetChanged()
    }

}
