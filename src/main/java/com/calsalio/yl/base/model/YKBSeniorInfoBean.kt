/*
 * Senior profile data; numeric fields default to 0, strings have no defaults.
 */
package com.calsalio.yl.base.model

data class YKBSeniorInfoBean(
    var age: Int? = 0,  //年龄
    var birthDay: String?, //生日
    var height: String?, //身高
    var seniorId: Int? = 0,
    var seniorName: String?,
    var sex: Int? = 0
)
