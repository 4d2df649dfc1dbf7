/*
 * A user profile stored as an ActiveAndroid table row and filled from JSON by Gson; it is also
 * Serializable, so it can be passed whole. Each column maps to a field of the same name unless a
 * name is given.
 */
package com.calsalio.yl.login.model

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Column.ConflictAction
import com.activeandroid.annotation.Column.ForeignKeyAction
import com.activeandroid.annotation.Table
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Table(name = "SaasUserInfoBean")
class SaasUserInfoBean : Model(), Serializable {

    /**
     * Stored in the explicit "_ID" column with SET_NULL on delete and CASCADE on update.
     */
    @Column(name = "_ID", onDelete = ForeignKeyAction.SET_NULL, onUpdate = ForeignKeyAction.CASCADE)
    var id: Int = 0//数据库Id

    /**
     * Unique with REPLACE, so saving a profile whose userId already exists overwrites that row and
     * keeps one row per user.
     */
    @SerializedName("userId")
    @Column(name = "userId", onUniqueConflict = ConflictAction.REPLACE, unique = true)
    var userId: String? = null

    @Column
    var nickName: String? = null//昵称

    @Column
    var phone: String? = null//手机号

    @Column
    var email: String? = null//邮箱

    @Column
    var userName: String? = null

    @Column
    var workerName: String? = null

    @Column
    var avatar: String? = null

    @Column
    var loginTime: String? = null

    @Column
    var picUrl: String? = null

    @Column
    var mobile: String? = null

    /**
     * These numeric fields are nullable but start at 0, so a new bean reads 0 rather than null.
     */
    @Column
    var sex: Int? = 0

    @Column
    var tenantId: Int? = 0

    @Column
    var orgId: Int? = 0
}
