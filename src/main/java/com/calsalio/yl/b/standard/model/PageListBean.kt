/*
 * Holds one page of results: the overall total count and that page's items.
 */
package com.calsalio.yl.b.standard.model

import java.io.Serializable

data class PageListBean<T>(var total: Int = 0,//数据总数
                               var list: List<T>? = null//list列表数据
)  : Serializable
