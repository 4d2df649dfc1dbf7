/*
 * Carries the url returned after a watermark request.
 */
package com.calsalio.yl.base.utils

data class WaterMarkResponse(
    var url: String? = null
)
