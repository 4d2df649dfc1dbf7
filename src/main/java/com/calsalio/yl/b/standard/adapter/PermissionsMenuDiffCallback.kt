/*
 * Tells DiffUtil which permission menu rows are the same menu and which need rebinding, so a new
 * list updates rows in place instead of redrawing all of them.
 */
package com.calsalio.yl.b.standard.adapter

import androidx.recyclerview.widget.DiffUtil
import com.calsalio.yl.b.standard.model.PermissionsMenuBean

internal class PermissionsMenuDiffCallback : DiffUtil.ItemCallback<PermissionsMenuBean>() {
    override fun areItemsTheSame(
        oldItem: PermissionsMenuBean,
        newItem: PermissionsMenuBean
    ): Boolean {
        // menuId identifies a menu, so a renamed or re-pictured menu is rebound in place.
        return oldItem.menuId == newItem.menuId
    }

    override fun areContentsTheSame(
        oldItem: PermissionsMenuBean,
        newItem: PermissionsMenuBean
    ): Boolean {
        // Data-class equality also compares the nested menuRespList, so a change in a child menu
        // rebinds the parent row.
        return oldItem == newItem
    }
}
