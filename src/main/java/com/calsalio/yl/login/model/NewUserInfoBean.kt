/*
 * Holds a user's profile fields and maps them to columns of the local SQLite table NewUserInfoBean
 * through ActiveAndroid, so an instance can be saved with Model.save() and read back by query.
 * Being Serializable, it can also be passed whole inside an Intent or Bundle. Numeric fields start
 * at 0 and text fields at null.
 */
package com.calsalio.yl.login.model

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Table(name = "NewUserInfoBean")
class NewUserInfoBean : Model(), Serializable {
    @Column(name = "_ID", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    var id: Int = 0
    @Column()
    var avatar: String? = null
    /**
     * The numeric fields are nullable, so an explicit null assigned at runtime replaces the 0
     * default and is stored as a NULL column.
     */
    @Column
    var appUser: Int? = 0
    @Column
    var createTime: String? = null
    @Column
    var createUser: Int? = 0
    @Column
    var createUserName: String? = null
    @Column
    var currentStatus: Int? = 0
    @Column
    var deleteStatus: Int? = 0
    @Column
    var email: String? = null
    @Column
    var lastestLoginTime: String? = null
    @Column
    var loginTime: String? = null
    @Column
    var loginTimes: Int? = 0
    @Column
    var logoImg: String? = null
    @Column
    var mobile: String? = null
    @Column
    var nickName: String? = null
    @Column
    var onlineStatus: Int? = 0
    @Column
    var orgCityName: String? = null
    @Column
    var orgId: Int? = 0
    @Column
    var orgName: String? = null
    @Column
    var orgTypeId: Int? = 0
    @Column
    var phone: String? = null
    @Column
    var picUrl: String? = null
    @Column
    var platform: String? = null
    @Column
    var remark: String? = null
    @Column
    var roleId: Int? = 0
    @Column
    var roleIds: String? = null
    @Column
    var roleName: String? = null
    @Column
    var roleNameList: String? = null
    @Column
    var serviceCityName: String? = null
    @Column
    var sex: Int? = 0
    @Column
    var source: Int? = 0
    @Column
    var tenantId: Int? = 0
    @Column
    var tenantName: String? = null
    @Column
    var tenantNameList: String? = null
    @Column
    var updateTime: String? = null
    @Column
    var updateUser: Int? = 0
    @Column
    var updateUserName: String? = null
    /**
     * Unique with REPLACE on conflict: saving an object whose userId already exists makes SQLite
     * delete the old row and insert this one, so each non-null userId keeps one row; null userIds
     * never clash, as SQLite treats NULLs as distinct.
     */
    @Column(name = "userId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName(value = "userId")
    var userId: String? = null
    @Column
    var userName: String? = null
    @Column
    var userStatus: Int? = 0
    @Column
    var userType: Int? = 0
    @Column
    var workerId: Int? = 0
    @Column
    var workerName: String? = null
    @Column
    var workerSexStr: String? = null
}
