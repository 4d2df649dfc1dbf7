/*
 * One shift type: its ID, name, state, and start and end times as strings.
 */
package com.calsalio.yl.b.standard.model

import java.io.Serializable

data class ShiftInfoBean(
        var schSetId: Int,// 排班类型id
        var shiftName: String,  // 排班类型名称
        var shiftState: Int,
        var startTime: String,
        var endTime: String
) : Serializable
