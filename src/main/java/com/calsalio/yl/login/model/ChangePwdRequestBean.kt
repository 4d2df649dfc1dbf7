package com.calsalio.yl.login.model

/**
 * 类描述：修改密码请求BEAN
 */
data class ChangePwdRequestBean(
        var  oldPassword:String? = null,
        var  newPassword:String? = null
)
