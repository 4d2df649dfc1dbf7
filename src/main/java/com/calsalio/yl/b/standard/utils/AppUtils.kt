/*
 * Stores and reads the user's menu tree as JSON text in shared preferences under one key.
 * setMenuList writes or removes that entry, and getMenuList parses it back with a TypeToken so
 * Gson keeps the element type PermissionsMenuBean. The two calls share only that preference entry.
 */
package com.calsalio.yl.b.standard.utils

import android.content.Context
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.calsalio.basic.utils.GsonUtil
import com.calsalio.basic.utils.SharePreferencesUtil
import com.calsalio.log.Logc
import com.calsalio.yl.b.standard.constant.AppConstant
import com.calsalio.yl.b.standard.model.PermissionsMenuBean

object AppUtils {

    /**
     * Keeps the tenant menu tree of the logged-in user as JSON under AppConstant.SP_FUN_KEY, so
     * the main tabs and the workbench can be built before the menu request answers. A null list
     * removes the stored one.
     */
    fun setMenuList(context: Context, menuList: List<PermissionsMenuBean>?) {
        if (menuList == null) {
            SharePreferencesUtil.removeKey(context, AppConstant.SP_FUN_KEY)
        } else {
            SharePreferencesUtil.putString(
                context,
                AppConstant.SP_FUN_KEY,
                GsonUtil.getInstance().toJson(menuList)
            )
        }
    }

    /**
     * The menu tree last stored by setMenuList, or null when none is stored or the stored text no
     * longer parses.
     */
    fun getMenuList(context: Context): List<PermissionsMenuBean>? {
        // The stored text goes to the parser as is. Only JsonParseException is caught, so any
        // other error reaches the caller.
        val json = SharePreferencesUtil.getString(context, AppConstant.SP_FUN_KEY)
        return try {
            GsonUtil.getInstance().toObject<List<PermissionsMenuBean>>(
                json,
                object : TypeToken<List<PermissionsMenuBean>>() {}.type
            )
        } catch (e: JsonParseException) {
            Logc.e("menu list parse failed: ${e.message}")
            null
        }
    }
}
