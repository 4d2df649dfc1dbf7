package com.calsalio.yl.login.model

/**
 * 类描述：登录返回BEAN
 */
data class LoginResponseBean(
        var token: String? = null,
        var  nickName: String? = null
)
