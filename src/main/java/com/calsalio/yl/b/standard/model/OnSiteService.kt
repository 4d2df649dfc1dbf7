package com.calsalio.yl.b.standard.model

/**
 * 到场服务
 * **/
data class OnSiteService(
        /////签到
        var signIn: Int,
        ////签退
        var signOut: Int,
        ////预约
        var booking: Int,
        ////补单
        var reorder: Int
)
