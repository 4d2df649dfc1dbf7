/*
 * Process-wide singleton that holds the logged-in user's profile. Login state is recomputed on
 * every read from a Base64-serialized AuthModel in shared preferences. getUserModel returns a
 * profile only while logged in, reading ACache first and then the ActiveAndroid table.
 * setUserModel writes both stores and keeps the in-memory copy. clearUserModel wipes the profile
 * entries under both the new and the older key and table.
 */
package com.calsalio.yl.login.manager

import android.text.TextUtils
import com.activeandroid.query.Delete
import com.activeandroid.query.Select
import com.calsalio.basic.AppNetDelegate
import com.calsalio.basic.data.api.token.TokenManager
import com.calsalio.basic.data.api.token.model.AuthModel
import com.calsalio.basic.utils.ACache
import com.calsalio.basic.utils.Base64
import com.calsalio.basic.utils.SharePreferencesUtil
import com.calsalio.yl.login.constant.LoginConstant
import com.calsalio.yl.login.model.NewUserInfoBean
import com.calsalio.yl.login.model.SaasUserInfoBean

class HetUserManager {

    companion object {
        /**
         * Created lazily by getInstance with a null check outside and inside the class lock.
         */
        private var hetUserManager: HetUserManager?=null
        private const val USER_MODEL_NEW = "userModelNew"
        private const val USER_MODEL = "userModel"
        /**
         * Shared-preferences key under which the Base64 AuthModel string is read.
         */
        private const val key = "auth_model_new_two"
        @JvmStatic
        fun getInstance(): HetUserManager {
            if (hetUserManager == null) {
                synchronized(HetUserManager::class.java) {
                    if (hetUserManager == null) {
                        hetUserManager = HetUserManager()
                    }
                }
            }
            return hetUserManager!!
        }
    }
    private var aCache: ACache = ACache.get(AppNetDelegate.getAppContext())
    //新用户信息
    private var saasUserInfoBean: NewUserInfoBean? = null

    /**
     * A getter with side effects: it runs on each access and may clear stored session data.
     */
    private val isLogin:Boolean
        private get(){

            if (AppNetDelegate.getAppContext() == null) {
                return  false
            }
            // A null result means no stored auth, which leaves isLogin false.
            val authModel: AuthModel<*>? = Base64.strBase64Obj(SharePreferencesUtil.getString(AppNetDelegate.getAppContext(),
                key)) as AuthModel<*>?
            var isLogin = false
            if (authModel != null) {
                if (!TextUtils.isEmpty(authModel.accessToken)) {
                    isLogin = true
                }
                // A token alongside an entry under the older USER_MODEL key counts as logged out.
                // The token preference, TokenManager auth, that cache entry and the
                // SaasUserInfoBean rows are all cleared, so the user must log in again.
                if (!TextUtils.isEmpty(authModel.accessToken)) {
                    //如果用户离线保存信息不为空，需要清除保存用户信息和token
                    val saasUserInfoBean = aCache.getAsObject(USER_MODEL) as SaasUserInfoBean?
                    if (saasUserInfoBean != null) {
                        //清空用户登录信息
                        SharePreferencesUtil.removeKey(AppNetDelegate.getAppContext(), LoginConstant.LOGIN_TOKEN_KEY)
                        TokenManager.getInstance().clearAuth()
                        isLogin = false
                        aCache.remove(USER_MODEL)
                        Delete().from(SaasUserInfoBean::class.java).execute<Any>()
                    } else {
                        isLogin = true
                    }
                }
            }
            return isLogin
        }

    /**
     * 返回登录用户信息，离线可用
     */
   fun getUserModel(): NewUserInfoBean? {
        // Each call re-runs the isLogin check, including its possible clearing of older data.
        if (isLogin) {
           saasUserInfoBean = aCache.getAsObject(USER_MODEL_NEW) as NewUserInfoBean?
            if (saasUserInfoBean == null) {
                // Falls back to the first NewUserInfoBean row when the cache has no entry.
                saasUserInfoBean = Select().from(NewUserInfoBean::class.java).executeSingle()
            }
            return saasUserInfoBean
        } else {
            return null
        }
    }

    /**
     * 保存用户登录信息
     */
    fun setUserModel(userInfoBean: NewUserInfoBean?) {
        if (userInfoBean != null) {
            saasUserInfoBean = userInfoBean
            // The login time is stamped as a milliseconds string before both writes, so cache and
            // database hold the same value.
            saasUserInfoBean!!.loginTime = System.currentTimeMillis().toString()
            aCache.put(USER_MODEL_NEW, userInfoBean)
            saasUserInfoBean?.save()
        } else {
            // A null argument only resets the in-memory field; cached and database copies remain
            // until clearUserModel runs.
            saasUserInfoBean = userInfoBean
        }
    }

    /**
     * 清空用户信息
     */
    fun clearUserModel() {
        // Removes profile data only; the token preference and TokenManager are not touched here.
        aCache.remove(USER_MODEL)
        Delete().from(SaasUserInfoBean::class.java).execute<Any>()
        aCache.remove(USER_MODEL_NEW)
        Delete().from(NewUserInfoBean::class.java).execute<Any>()
    }

}
