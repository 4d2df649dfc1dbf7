package com.calsalio.yl.login.model

/**
 * 类描述：登录请求BEAN
 */
data class LoginRequestBean(
        var username: String? = null,
        var password: String? = null,
        var userType: String = "0",
        var device: String = "APP",
        var source: String = "4",
        var appUser: Int = 3
)
