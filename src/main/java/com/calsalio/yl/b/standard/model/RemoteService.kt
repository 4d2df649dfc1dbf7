package com.calsalio.yl.b.standard.model

/**
 * 远程服务
 * **/
data class RemoteService(
        ////签到
        var checkInCount: Int,
        ////签退
        var checkOutCount: Int,
        ////预约
        var appointmentCount: Int,
        ////补单
        var replenishmentOrdersCount: Int,
        ////工单类型
        var workOrderType: Int
)
