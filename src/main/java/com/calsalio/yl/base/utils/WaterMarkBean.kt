/*
 * Holds the text fields for a photo watermark, including time, address, service, person and
 * project names, and split date parts.
 */
package com.calsalio.yl.base.utils

data class WaterMarkBean(
    var time: String? = null,
    var addressDetail: String? = null,
    var serviceName: String? = null,
    var oldManName: String? = null,
    var projectName: String? = null,
    var hourAndMin: String? = null,
    var year: String? = null,
    var monthAndDay:String? = null
)
