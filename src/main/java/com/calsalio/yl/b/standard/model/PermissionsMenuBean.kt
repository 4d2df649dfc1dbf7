/*
 * One menu entry with its ID, code, name, URL and picture; menuRespList nests child entries of the
 * same type, forming a tree.
 */
package com.calsalio.yl.b.standard.model

import java.io.Serializable

data class PermissionsMenuBean(
        var menuId: Int,   //菜单ID
        var menuCode: String? = null,   //菜单code
        var menuName: String? = null,   //菜单名称
        var menuUrl: String? = null,   //菜单url
        var menuPicture: String? = null,
        var menuRespList: List<PermissionsMenuBean>? = null

):Serializable
