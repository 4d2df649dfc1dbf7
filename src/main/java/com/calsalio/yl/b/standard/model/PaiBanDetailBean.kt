/*
 * One schedule mark for a day: a color string and its text.
 */
package com.calsalio.yl.b.standard.model

import java.io.Serializable

data class PaiBanDetailBean(
    var schemeColor: String? = null,// 颜色
    var scheme: String? = null,// 内容
) : Serializable
