/*
 * Generic single-method callback that receives the clicked item of type T.
 */
package com.calsalio.yl.b.standard.adapter

// 定义泛型点击回调接口（兼容 Java）
interface ItemClickListener<T> {
    fun onItemClick(item: T)
}
